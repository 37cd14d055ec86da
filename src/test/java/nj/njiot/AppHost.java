/*
 * Drives the app under Robolectric against local servers. relay and imageHost start RelayServer
 * and ImageHost once. bindServices makes the app's bindService calls reach real NetRecv and
 * SocketService objects. startMain sets up the phone's Android id, Wi-Fi and connectivity, then
 * launches MainActivity and waits until its relay lookup has ended and a new UDP socket exists.
 * The higher helpers build on these: openFromMain stores a device, starts the list and taps the
 * device, and session sets cfg the way a device screen leaves it. waitFor drives the main looper
 * while polling, because the app's callbacks are posted there.
 */
package nj.njiot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import nj.njiot.Dao.DevDao;
import nj.njiot.Dao.Master;
import nj.njiot.Network.NetRecv;
import nj.njiot.Network.SocketService;
import nj.njiot.tools.StrTools;
import standin.Device;
import standin.ImageHost;
import standin.RelayServer;

/**
 * The host's part, as a phone does it: binds the app's services when the app asks, and runs the relay stand-in
 * on this machine (the host names point at 127.0.0.1 through the hosts-file setting).
 */
public class AppHost {

	/**
	 * Static, so the tests of one class share the server. The system property below tracks which
	 * server actually holds the port across sandboxes.
	 */
	public static RelayServer relay;

	public static RelayServer relay() throws Exception {
		// System properties are shared by every class loader in the JVM, unlike this static field,
		// so they show whether any sandbox already runs a server on port 5555.
		Object running = System.getProperties().get("standin.relay");
		if (relay == null || running != relay) {
			if (running != null) { // started in another Robolectric sandbox (class loader): stop it
				// Called by reflection because the object's class comes from another class loader
				// and cannot be cast to this loader's RelayServer.
				running.getClass().getMethod("stop").invoke(running);
			}
			// Any earlier server has been stopped first, so the port is free before this one binds
			// it.
			relay = new RelayServer().start(5555);
			System.getProperties().put("standin.relay", relay);
		}
		// Reset on every call, so a value set by an earlier test does not carry over.
		relay.silent = false;
		return relay;
	}

	public static ImageHost imageHost;

	/** Starts the image host stand-in (port 8080) unless it runs. */
	public static ImageHost imageHost() throws Exception {
		if (imageHost == null) {
			imageHost = new ImageHost().start(8080);
		}
		return imageHost;
	}

