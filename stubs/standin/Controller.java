package standin;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nj.njiot.protocol.SmsDataPro;

/**
 * Stand-in for the controller (id type 0x16) behind the relay and on SMS: it keeps 6 outputs (state, mode), 8 inputs,
 * the timers (6 x 9 bytes as in A2), the key links (6 x 8), its event records, its admin and visitors. It answers
 * A4 user check (0x03), A1 status (0x04), A3 switch (then pushes 0x04), A2 timers, A8/A6/A5 visitors, A9 key links;
 * by SMS it reads the app's texts (switch 163, read settings 165, timers 162) and answers status (ctype 1) or
 * settings (ctype 2) as an SMS_RECEIVED broadcast from its own number.
 */
public class Controller extends Device {

	public final byte[][] outputs = new byte[6][2];
	public final byte[] inputs = new byte[8];
	public final byte[] timers = new byte[54];
	public final byte[] keyLinks = new byte[48];
	public final List<byte[]> records = new ArrayList<byte[]>();
	public String adminName, adminPassword, phone;
	public final List<String[]> visitors = new ArrayList<String[]>();
	public int maxVisitors = 3;

	public Controller(String idHex, String password, String adminName, String adminPassword, String phone) {
		super(idHex, password);
		this.adminName = adminName;
		this.adminPassword = adminPassword;
		this.phone = phone;
	}

	@Override
	public synchronized void onData(RelayServer relay, byte[] data) {
		switch (data[0] & 0xFF) {
			case 0xA4:
				String user = new String(data, 3, data[1]), psw = new String(data, 3 + data[1], data[2]);
				int mode = user.equals(adminName) && psw.equals(adminPassword) ? 1 : visitor(user, psw) ? 0 : -1;
				relay.reply(this, new byte[]{0x03, (byte) (mode < 0 ? 0 : 1), (byte) Math.max(mode, 0)});
				break;
			case 0xA1:
				relay.reply(this, status());
				break;
			case 0xA3:
				outputs[data[1] - 1][0] = data[2];
				record(data[2], 1, data[1] - 1, new String(data, 4, data[3]));
				relay.reply(this, status());
				break;
			case 0xA2:
				System.arraycopy(data, 1, timers, 0, timers.length);
				relay.reply(this, new byte[]{0x0F, (byte) 0xA2});
				break;
			case 0xA8:
				if (visitors.size() >= maxVisitors) {
					relay.reply(this, new byte[]{0x0F, (byte) 0xB5});
				} else {
					visitors.add(new String[]{new String(data, 3, data[1]), new String(data, 3 + data[1], data[2])});
					relay.reply(this, new byte[]{0x0F, (byte) 0xB4});
				}
				break;
			case 0xA6:
				byte[] list = new byte[5 + 9 * visitors.size()];
				list[0] = 0x06;
				list[1] = (byte) visitors.size();
				for (int i = 0; i < visitors.size(); i++) {
					System.arraycopy(RelayServer.hex(visitors.get(i)[0] + "F"), 0, list, 5 + 9 * i, 6);
				}
				relay.reply(this, list);
				break;
			case 0xA5:
				visitors.remove(data[1]);
				relay.reply(this, new byte[]{0x0F, (byte) 0xB6});
				break;
			case 0xA9:
				System.arraycopy(data, 3, keyLinks, 0, keyLinks.length);
				relay.reply(this, new byte[]{0x0F, (byte) 0xB8});
				break;
		}
	}

	private boolean visitor(String user, String psw) {
		for (String[] v : visitors) {
			if (v[0].equals(user) && v[1].equals(psw)) {
				return true;
			}
		}
		return false;
	}

	/** Keeps an event: state, source (1 app, 2 timer, 3 key link), output 0-5, time, user. */
	public synchronized void record(int state, int source, int output, String user) {
		Calendar c = Calendar.getInstance();
		byte[] r = new byte[20];
		r[0] = (byte) state;
		r[1] = (byte) source;
		r[2] = (byte) output;
		r[3] = (byte) (c.get(Calendar.YEAR) % 100);
		r[4] = (byte) (c.get(Calendar.MONTH) + 1);
		r[5] = (byte) c.get(Calendar.DAY_OF_MONTH);
		r[6] = (byte) c.get(Calendar.HOUR_OF_DAY);
		r[7] = (byte) c.get(Calendar.MINUTE);
		byte[] u = user.getBytes();
		System.arraycopy(u, 0, r, 8, Math.min(11, u.length));
		records.add(r);
		if (records.size() > 20) {
			records.remove(0);
		}
	}

