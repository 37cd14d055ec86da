package standin;

/**
 * Stand-in for one device behind the relay server: its id, login password and online byte, and what it answers
 * to the app's data frames (AA). Each device type of the stand-in extends this class and answers from its own state.
 */
public class Device {

	public final byte[] id;
	public String password;
	public byte online = 1;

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
}
