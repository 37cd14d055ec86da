package standin;

import java.util.Calendar;

/**
 * Stand-in for the humidity / watering unit (id type 0x18) behind the relay: it keeps its humidity, output, no-change
 * warning, 24 hourly humidity values and its watering settings, pushes its status (0x01) every second while the app
 * is logged in, and answers A5 (settings, 0x02), A6 (chart, 0x06), A4 (output switch) and A2 (settings save).
 */
public class HumidityUnit extends Device {

	public volatile int humidity = 50, output, warning;
	/** Humidity % of each hour of the day (index = hour). */
	public final byte[] hours = new byte[24];
	/** AutoEnable, Cdate, hour, min, HimiEnable, low %, high %, output type, timer LE16, start hour, end hour. */
	public final byte[] settings = {0, 0, 8, 0, 0, 30, 70, 0, 10, 0, 6, 18};

	public HumidityUnit(String idHex, String password) {
		super(idHex, password);
	}

	@Override
	public synchronized void onData(RelayServer relay, byte[] data) {
		switch (data[0] & 0xFF) {
			case 0xA5:
				relay.reply(this, join((byte) 0x02, settings));
				break;
			case 0xA6:
				hours[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)] = (byte) humidity;
				relay.reply(this, join((byte) 0x06, hours));
				break;
			case 0xA4:
				output = data[1];
				relay.reply(this, new byte[]{0x0F, (byte) 0xA4});
				break;
			case 0xA2:
				System.arraycopy(data, 1, settings, 0, settings.length);
				relay.reply(this, new byte[]{0x0F, (byte) 0xA2});
				break;
		}
	}

	@Override
	public void onLogin(RelayServer relay) {
		pushStatus(relay, 1000);
	}

	@Override
	byte[] pushedStatus() {
		Calendar c = Calendar.getInstance();
		return new byte[]{0x01, (byte) humidity, (byte) output,
				(byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.DAY_OF_WEEK),
				(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) c.get(Calendar.SECOND), (byte) warning};
	}

	private static byte[] join(byte code, byte[] rest) {
		byte[] b = new byte[rest.length + 1];
		b[0] = code;
		System.arraycopy(rest, 0, b, 1, rest.length);
		return b;
	}
}
