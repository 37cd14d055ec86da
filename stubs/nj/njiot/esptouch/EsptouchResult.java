package nj.njiot.esptouch;

import java.net.InetAddress;

/** Stand-in for Espressif's Esptouch result: success and cancel flags, the answering device's BSSID and address. */
public class EsptouchResult implements IEsptouchResult {

	private final boolean suc, cancelled;
	private final String bssid;
	private final InetAddress address;

	public EsptouchResult(boolean suc, boolean cancelled, String bssid, InetAddress address) {
		this.suc = suc;
		this.cancelled = cancelled;
		this.bssid = bssid;
		this.address = address;
	}

	public boolean isSuc() {
		return suc;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getBssid() {
		return bssid;
	}

	public InetAddress getInetAddress() {
		return address;
	}
}
