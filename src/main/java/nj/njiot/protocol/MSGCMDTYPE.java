/*
 * Frame command types. Values above 0x7F are cast to byte, so val returns them negative, for
 * example 0xA0 as -96.
 */
package nj.njiot.protocol;

public enum MSGCMDTYPE {

	CMDTYPE_A0((byte)0xA0),
	CMDTYPE_AA((byte)0xAA),
	CMDTYPE_AF((byte)0xAF);

	private byte val;
	private MSGCMDTYPE(byte val){
		this.val=val;
	}

	public byte val() {
		return val;
	}

}
