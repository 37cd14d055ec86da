package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a heating-unit master (id type 0x29) with its units behind the relay. It answers the unit table
 * (A2 -> 0x01: count, then one 67-byte record per unit), the temperature curve (A8 -> 0F A8), PID (A6 -> 0F A6),
 * pairing (AA -> 0F AA, then 0F FA with a new unit) and delete (AF -> 0F AF), from its own units, and pushes the
 * table again when its units change.
 */
public class FireDevice extends Device {

	/** One heating unit: number, temperature (tenths of a degree, 0xFFFF = no reading yet), battery ADC count. */
	public static class Unit {
		public int number, temp, battery, p = 20, i = 5, d = 1, error, stop, workhour, workminutes;
		public int[] start = {26, 12, 16, 3, 8, 30, 0};
		public int[] target = new int[24];
		public int[] measured = new int[24];

		Unit(int number) {
			this.number = number;
			temp = 600 + number * 55;
			battery = 3000 + number * 100;
			workhour = number + 1;
			workminutes = 10 * number;
			for (int h = 0; h < 24; h++) {
				target[h] = 60 + h;
				measured[h] = 55 + h + number;
			}
		}
	}

	public final List<Unit> units = new ArrayList<Unit>();
	/** How many times the app has asked for the unit table (A2). */
	public volatile int tableAsked;

	public FireDevice(String idHex, String password, int count) {
		super(idHex, password);
		for (int n = 0; n < count; n++) {
			units.add(new Unit(n));
		}
	}

	public synchronized Unit unit(int number) {
		for (Unit u : units) {
			if (u.number == number) {
				return u;
			}
		}
		return null;
	}

	@Override
	public synchronized void onData(RelayServer relay, byte[] data) {
		int app = data[0] & 0xFF;
		Unit u = data.length > 1 ? unit(data[1] & 0xFF) : null;
		if (app == 0xA2) {
			tableAsked++;
			relay.reply(this, table());
		} else if (app == 0xA8 && u != null && data.length >= 26) {
			for (int h = 0; h < 24; h++) {
				u.target[h] = data[2 + h] & 0xFF;
			}
			relay.reply(this, new byte[]{0x0F, (byte) 0xA8});
		} else if (app == 0xA6 && u != null && data.length >= 5) {
			u.p = data[2] & 0xFF;
			u.i = data[3] & 0xFF;
			u.d = data[4] & 0xFF;
			relay.reply(this, new byte[]{0x0F, (byte) 0xA6});
		} else if (app == 0xAA) {
			relay.reply(this, new byte[]{0x0F, (byte) 0xAA});
			int n = 0;
			while (unit(n) != null) {
				n++;
			}
			units.add(n, new Unit(n));
			relay.reply(this, new byte[]{0x0F, (byte) 0xFA});
			relay.reply(this, table());
		} else if (app == 0xAF && data.length >= 3) {
			Unit gone = unit((data[1] & 0xFF) | (data[2] & 0xFF) << 8);
			relay.reply(this, new byte[]{0x0F, (byte) 0xAF});
			if (gone != null) {
				units.remove(gone);
				relay.reply(this, table());
			}
		}
	}

	/** Reply 0x01: unit count (big-endian), then per unit its 67-byte record. */
	synchronized byte[] table() {
		byte[] t = new byte[3 + 67 * units.size()];
		t[0] = 0x01;
		t[1] = (byte) (units.size() >> 8);
		t[2] = (byte) units.size();
		int b = 3;
		for (Unit u : units) {
			t[b] = (byte) u.number;
			t[b + 1] = (byte) (u.temp >> 8);
			t[b + 2] = (byte) u.temp;
			t[b + 3] = (byte) (u.battery >> 8);
			t[b + 4] = (byte) u.battery;
			t[b + 5] = (byte) u.p;
			t[b + 6] = (byte) u.i;
			t[b + 7] = (byte) u.d;
			t[b + 8] = (byte) u.error;
			for (int k = 0; k < 7; k++) {
				t[b + 9 + k] = (byte) u.start[k];
			}
			t[b + 16] = (byte) u.stop;
			t[b + 17] = (byte) u.workhour;
			t[b + 18] = (byte) u.workminutes;
			for (int h = 0; h < 24; h++) {
				t[b + 19 + h] = (byte) u.target[h];
				t[b + 43 + h] = (byte) u.measured[h];
			}
			b += 67;
		}
		return t;
	}
}
