package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the water valve system (id type 0x28) behind the relay: a master with its slave units (name, battery,
 * signal, on/off, online, house, 4 rules, default on-time, paused timers, event records), its app users and versions. It
 * answers user check A2 (0x01), slave list A1 (0x02), one slave's rules and records A3 (0x03), users A6 (0x04) and
 * acknowledges (0x0F) the commands that change its state; the firmware version query on UDP port 6666 too.
 */
public class WaterSystem extends Device {

	public static final int VERSION_PORT = 6666;
	public static final int MAX_USERS = 5;
	private static DatagramSocket versionSocket;
	private static volatile WaterSystem versionAnswerer;

	public static class Slave {
		public byte[] name;
		public int type, battery, onoff, offline, rssi, ontime, stoptimer;
		/** The house (greenhouse) the unit stands in, -1 none: FrameDevMain's one-key commands name it. */
		public int house = -1;
		/** Rules 1-4: day mask, hour, minute, duration. */
		public final int[][] rules = new int[4][4];
		/** Event records (up to 8, newest first), 20 bytes each: state, mode, result, year, month, day, hour, minute,
		 *  user[11], 0. */
		public final List<byte[]> records = new ArrayList<byte[]>();

		/** type 1 valve, 2 socket; volts e.g. 3.2; rssi in dBm; name of up to 6 characters. */
		public Slave(String name, int type, double volts, int rssi) {
			this.name = name(name);
			this.type = type;
			this.battery = (int) Math.round(volts * 100) - 150;
			this.rssi = rssi;
		}
	}

	/** Users: phone (11 digits), password, mode (1 administrator, 0 user). */
	public final List<String[]> users = new ArrayList<String[]>();
	public final List<Slave> slaves = new ArrayList<Slave>();
	/** Units waiting to pair: they join on the next refresh/pair (AA). */
	public final List<Slave> pairing = new ArrayList<Slave>();
	public volatile int software = 3, hardware = 1, timersOff;
	public volatile boolean updating;
	private String[] user;