	/** Lets bindService reach the app's NetRecv and SocketService. */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		// get builds the service objects without running onCreate, so the binders are registered
		// before creation runs the looper.
		ServiceController<NetRecv> net = Robolectric.buildService(NetRecv.class);
		ServiceController<SocketService> socket = Robolectric.buildService(SocketService.class);
		// onBind is called directly to obtain each service's binder, which the shadow then returns
		// for a matching bindService.
		bind(app, NetRecv.class, net.get().onBind(null));
		bind(app, SocketService.class, socket.get().onBind(null));
		net.create(); // create runs the main looper: a bind that an earlier screen left queued finds the services
		socket.create();
	}

	private static void bind(Application app, Class<?> c, android.os.IBinder binder) {
		// Maps an explicit Intent for class c to this component name and binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), binder);
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Advances the main looper by 20 ms of virtual time, then sleeps 20 ms of real time so
			// that background threads such as SocketService's loop can make progress. The deadline
			// is measured in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		// A last idle and check after the deadline, so a millis of 0 still gives the condition one
		// chance after the looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	/** The phone's part of a start: an Android id, on the Wi-Fi "NJIOT-LAB", services bound, relay running. */
	public static ActivityController<MainActivity> startMain() throws Exception {
		Arrays.fill(cfg.MasterStatus, (byte) 0); // as at a fresh start: no device online, the relay not looked up
		// Set true here; startMain then waits for the app to set it back to false.
		cfg.DNSiSEER = true;
		relay();
		bindServices();
		Application app = RuntimeEnvironment.getApplication();
		// A fixed Android id, so the app sees the same phone identity in every run.
		Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "5ae1c0d3b2a19f07");
		// The same connected Wi-Fi NetworkInfo is set as the TYPE_WIFI entry, which
		// EspWifiAdminSimple asks for, and as the active network, which NetRecv reads.
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		shadowOf(cm).setActiveNetworkInfo(net);
		// WifiManager's connection info supplies the SSID and BSSID that the app reads.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("NJIOT-LAB");
		shadowOf(wifi).setBSSID("a4:5e:60:12:34:56");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// The socket present before launch, so the wait can tell the socket created by this start
		// from one left by an earlier test.
		DatagramSocket before = cfg.UDP_Socket;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The result of the wait is not checked: after 5 s the controller is returned anyway.
		waitFor(() -> !cfg.DNSiSEER && cfg.UDP_Socket != before, 5000); // the start's relay lookup and its socket, within this test
		return main;
	}

	/** Stores a device in the app's database as an add does (old id = id). */
	public static void store(String id, String name, String password) {
		// Builds a single-slot Master using slot 0, the same shape that getDevList produces.
		Master m = new Master();
		m.setId(id, 0);
		m.setoldId(id, 0);
		m.setNickName(name, 0);
		m.setPass(password, 0);
		// saveDev updates the row with this id if one exists, so storing the same id twice keeps a
		// single row.
		new DevDao(RuntimeEnvironment.getApplication()).saveDev(m, 0);
	}

	/** Stores the device as the app would, adds it to the relay, starts MainActivity, waits until it has looked up the
	 *  relay and the relay's answer marks it online (if it is), taps its row and returns the Intent MainActivity started. */
	public static Intent openFromMain(Device dev, String name) throws Exception {
		store(dev.idHex(), name, dev.password);
		relay().add(dev);
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		// Takes the last entry of cfg.listDev as the device just stored.
		int pos = cfg.listDev.size() - 1;
		// For an offline device the timeout is 0, so waitFor only idles once and checks. Its
		// result is ignored and the tap happens either way.
		waitFor(() -> !cfg.DNSiSEER && cfg.MasterStatus[pos] == 1, dev.online == 1 ? 10000 : 0);
		ListView list = main.findViewById(R.id.devlist);
		// getChildAt counts the visible rows, so pos must be on screen for the row view to exist.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		controller.pause().stop(); // as on a phone, the list stops its polling while the device screen is in front
		// The Intent that MainActivity passed to startActivity, or null if the tap started
		// nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The app's side of a session with a device as its screen leaves it: socket, relay name, current device. */
	public static void session(String idHex) throws Exception {
		bindServices();
		// A fresh unconnected socket on an ephemeral port. SocketService's loop picks it up on its
		// next pass because it rereads cfg.UDP_Socket.
		cfg.UDP_Socket = new DatagramSocket();
		cfg.DEV_UDP_IPADDR = RelayServer.HOST;
		cfg.DNSiSEER = false;
		cfg.MacAddr = new byte[6];
		// hexStringToBytes turns "0A1B" into {0x0A, 0x1B}.
		cfg.TempuserId = StrTools.hexStringToBytes(idHex);
		cfg.Masterindex = 0;
		// Marks entry 0 of MasterStatus as 1, matching Masterindex 0.
		cfg.MasterStatus[0] = 1;
	}

	/** Wakes a screen's worker threads (after its stop flag is set) and waits until they end. */
	public static void endThreads(Class<?> screen) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches only threads whose class is an inner or anonymous class of the screen
			// (Screen$...), so a plain Thread running a Runnable is not matched.
			if (t.getClass().getName().startsWith(screen.getName() + "$")) {
				// interrupt wakes sleeps and waits. join waits up to 3 s per thread and does not
				// fail if the thread is still running.
				t.interrupt();
				t.join(3000);
			}
		}
	}

	/** Waits until no thread of the screen's inner class (such as its PasswordThread) runs: its last frames are sent. */
	public static boolean ended(Class<?> screen, String thread) throws Exception {
		String name = screen.getName() + "$" + thread;
		// Compares exact class names, so only instances of that one inner class count. True once
		// none is alive, false after 5 s.
		return waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().equals(name)), 5000);
	}

	/** The text of the QR code an ImageView shows. */
	public static String qrText(ImageView view) throws Exception {
		// The ImageView must hold a BitmapDrawable; any other drawable fails the cast.
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		// A bitmap with no readable QR code makes decode throw, and the exception reaches the
		// caller.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
