/*
 * Mutable bean for one outgoing frame: the header enums, the byte-array fields and the encoded
 * result. Every field has a plain getter and setter with no copying and no checks, so a setter
 * keeps the caller's array and later edits to that array show through. The array fields start
 * empty, except id, which starts as eight zero bytes, so an encoder reading an unset array gets an
 * empty one rather than null. The three enum fields stay null until set.
 */
package nj.njiot.protocol;

/**
 * One frame to send: the caller fills the header fields, Dataprotocol.MessageEnCode builds SendData from them.
 */
public class MSG {

	private MSGCMDTYPE cmdType;
	private MSGSTATE state;
	private MSGCMD cmd;
	/**
	 * Eight bytes by default, but setId can replace it with an array of any length.
	 */
	private byte[] id = new byte[8];
	private byte[] mac = new byte[0];
	private byte[] psw = new byte[0];
	private byte appstatus;
	private byte masterstatus;
	private byte[] FreameUsername = new byte[0];
	private byte[] FreameUserPsw = new byte[0];
	/**
	 * Set on its own; nothing here keeps it equal to SendData.length.
	 */
	private int DataLen;
	private byte[] SendData = new byte[0];

	public MSGCMDTYPE getCmdType() {
		return cmdType;
	}

	public void setCmdType(MSGCMDTYPE cmdType) {
		this.cmdType = cmdType;
	}

	public MSGSTATE getState() {
		return state;
	}

	public void setState(MSGSTATE state) {
		this.state = state;
	}

	public MSGCMD getCmd() {
		return cmd;
	}

	public void setCmd(MSGCMD cmd) {
		this.cmd = cmd;
	}

	public byte[] getId() {
		return id;
	}

	public void setId(byte[] id) {
		this.id = id;
	}

	public void setMAC(byte[] mac) {
		this.mac = mac;
	}

	public byte[] getpsw() {
		return psw;
	}

	public void setpsw(byte[] psw) {
		this.psw = psw;
	}

	public void setappstatus(byte appstatus) {
		this.appstatus = appstatus;
	}

	public void setmasterstatus(byte masterstatus) {
		this.masterstatus = masterstatus;
	}

	public byte[] getFreameUsername() {
		return FreameUsername;
	}

	public void setFreameUsername(byte[] freameUsername) {
		FreameUsername = freameUsername;
	}

	public byte[] getFreameUserPsw() {
		return FreameUserPsw;
	}

	public void setFreameUserPsw(byte[] freameUserPsw) {
		FreameUserPsw = freameUserPsw;
	}

	public int getDataLen() {
		return DataLen;
	}

	public void setDataLen(int dataLen) {
		DataLen = dataLen;
	}

	public byte[] getSendData() {
		return SendData;
	}

	public void setSendData(byte[] sendData) {
		SendData = sendData;
	}
}