	public WaterSystem(String idHex, String password) throws Exception {
		super(idHex, password);
		versionAnswerer = this;
		synchronized (WaterSystem.class) {
			if (versionSocket == null) {
				versionSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(RelayServer.HOST), VERSION_PORT));
				Thread t = new Thread(new Runnable() {
					public void run() {
						answerVersions();
					}
				}, "water-version");
				t.setDaemon(true);
				t.start();
			}
		}
	}

	public WaterSystem user(String phone, String password, int mode) {
		users.add(new String[]{phone, password, "" + mode});
		return this;
	}

	/** A name as the master keeps it: UTF-16BE, 12 bytes, zero-padded. */
	public static byte[] name(String s) {
		return Arrays.copyOf(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE), 12);
	}

	@Override
	public synchronized void onData(RelayServer relay, byte[] d) {
		int code = d[0] & 0xFF;
		switch (code) {
			case 0xA2: {
				String name = new String(d, 3, d[1]), psw = new String(d, 3 + d[1], d[2]);
				user = null;
				for (String[] u : users) {
					if (u[0].equals(name) && u[1].equals(psw)) {
						user = u;
					}
				}
				relay.reply(this, new byte[]{0x01, (byte) (user != null ? 1 : 0), (byte) (user != null ? Integer.parseInt(user[2]) : 0), (byte) timersOff});
				return;
			}
			case 0xA1: {
				byte[] r = new byte[4 + 16 * slaves.size()];
				r[0] = 0x02;
				r[1] = (byte) slaves.size();
				r[2] = (byte) software;
				r[3] = (byte) hardware;
				for (int i = 0; i < slaves.size(); i++) {
					Slave s = slaves.get(i);
					r[4 + 16 * i] = (byte) s.battery;
					r[5 + 16 * i] = (byte) (s.onoff << 4 | s.offline);
					r[6 + 16 * i] = (byte) s.rssi;
					r[7 + 16 * i] = (byte) s.type;
					System.arraycopy(s.name, 0, r, 8 + 16 * i, 12);
				}
				relay.reply(this, r);
				return;
			}
			case 0xA3: {
				Slave s = slaves.get((d[1] & 0xFF) << 8 | d[2] & 0xFF);
				byte[] r = new byte[20 + 20 * s.records.size()];
				r[0] = 0x03;
				r[1] = (byte) s.records.size();
				for (int i = 0; i < 16; i++) {
					r[2 + i] = (byte) s.rules[i / 4][i % 4];
				}
				r[18] = (byte) s.ontime;
				r[19] = (byte) s.stoptimer;
				for (int i = 0; i < s.records.size(); i++) {
					System.arraycopy(s.records.get(i), 0, r, 20 + 20 * i, 20);
				}
				relay.reply(this, r);
				return;
			}
			case 0xA6: {
				byte[] r = new byte[5 + 9 * users.size()];
				r[0] = 0x04;
				r[1] = (byte) users.size();
				for (int i = 0; i < users.size(); i++) {
					System.arraycopy(RelayServer.hex(users.get(i)[0] + "F"), 0, r, 5 + 9 * i, 6);
				}
				relay.reply(this, r);
				return;
			}
			case 0xA4: {
				if (users.size() >= MAX_USERS) {
					code = 0xB5;
				} else {
					user(new String(d, 3, d[1]), new String(d, 3 + d[1], d[2]), 0);
					code = 0xB4;
				}
				break;
			}
			case 0xA5:
				users.remove(d[1]);
				code = 0xB6;
				break;
			case 0xA7:
				user[1] = new String(d, 2, d[1]);
				code = 0xB7;
				break;
			case 0xA8:
				timersOff = d[1];
				code = 0xB8;
				break;
			case 0xA9: {
				Slave s = slaves.get(d[1] & 0xFF | (d[2] & 0xFF) << 8);
				if (d[3] == 0 || d[3] == 1) {
					s.onoff = d[3];
				}
				Calendar c = Calendar.getInstance();
				byte[] rec = new byte[20];
				byte[] head = {d[3], 2, 1, (byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1),
						(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE)};
				System.arraycopy(head, 0, rec, 0, 8);
				System.arraycopy(d, 5, rec, 8, Math.min(11, d[4]));
				s.records.add(0, rec);
				if (s.records.size() > 8) {
					s.records.remove(8);
				}
				break;
			}
			case 0xAA:
				relay.reply(this, new byte[]{0x0F, (byte) 0xAA});
				if (pairing.isEmpty()) {
					return;
				}
				slaves.addAll(pairing);
				pairing.clear();
				code = 0xFA;
				break;
			case 0xAB:
				System.arraycopy(new int[]{d[3] & 0xFF, d[4], d[5], d[6] & 0xFF}, 0, slaves.get(d[1] & 0xFF | (d[2] & 0xFF) << 8).rules[d[7]], 0, 4);
				break;
			case 0xAC:
				updating = true;
				setHouseRule(d);
				break;
			case 0xAD:
				switchHouse(d[1], d[2]);
				break;
			case 0xAE:
				slaves.remove((d[1] & 0xFF) << 8 | d[2] & 0xFF);
				break;
			case 0xAF:
				slaves.get(d[1] & 0xFF | (d[2] & 0xFF) << 8).stoptimer = d[3] & 0xFF;
				break;
			case 0xB1:
				slaves.get(d[1] & 0xFF | (d[2] & 0xFF) << 8).name = Arrays.copyOfRange(d, 3, 15);
				break;
			case 0xB2:
				slaves.get(d[1] & 0xFF | (d[2] & 0xFF) << 8).ontime = d[3] & 0xFF;
				break;
			default:
				return;
		}
		relay.reply(this, new byte[]{0x0F, (byte) code});
	}

	/** AC: 0, 0, days, hour, minute, duration, rule, house: that rule for every unit of the house. */
	private void setHouseRule(byte[] d) {
		for (Slave s : slaves) {
			if (s.house == d[8]) {
				s.rules[d[7]] = new int[]{d[3] & 0xFF, d[4], d[5], d[6] & 0xFF};
			}
		}
	}

	/** AD: house, on/off: every unit of the house switched. */
	private void switchHouse(int house, int onoff) {
		for (Slave s : slaves) {
			if (s.house == house) {
				s.onoff = onoff;
			}
		}
	}

	/** Port 6666: '(' 1 hardware 0 0 0 sum -> '(' 1 software hardware 0 0 0 0 sum. */
	private static void answerVersions() {
		byte[] in = new byte[7];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(in, in.length);
				versionSocket.receive(p);
				if (p.getLength() != 7 || in[0] != '(' || in[1] != 1 || (byte) (in[0] + in[1] + in[2] + in[3] + in[4] + in[5]) != in[6]) {
					continue;
				}
				WaterSystem w = versionAnswerer;
				byte[] out = {'(', 1, (byte) w.software, (byte) w.hardware, 0, 0, 0, 0, 0};
				for (int i = 0; i < 8; i++) {
					out[8] += out[i];
				}
				versionSocket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
