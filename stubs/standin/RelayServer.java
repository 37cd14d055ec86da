package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import nj.njiot.protocol.Dataprotocol;

/**
 * Stand-in for the relay server (UDP port 5555 on this machine). It unmasks the app's frames with the project's own
 * Dataprotocol helpers, keeps a table of known devices, answers login (A0 state 0x10, or 0x13 wrong password,
 * 0x14 unknown device), heartbeat (0x11), online query (0x12), password change (AF 0x12) and disconnect (no answer),
 * and hands each data frame (AA) to the device it names, whose answers go back to the app that sent it.
 */
public class RelayServer {

	/** The relay's host name as the app names it; the hosts-file setting points it at this machine. */
	public static final String HOST = "www.device-server.example";
	public static final int LOGIN_WRONG_PASSWORD = 0x13;
	public static final int LOGIN_UNKNOWN_DEVICE = 0x14;

	private final Dataprotocol p = new Dataprotocol();
	private final Random rand = new Random();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Map<String, SocketAddress> clients = new LinkedHashMap<String, SocketAddress>();
	private DatagramSocket socket;
	private volatile boolean running;
	private Thread thread;
	private byte token0 = 0x35, token1 = 0x5A;
	public volatile boolean silent;

	public RelayServer start(int port) throws Exception {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), port));
		running = true;
		thread = new Thread(new Runnable() {
			public void run() {
				loop();
			}
		}, "relay");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() throws InterruptedException {
		running = false;
		socket.close();
		thread.join(3000); // the port is free once the thread blocked in receive has left it
	}

	/** Answers again from here on; frames that reached it while it was silent stay dropped. */
	public void answerAgain() throws Exception {
		DatagramSocket marker = new DatagramSocket();
		marker.send(new DatagramPacket(new byte[0], 0, socket.getLocalSocketAddress()));
		marker.close();
		while (silent) {
			Thread.sleep(5);
		}
	}

	public synchronized <T extends Device> T add(T device) {
		devices.put(device.idHex(), device);
		return device;
	}

	public synchronized Device device(String idHex) {
		return devices.get(idHex.toUpperCase());
	}

	public synchronized void clear() {
		devices.clear();
		clients.clear();
	}

	private void loop() {
		byte[] buf = new byte[1100];
		while (running) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				byte[] frame = Arrays.copyOf(in.getData(), in.getLength());
				if (!silent) {
					handle(frame, in.getSocketAddress());
				} else if (frame.length == 0) { // answerAgain's marker: every frame before it was dropped
					silent = false;
				}
			} catch (Exception e) {
				if (running) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Unmasks a frame in place; returns its data area (empty when it has none) or null when it is not valid. */
	byte[] unmask(byte[] b) {
		int len = b.length;
		if (len < 26 || b[0] != 0x55 || b[len - 1] != 0x55 || (b[1] & 0xFF | (b[2] & 0xFF) << 8) != len) {
			return null;
		}
		int sum = p.DataCheckSum(b, 0, len - 3);
		if (b[len - 3] != (byte) sum || b[len - 2] != (byte) (sum >> 8)) {
			return null;
		}
		int m1 = b[3], m2 = b[len - 4];
		for (int i = 4; i < 20; i++) {
			b[i] = (byte) p.M2oD(b[i], m1, m2);
		}
		if (len == 26) {
			return new byte[0];
		}
		int im1 = b[22], im2 = b[23];
		byte[] data = new byte[len - 32];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) p.M2iD(b[24 + i], im1, im2);
		}
		return data;
	}

	private synchronized void handle(byte[] b, SocketAddress from) throws Exception {
		byte[] data = unmask(b);
		if (data == null) {
			return;
		}
		int cmdtype = b[4] & 0xFF, state = b[5];
		String id = hexOf(Arrays.copyOfRange(b, 9, 17));
		Device dev = devices.get(id);
		if (cmdtype == 0xA0) {
			if (state == 0) {
				String psw = new String(data, 6, data.length - 6, "ISO-8859-1");
				if (dev == null) {
					send(from, 0xA0, LOGIN_UNKNOWN_DEVICE, id, (byte) 0, null);
				} else if (!psw.equals(dev.password)) {
					send(from, 0xA0, LOGIN_WRONG_PASSWORD, id, (byte) 0, null);
				} else {
					clients.put(id, from);
					send(from, 0xA0, 0x10, id, dev.online, null);
					dev.onLogin(this);
				}
			} else if (state == 1 || state == 2) {
				send(from, 0xA0, 0x10 + state, id, dev == null ? 0 : dev.online, null);
			}
		} else if (cmdtype == 0xAF) {
			if (state == 2 && dev != null) {
				dev.password = new String(data, "ISO-8859-1");
				send(from, 0xAF, 0x12, id, dev.online, null);
			} else if (state == 1) {
				clients.remove(id);
			}
		} else if (cmdtype == 0xAA && dev != null && data.length > 0) {
			clients.put(id, from);
			dev.onData(this, data);
		}
	}

	/** Sends a data reply (data[0] = reply code) from the device to the app that last spoke for it. */
	public synchronized void reply(Device dev, byte[] data) {
		SocketAddress to = clients.get(dev.idHex());
		if (to != null) {
			try {
				send(to, 0xAA, 0x10, dev.idHex(), dev.online, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized boolean loggedIn(Device dev) {
		return clients.containsKey(dev.idHex());
	}

	private void send(SocketAddress to, int cmdtype, int state, String id, byte online, byte[] data) throws Exception {
		int n = data == null ? 0 : data.length;
		int pl = n == 0 ? 0 : n + 6;
		byte[] b = new byte[26 + pl];
		int om = rand.nextInt(65535) + 1, m1 = (byte) om, m2 = (byte) (om >> 8);
		b[0] = 0x55;
		b[1] = (byte) b.length;
		b[2] = (byte) (b.length >> 8);
		b[3] = (byte) m1;
		b[4] = (byte) cmdtype;
		b[5] = (byte) state;
		b[7] = 0x02;
		b[8] = online;
		System.arraycopy(hex(id), 0, b, 9, 8);
		b[17] = token0;
		b[18] = token1;
		if (n > 0) {
			int im = rand.nextInt(65535) + 1, im1 = (byte) im, im2 = (byte) (im >> 8);
			b[20] = (byte) n;
			System.arraycopy(data, 0, b, 24, n);
			int crc = p.DataCheckSum(b, 24, n);
			b[24 + n] = (byte) crc;
			b[25 + n] = (byte) (crc >> 8);
			for (int i = 20; i < 20 + pl; i++) {
				b[i] = (byte) p.iD2M(b[i], im1, im2);
			}
			b[22] = (byte) im1;
			b[23] = (byte) im2;
		}
		int hs = p.DataCheckSum(b, 3, 17) + (m2 & 0xFF);
		b[20 + pl] = (byte) hs;
		b[21 + pl] = (byte) (hs >> 8);
		for (int i = 4; i < 20; i++) {
			b[i] = (byte) p.oD2M(b[i], m1, m2);
		}
		b[20 + pl] = (byte) p.oD2M(b[20 + pl], m1, m2);
		b[21 + pl] = (byte) p.oD2M(b[21 + pl], m1, m2);
		b[22 + pl] = (byte) m2;
		int cs = p.DataCheckSum(b, 0, 23 + pl);
		b[23 + pl] = (byte) cs;
		b[24 + pl] = (byte) (cs >> 8);
		b[25 + pl] = 0x55;
		socket.send(new DatagramPacket(b, b.length, to));
	}

	public static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static String hexOf(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
