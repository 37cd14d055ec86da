package nj.njiot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import nj.njiot.Network.NetRecv;
import nj.njiot.Network.SocketService;
import standin.ImageHost;
import standin.RelayServer;

/**
 * The host's part, as a phone does it: binds the app's services when the app asks, and runs the relay stand-in
 * on this machine (the host names point at 127.0.0.1 through the hosts-file setting).
 */
public class AppHost {

	public static RelayServer relay;

	public static RelayServer relay() throws Exception {
		if (relay == null) {
			relay = new RelayServer().start(5555);
		}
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
		bind(app, NetRecv.class, Robolectric.setupService(NetRecv.class).onBind(null));
		bind(app, SocketService.class, Robolectric.setupService(SocketService.class).onBind(null));
	}

	private static void bind(Application app, Class<?> c, android.os.IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), binder);
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}
}
