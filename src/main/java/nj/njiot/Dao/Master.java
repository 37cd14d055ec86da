/*
 * Holds login and state data for up to 2000 nodes in parallel arrays that share one index,
 * alongside single temperature and humidity readings and a token string. Each indexed getter and
 * setter touches one slot, so an index outside 0 to 1999 throws ArrayIndexOutOfBoundsException.
 * Unset slots read as null, or false for status.
 */
package nj.njiot.Dao;

/**
 * 存储登陆账号信息和状态信息的类 提供定义和设置对外接口
 * 
 * **/
public class Master {
	private boolean dataChange;
	private boolean siliderChange;
	
	/**
	 * Static, so every Master instance reads and writes the same status table.
	 */
	public static boolean[] MasterStatus = new boolean[2000]; // 联网时获取返回true
	private String id[] = new String[2000]; // ID卡号
	private String oldid[] = new String[2000];
	private String nickName[] = new String[2000];//每个节点的昵称

	/**
	 * 2000 slots, as the other per-node arrays.
	 */
	private String pswword[] = new String[2000];// 密码

	private double temp; // 两个检测到的状态量
	private double himi;
	
	private String lastUpdate = "";
	private String torken = "";
	private String ipPort = "";
	private String pass = "";
	private int errorCount = 0;
	private final int ERROR_COUNT_MAX = 10;

	public boolean getMasterStatus(int i) {
		return MasterStatus[i];
	}

	public void setMasterStatus(boolean masterStatus, int i) {
		MasterStatus[i] = masterStatus;
	}

	public String getoldId(int i) {
		return oldid[i];
	}

	public void setoldId(String value, int i) {
		oldid[i] = value;
	}

	public String getId(int i) {
		return id[i];
	}

	public void setId(String value, int i) {
		id[i] = value;
	}

	/**
	 * Reads the same array as getPswword, so setPass and setPswword are interchangeable.
	 */
	public String getPass(int i) {
		return pswword[i];
	}

	public void setPass(String value, int i) {
		pswword[i] = value;
	}

	public double getTemp() {
		return temp;
	}

	public void setTemp(double temp) {
		this.temp = temp;
	}

	public double gethimi() {
		return himi;
	}

	public void sethimi(double himi) {
		this.himi = himi;
	}

	public String getTorken() {
		return torken;
	}

	public void setTorken(String torken) {
		this.torken = torken;
	}

	public String getNickName(int i) {
		return nickName[i];
	}
	public void setNickName(String nickName,int i) {
		this.nickName[i] = nickName;
	}
	public void setPswword(String value,int i) {
		this.pswword[i] = value;
	}
	public String getPswword(int i) {
		return pswword[i];
	}
}
