package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for one device behind the relay server: its id, login password and online byte, and what it answers
 * to the app's data frames (AA), and its end of the app's Esptouch Wi-Fi setup. Each device type of the stand-in extends this class and answers from its own state.
 */
public class Device {

	public final byte[] id;
	public String password;
	public byte online = 1;
	/** The Wi-Fi an Esptouch run gave it: SSID, BSSID, password. */
	public String[] wifi;

	public Device(String idHex, String password) {
		this.id = RelayServer.hex(idHex);
		this.password = password;
	}

	public String idHex() {
		return RelayServer.hexOf(id);
	}

	/** Answers the app's data area (data[0] is the app's command); the default device answers nothing. */
	public void onData(RelayServer relay, byte[] data) {
	}

	/** Called after the app has logged in to this device. */
	public void onLogin(RelayServer relay) {
	}

	private Thread pusher;

	/** The status frame (0x01) a device pushes while the app is logged in; see pushStatus. */
	byte[] pushedStatus() {
		return null;
	}

	/** Pushes pushedStatus() every period ms for as long as the app stays logged in and the relay still holds this device. */
	synchronized void pushStatus(final RelayServer relay, final long period) {
		if (pusher != null && pusher.isAlive()) {
			return;
		}
		pusher = new Thread(new Runnable() {
			public void run() {
				while (relay.loggedIn(Device.this) && relay.device(idHex()) == Device.this) {
					relay.reply(Device.this, pushedStatus());
					try {
						Thread.sleep(period);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "status-pusher");
		pusher.setDaemon(true);
		pusher.start();
	}

	/** Esptouch's device end, in setup mode until the socket is closed: at the relay's address, port 7001, it keeps
	 *  the Wi-Fi it is sent (three lines) and answers with its BSSID, made of its id's last 6 bytes. */
	public DatagramSocket esptouch() throws Exception {
		final DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(RelayServer.HOST), 7001));
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[512];
				try {
					while (true) {
						DatagramPacket in = new DatagramPacket(buf, buf.length);
						s.receive(in);
						wifi = new String(buf, 0, in.getLength(), "UTF-8").split("\n", -1);
						byte[] bssid = idHex().substring(4).toLowerCase().getBytes("UTF-8");
						s.send(new DatagramPacket(bssid, bssid.length, in.getSocketAddress()));
					}
				} catch (Exception e) {
					// closed: setup mode over
				}
			}
		}, "esptouch");
		t.setDaemon(true);
		t.start();
		return s;
	}
}
