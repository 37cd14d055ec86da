package standin;

/**
 * Stand-in for a fever thermometer (id type 0x26: base unit plus probe) behind the relay. Once the app has logged in
 * it pushes its status (reply 0x01) every 2 s and on A5; it stores thresholds (A2) and night-light settings (A8),
 * acking each with 0x0F; it answers the history days (A9, 0x09), one day's 144 ten-minute samples (A6, 0x06) and the
 * night light (A7, 0x07), all from the fields below.
 */
public class Thermometer extends Device {

	public double temperature = 36.5, room = 22.0, low = 37.5, high = 38.5;
	/** Battery levels 0..8; probe state 0 off, 1 measuring, 2 signal lost; time measured. */
	public int baseBattery = 8, probeBattery = 4, probe = 1, hours, minutes;
	/** Night light: on (1/0), brightness %, start hour/minute, stop hour/minute. */
	public int[] light = {1, 50, 20, 0, 6, 30};
	/** Up to 6 stored days: {year - 2000, month, day}; null is an empty slot. */
	public int[][] days = new int[6][];
	/** Each stored day's samples in °C, 144 per day (one every 10 minutes). */
	public double[][] curves = new double[6][];
	public Thermometer(String idHex, String password) {
		super(idHex, password);
	}

	@Override
	public void onLogin(RelayServer relay) {
		pushStatus(relay, 2000);
	}

	@Override
	public synchronized void onData(RelayServer relay, byte[] d) {
		switch (d[0] & 0xFF) {
		case 0xA5:
			relay.reply(this, pushedStatus());
			break;
		case 0xA2:
			low = u16(d, 1) / 10.0;
			high = u16(d, 3) / 10.0;
			relay.reply(this, new byte[]{0x0F, (byte) 0xA2});
			break;
		case 0xA8:
			for (int i = 0; i < 6; i++) {
				light[i] = d[1 + i] & 0xFF;
			}
			relay.reply(this, new byte[]{0x0F, (byte) 0xA8});
			break;
		case 0xA7:
			byte[] r = new byte[7];
			r[0] = 0x07;
			for (int i = 0; i < 6; i++) {
				r[1 + i] = (byte) light[i];
			}
			relay.reply(this, r);
			break;
		case 0xA9:
			byte[] h = new byte[25];
			h[0] = 0x09;
			for (int i = 0; i < 6; i++) {
				for (int j = 0; days[i] != null && j < 3; j++) {
					h[2 + i * 4 + j] = (byte) days[i][j];
				}
			}
			relay.reply(this, h);
			break;
		case 0xA6:
			double[] c = curves[d[1]];
			if (c != null) {
				// Samples from byte 4 on, as (°C x 10) - 256.
				byte[] s = new byte[148];
				s[0] = 0x06;
				for (int i = 0; i < 144; i++) {
					s[4 + i] = (byte) (Math.round(c[i] * 10) - 256);
				}
				relay.reply(this, s);
			}
			break;
		}
	}

	@Override
	synchronized byte[] pushedStatus() {
		byte[] s = new byte[19];
		s[0] = 0x01;
		put16(s, 1, temperature);
		put16(s, 3, room);
		s[5] = (byte) baseBattery;
		s[6] = (byte) probeBattery;
		s[7] = (byte) probe;
		s[8] = (byte) hours;
		s[9] = (byte) minutes;
		put16(s, 15, low);
		put16(s, 17, high);
		return s;
	}

	private static void put16(byte[] b, int at, double value) {
		long v = Math.round(value * 10);
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}

	private static int u16(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
	}
}
