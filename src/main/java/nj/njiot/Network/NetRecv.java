/*
 * Bound service that reports connectivity to one listener as an integer state. It keeps a receiver
 * for the connectivity broadcast registered for its whole lifetime. Every broadcast and every
 * setOnGetConnectState call runs report. report reads the active network and compares its type
 * with the last connected type to tell a fresh connection (1) from a switch (3). lastType is the
 * only state kept between reports; it is reset when the network drops or a new listener is set.
 */
package nj.njiot.Network;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Watches the phone's network and tells the listener: 0 no network, 1 connected, 3 switched to another network.
 * The state is told at once when the listener is set, and again on each change.
 */
public class NetRecv extends Service {

	public interface GetConnectState {
		void GetState(int state);
	}

	public class MyBinder extends Binder {
		public NetRecv getService() {
			return NetRecv.this;
		}
	}

	private final MyBinder binder = new MyBinder();
	private GetConnectState onGetConnectState;
	/**
	 * -1 means no connected network is known yet. Any other value is the ConnectivityManager type
	 * of the last connected network.
	 */
	private int lastType = -1;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			report();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void setOnGetConnectState(GetConnectState listener) {
		onGetConnectState = listener;
		// Resetting lastType makes the first report to a new listener say 1, never 3, even if the
		// network type changed since the last broadcast.
		lastType = -1;
		report();
	}

	private void report() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		int state;
		if (info == null || !info.isConnected()) {
			state = 0;
			lastType = -1;
		} else {
			// Example: with lastType = TYPE_WIFI, a broadcast while mobile data is active gives 3.
			// Another broadcast with the same type gives 1.
			state = (lastType == -1 || lastType == info.getType()) ? 1 : 3;
			lastType = info.getType();
		}
		Log.i("NetRecv", "网络状态" + state);
		// A broadcast can arrive before any listener is set; its state is then only logged.
		if (onGetConnectState != null) {
			onGetConnectState.GetState(state);
		}
	}
}
