/*
 * Bound service that runs one background thread for its whole lifetime, receiving UDP datagrams on
 * whatever socket cfg.UDP_Socket holds at the moment. The loop rereads that field on every pass,
 * so other code can replace or close the socket and the thread follows without a restart. One
 * Dataprotocol instance decodes every datagram, and each successful decode resets
 * cfg.ServerOkCount. onDestroy only clears running, and the thread ends within about one receive
 * timeout or sleep.
 */
package nj.njiot.Network;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

import nj.njiot.cfg;
import nj.njiot.protocol.Dataprotocol;

/**
 * The app's receiver: reads the replies that come back on cfg.UDP_Socket (whichever socket is current)
 * and hands each to Dataprotocol.MessagedeCode, which sets the cfg flags the screens poll.
 */
public class SocketService extends Service {

	public class SocketBinder extends Binder {
		public SocketService getService() {
			return SocketService.this;
		}
	}

	private final SocketBinder binder = new SocketBinder();
	/**
	 * volatile, so the receive thread sees the write that onDestroy makes.
	 */
	private volatile boolean running;
	private Thread recvThread;

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		recvThread = new Thread(new Runnable() {
			@Override
			public void run() {
				receiveLoop();
			}
		});
		recvThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	private void receiveLoop() {
		// One buffer is reused for every datagram. DatagramSocket truncates anything longer than
		// 1100 bytes, and getLength tells the decoder how many bytes are valid.
		byte[] data = new byte[1100];
		Dataprotocol protocol = new Dataprotocol();
		while (running) {
			// Read into a local so that the null/closed check and the receive use the same socket,
			// even if the field is reassigned in between.
			DatagramSocket socket = cfg.UDP_Socket;
			try {
				if (socket == null || socket.isClosed()) {
					Thread.sleep(100);
					continue;
				}
				// The 200 ms timeout bounds each blocking receive, so a swapped socket or a
				// cleared running flag is noticed quickly.
				socket.setSoTimeout(200);
				DatagramPacket packet = new DatagramPacket(data, data.length);
				socket.receive(packet);
				if (protocol.MessagedeCode(data, packet.getLength())) {
					cfg.ServerOkCount = 0;
				}
			} catch (SocketTimeoutException e) {
				// look again for a new socket
			} catch (Exception e) {
				Log.e("SocketService", "接收出错" + e);
			}
		}
	}
}
