/*
 * Tests how MainActivity follows network changes. setUp starts it with one stored device that the
 * relay knows. It then waits until three things hold: the relay address is looked up, cfg.DNSiSEER
 * is clear, and cfg.MasterStatus[0] is 1. network swaps the active network and sends the
 * connectivity broadcast. The tests check three things. A reconnect brings a new lookup and a
 * fresh socket. Tearing down during a second lookup unbinds no connection twice. After 21 s of
 * silence the row goes offline, and it comes back online once the relay answers.
 */
package nj.njiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import standin.Device;
import standin.RelayServer;

/** Network watch: "connected" looks up the relay, opens the UDP socket and binds SocketService; "no network" toasts;
 *  the watchdog toasts when the relay falls silent and the polling brings the device back when it answers again. */
@RunWith(RobolectricTestRunner.class)
public class MainNetworkTest {

	ActivityController<MainActivity> ctl;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.relay().clear();
		AppHost.relay().add(new Device("0102030405060726", "123456"));
		AppHost.store("0102030405060726", "体温计", "123456");
		// Cleared so that the wait below passes only once this start has looked up the relay.
		cfg.DEV_UDP_IPADDR = null;
		main = (ctl = AppHost.startMain()).get();
		assertTrue(AppHost.waitFor(() -> cfg.DEV_UDP_IPADDR != null && !cfg.DNSiSEER && cfg.MasterStatus[0] == 1, 8000));
	}

	void network(NetworkInfo net) {
		// null makes the phone look offline, and the saved NetworkInfo restores the network.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(net);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void connectedLooksUpTheRelayNoNetworkToasts() throws Exception {
		assertEquals(InetAddress.getByName(RelayServer.HOST).getHostAddress(), cfg.DEV_UDP_IPADDR);
		// The socket is kept to check that a reconnect replaces it.
		DatagramSocket socket = cfg.UDP_Socket;
		NetworkInfo wifi = main.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		network(null);
		assertTrue(AppHost.waitFor(() -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()), 3000));
		// DNSiSEER stays set while there is no network.
		assertTrue(cfg.DNSiSEER);
		network(wifi);
		assertTrue(AppHost.waitFor(() -> !cfg.DNSiSEER && cfg.UDP_Socket != socket, 5000));
	}

	@Test
	public void closingWhileTheRelayIsLookedUpAgainUnbindsEachServiceOnce() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.setUnbindServiceCallsOnServiceDisconnected(false); // as on a phone
		NetworkInfo wifi = main.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		network(null);
		shadowOf(Looper.getMainLooper()).idle();
		network(wifi);
		shadowOf(Looper.getMainLooper()).idle(); // the new network unbinds SocketService and looks the relay up again
		ctl.pause().stop().destroy();
		List<?> unbound = app.getUnboundServiceConnections();
		// A connection unbound twice would appear twice in the list, which would make the set
		// smaller than the list.
		assertEquals(new HashSet<>(unbound).size(), unbound.size());
	}

	@Test
	public void watchdogToastsWhenTheRelayFallsSilent() throws Exception {
		AppHost.relay().silent = true;
		// Advancing the main looper by 21 s of fake time lets the watchdog fire without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals("服务器断线，重连中...", ShadowToast.getTextOfLatestToast());
		// The device row falls back to the offline icon and colour.
		assertTrue(MainListTest.shows(main, 0, R.drawable.temperature, R.color.sbc_header_text));
		AppHost.relay().silent = false;
		assertTrue(AppHost.waitFor(() -> MainListTest.shows(main, 0, R.drawable.temperatureonline, R.color.eye), 5000));
	}
}