	private byte[] status() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x04);
		for (byte[] o : outputs) {
			b.write(o, 0, 2);
		}
		b.write(inputs, 0, 8);
		b.write(1);
		b.write(timers, 0, timers.length);
		b.write(keyLinks, 0, keyLinks.length);
		b.write(records.size());
		for (byte[] r : records) {
			b.write(r, 0, 20);
		}
		return b.toByteArray();
	}

	/** Reads a text the app sent to this controller's number and answers it by SMS through the context. */
	public synchronized void sms(Context context, String text) {
		byte[] d = unscramble(RelayServer.hex(text.substring(5, text.length() - 1)));
		if (d == null) {
			return;
		}
		int ctype = d[9] & 0xFF;
		if (ctype == 163) {
			for (int i = 0; i < 6; i++) {
				if (d[10 + 2 * i] == 1) {
					outputs[i][0] = d[11 + 2 * i];
				}
			}
		} else if (ctype == 162) {
			for (int i = 0; i < 6; i++) {
				int p = 10 + 7 * i, q = 9 * i;
				timers[q] = d[p];
				timers[q + 1] = (byte) (d[p + 1] & 0x1F);
				timers[q + 2] = (byte) ((d[p + 1] & 0xE0) >> 2 & 0x38 | (d[p + 2] & 0xE0) >> 5 & 7);
				timers[q + 3] = (byte) (d[p + 2] & 0x1F);
				timers[q + 4] = (byte) ((d[p + 3] & 0xE0) >> 2 & 0x38 | (d[p + 4] & 0xE0) >> 5 & 7);
				timers[q + 5] = (byte) (d[p + 3] & 0x1F);
				timers[q + 6] = d[p + 5];
				timers[q + 7] = (byte) (d[p + 4] & 0x1F);
				timers[q + 8] = d[p + 6];
			}
		}
		byte[] answer;
		if (ctype == 165) {
			answer = new byte[42];
			for (int i = 0; i < 6; i++) {
				int p = 7 * i, q = 9 * i;
				answer[p] = timers[q];
				answer[p + 1] = (byte) (timers[q + 1] | (timers[q + 2] & 0x38) << 2);
				answer[p + 2] = (byte) (timers[q + 3] | (timers[q + 2] & 7) << 5);
				answer[p + 3] = (byte) (timers[q + 5] | (timers[q + 4] & 0x38) << 2);
				answer[p + 4] = (byte) (timers[q + 7] | (timers[q + 4] & 7) << 5);
				answer[p + 5] = timers[q + 6];
				answer[p + 6] = timers[q + 8];
			}
		} else {
			answer = new byte[20];
			for (int i = 0; i < 6; i++) {
				answer[2 * i] = outputs[i][0];
				answer[2 * i + 1] = outputs[i][1];
			}
			System.arraycopy(inputs, 0, answer, 12, 8);
		}
		String reply = new SmsDataPro().SmsEnCode(id, ctype == 165 ? 2 : 1, answer, answer.length + 11);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[]{pdu(phone, reply)});
		intent.putExtra("format", "3gpp");
		context.sendBroadcast(intent);
	}

	/** Undoes SmsDataPro's time-keyed scrambling (this minute or the one before); null when the sum or id fails. */
	private byte[] unscramble(byte[] in) {
		for (int back = 0; back < 2; back++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MINUTE, -back);
			int key = (c.get(Calendar.MONTH) + 1) ^ c.get(Calendar.DAY_OF_MONTH) ^ c.get(Calendar.HOUR_OF_DAY);
			byte[] d = new byte[in.length];
			int sum = 0;
			for (int j = 0; j < in.length; j++) {
				int x = (in[j] ^ c.get(Calendar.MINUTE) ^ in[8]) & 0xFF;
				d[j] = (byte) (((x << 4 | x >> 4) & 0xFF) ^ key);
				sum += j < in.length - 1 ? (j == 8 ? in[8] : d[j]) : 0;
			}
			d[8] = in[8];
			if ((byte) sum == d[in.length - 1] && RelayServer.hexOf(java.util.Arrays.copyOf(d, 8)).equals(idHex())) {
				return d;
			}
		}
		return null;
	}

	/** A GSM SMS-DELIVER PDU from the number, 7-bit text (the texts are ASCII letters and digits). */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		b.write(0x04);
		b.write(from.length());
		b.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			b.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		b.write(0);
		b.write(0);
		b.write(new byte[]{0x62, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
		b.write(text.length());
		int acc = 0, bits = 0;
		for (int i = 0; i < text.length(); i++) {
			acc |= (text.charAt(i) & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				b.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			b.write(acc);
		}
		return b.toByteArray();
	}
}
