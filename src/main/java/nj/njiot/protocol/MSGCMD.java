/*
 * Command bytes of a frame; val returns the raw byte to write.
 */
package nj.njiot.protocol;

public enum MSGCMD {

	CMD00((byte)0x00),
	CMD52((byte)0x52),
	CMD53((byte)0x53);

	private byte val;
	private MSGCMD(byte val){
		this.val=val;
	}

	public byte val() {
		return val;
	}

}
