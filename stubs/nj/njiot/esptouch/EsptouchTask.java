package nj.njiot.esptouch;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Stand-in for Espressif's Esptouch task: sends the Wi-Fi's SSID, BSSID and password (three lines, UTF-8) over UDP
 * to port 7001 of the host named by the system property esptouch.host, again every 500 ms, until the device answers
 * with its BSSID, the time-out (property esptouch.timeout, ms, default 58000) passes or interrupt() is called.
 */
public class EsptouchTask implements IEsptouchTask {

	public static final int PORT = 7001;

	private final byte[] message;
	private volatile boolean cancelled;
	private volatile DatagramSocket socket;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		message = (apSsid + "\n" + apBssid + "\n" + apPassword).getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * This stub can run again after it returns, whereas Espressif's task throws
	 * IllegalStateException when it is executed a second time.
	 */
	public IEsptouchResult executeForResult() {
		long end = System.currentTimeMillis() + Long.getLong("esptouch.timeout", 58000);
		try (DatagramSocket s = new DatagramSocket()) {
			socket = s;
			s.setSoTimeout(500);
			InetAddress to = InetAddress.getByName(System.getProperty("esptouch.host"));
			byte[] buf = new byte[64];
			while (!cancelled && System.currentTimeMillis() < end) {
				s.send(new DatagramPacket(message, message.length, to, PORT));
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				try {
					s.receive(in);
					return new EsptouchResult(true, false, new String(buf, 0, in.getLength(), "UTF-8"), in.getAddress());
				} catch (SocketTimeoutException e) {
					// no answer yet: send again
				}
			}
		} catch (IOException e) {
			Log.e("EsptouchTask", "" + e);
		}
		return new EsptouchResult(false, cancelled, null, null);
	}

	public void interrupt() {
		cancelled = true;
		DatagramSocket s = socket;
		if (s != null) {
			s.close();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
