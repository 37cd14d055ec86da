/*
 * Holds the app's shared runtime state as static fields on an Application subclass: flags,
 * counters, byte buffers, fixed-size tables and a device list. Every field except listDevScan is
 * public, so any code can read and write it through the class name. Fields marked volatile have
 * their writes seen promptly by other threads, so they suit a flag that one thread sets and
 * another polls; plain fields carry no such guarantee across threads. Fields without an
 * initializer start at the Java defaults of 0, false or null. The one method, getDevById, reads a
 * single slot of the shared list listDev and checks its id.
 */
package nj.njiot;

import android.app.Application;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import nj.njiot.Dao.Master;

/**
 * Every member is static, so the state belongs to the class, not to an instance, and is shared by
 * all code in the process.
 */
public class cfg extends Application {

	public static final String SendBoardCastName = "";

	public static volatile boolean DNSiSEER = true;

	public static byte tokenid0;
	public static byte tokenid1;

	public static byte InPutIndex;
	public static byte OutPutIndex;
	public static int height;
	public static int width;
	public static int UserHeight;
	public static int UserWidth;

	public static boolean AddIng_dev;

	public static boolean deleteSlavePos;

	public static byte SlaveRepeatNum;

	public static byte deleteDev_Pos;

	/**
	 * Stays null until something assigns it, so a read before that gets null.
	 */
	public static String DEV_UDP_IPADDR;

	public static String DevPhoneNum = "";

	/**
	 * Both ports are final, so no code can reassign them at run time.
	 */
	public static final int DEV_UDP_SEND_PORT = 5555;

	public static final int DEV_UDP_PORT = 1985;

	public static int ConChangeindex;

	public static volatile boolean Setall = false;
	public static boolean all_set;

	public static boolean TempLoginServiceOk = false;
	public static volatile boolean ConLoginServiceOk = false;
	public static boolean ConHeartStop = false;

	public static boolean WaterLoginServiceOk = false;
	public static boolean HeartStop = false;
	public static boolean TempReadStatus = false;
	public static volatile boolean ConReadIOStatus = false;
	public static volatile boolean TempReadlightSet = false;
	public static volatile boolean ConReadset = false;
	public static volatile boolean FrameReadSettings;

	public static boolean ReadDevInfo = false;

	public static boolean UpdataList = false;
	public static byte ConnetWork;

	public static int Warring = 0;

	public static boolean addframe = false;

	public final static int DEV_UDP_READ_DELAY = 15;

	public final static int DEV_UDP_SEND_DELAY = 100;

	public static boolean LonginSuccse = false;
	public static volatile boolean isLogin;

	/**
	 * The socket field starts as null and holds whatever socket is stored in it; readers must
	 * allow for null before one is assigned.
	 */
	public static DatagramSocket UDP_Socket;
	public static int socketAddress;

	public static boolean SenddatForNet = true;
	public static int ServerOkCount = 1;

	public static boolean fire_dev = false;
	public static boolean temp_dev = false;
	public static boolean himi_dev = false;
	public static boolean water_dev = false;
	public static volatile int APP;
	public static byte APPStatus = 0x00;

	public static boolean Getstatus = false;

	public static double Temprature = 0;
	public static double Hightemp;
	public static double LowTemp;
	public static boolean SetTemp;

	public static int SetpswtimeOut;

	public static int PswCheckFlag = 0;

	public static int TemplightValue = 0;

	public static int MasterbatterValue = 0;

	public static int SlavebatterValue = 0;

	public static byte OUTPUTCLASS = 0;

	public static byte switchOnoff;

	public static byte switch_state;

	public static volatile byte lamp_state = 0;

	public static long Cdate = 0;


	public static byte Temprature1;

	public static byte Temprature0;

	public static byte Himidity1;

	public static byte Himidity0;

	public static boolean DontDisplay;


	public static boolean switchIng;

	public static volatile boolean UI_Updata = false;

	public static volatile boolean GetUserinfo = false;
	public static boolean ServerOnlineFlag = false;
	public static boolean ControlIng = false;
	public static volatile boolean SmsConReadset = false;
	public static volatile boolean Iscanclerulse = false;
	public static volatile boolean cancle;
	public static byte canclerulse;

	public static volatile boolean AppupdataFlag = false;

	public static volatile boolean AppCheckUserPswFlag = false;

	public static volatile boolean AppADDUserPswFlag = false;

	public static boolean AppADDUserPswFUll = false;
	public static byte AppDELUserPswIndex = 0;

	public static volatile boolean AppDELUserPswFlag = false;

	public static boolean SettingAck = false;
	public static volatile boolean SysSetAck = false;
	public static volatile boolean SMSSysSetAck;
	public static volatile boolean ConTurnonoff = false;

	public static boolean TempSettingAck = false;

	public static volatile boolean TempSysSetAck = false;
	public static volatile boolean TempTimeSetAck = false;

	public static volatile boolean TemplampSetAck = false;
	public static volatile boolean TimeSetAck = false;

	public static volatile boolean lampSetAck = false;
	public static byte lightEnable = 0;
	public static int lightstartime;
	public static int lightstoptime;
	public static long HimidityUp = 0;
	public static long HimidityDw = 0;

	public static byte HimiEnable = 0;

	public static int lightstarmin;
	public static int lightstopmin;

	public static boolean Readdatafail = true;

	public static byte AutoEnable = 0;

	public static long AutoOnTimer = 0;

	public static int UserMode = 0;

	public static int Himiduty;

	public static volatile boolean Del_house = false;
	public static volatile boolean Del_slave = false;

	public static boolean switchall = false;

	/**
	 * ONECON is left at its default of 0, so ONECON through SIXCON run 0 to 5 in step, which
	 * matches the six rows of arrays such as OutputStauts and ContimeEnable. None of these is
	 * final, so any code can change them.
	 */
	public static byte ONECON;
	public static byte TWOCON = 1;
	public static byte THREECON = 2;

	public static byte FOURCON = 3;

	public static byte FIVECON = 4;

	public static byte SIXCON = 5;

	/**
	 * CONENABLE, CONHOUR and CONMIN hold 1, 2 and 3 and are not final either.
	 */
	public static byte CONENABLE = 1;
	public static byte CONHOUR = 2;
	public static byte CONMIN = 3;

	/**
	 * An empty array rather than null, so its length reads 0 and a loop over it does nothing until
	 * a real array is stored.
	 */
	public static byte[] MacAddr = {};

	public static volatile boolean SetPswOK = false;
	public static volatile boolean GetSlaveInfoOK = false;
	public static volatile boolean GetRuleOK = false;
	public static volatile boolean GetHouseInfoOK = false;
	public static volatile boolean GetSlave2houseOK = false;
	public static volatile boolean SetHouseInfoOK = false;
	public static boolean GetRule1OK = false;
	public static volatile boolean SendPaircmd = false;

	public static int systemyear;
	public static int systemmonth;
	public static int systemdate;
	public static int systemhour;
	public static int systemmiuntes;
	public static int systemmill;
	public static int systemweek;

	public static int hour;
	public static int minutes;

	public static volatile boolean TimeOutrunfalg = true;

	public static volatile int TimeOut_cnt = 0;

	public static int backlight;
	public static int perHimiduty = 0;

	public static boolean dev_unknow = false;


	public static byte tempinfo;
	public static byte tempworkhour;
	public static byte tempworkmin;

	public static int[] HidPicPos = new int[24];
	public static double[] TempPicPos = new double[144];

	public static boolean SetRule_ing = false;

	public static boolean SetSlavePos = false;

	public static double HomeTemprature = 0;

	/**
	 * The two input arrays differ in size, 8 against 4, so an index valid for InputStauts can be
	 * out of range for PerInputStauts.
	 */
	public static byte InputStauts[] = new byte[8];
	public static byte PerInputStauts[] = new byte[4];
	/**
	 * OutputSetStatus is 6 rows of 7 bytes and historydata 6 rows of 4 ints; an index outside
	 * these bounds throws ArrayIndexOutOfBoundsException.
	 */
	public static byte OutputSetStatus[][] = new byte[6][7];
	public static int HISTORY_INDEX = 0;
	public static int historydata[][] = new int[6][4];

	public static volatile boolean ReadHISTORY_INDEX = false;

	public static volatile boolean historyStatus = false;

	public static int masteryear;
	public static int masterweek = 0;
	public static int masterhour = 0;
	public static int mastermiuntes = 0;
	public static int mastermill = 0;
	public static int masterdate = 0;
	public static int mastermonth = 0;

	public static volatile boolean flashslaveok = false;

	/**
	 * ContimeEnable, timeHour and timeminute share the 6-by-4 shape, so one [row][slot] pair is in
	 * range for all three.
	 */
	public static byte ContimeEnable[][] = new byte[6][4];

	public static int timeHour[][] = new int[6][4];

	public static int timeminute[][] = new int[6][4];

	public static int crthardware;
	public static int crtsoftware;
	public static byte hardwarebersion = 0x00;
	public static byte softwarebersion;
	public static int Masterindex = 0;
	public static int MasterTimeOut;
	/**
	 * A 2000-byte buffer allocated once when the class loads; its contents stay until overwritten.
	 */
	public static byte[] MasterStatus = new byte[2000];
	public static byte[] userpsw = new byte[0];
	public static boolean hididataRecOk = false;
	public static boolean tempdataRecok = false;
	public static volatile byte himiWarring = 0;
	public static int CrtHousePos = 0;
	public static int CrtSlavePos = 0;

	/**
	 * Slave2House has 32 slots and Housepos 100, each starting at 0.
	 */
	public static int[] Slave2House = new int[32];
	public static int[] Housepos = new int[100];

	/**
	 * Like userpsw, these byte arrays start empty rather than null, so their length is 0 until a
	 * new array replaces them.
	 */
	public static byte userId[] = new byte[0];
	public static byte TempuserId[] = new byte[0];
	public static byte FreamUsername[] = new byte[0];
	public static byte FreamUserPsw[] = new byte[0];
	public static byte ADDFreamUsername[] = new byte[0];
	public static byte ADDFreamUserPsw[] = new byte[0];

	public static String newPassword;

	/**
	 * All 14 name slots are null until filled.
	 */
	public static String switchname[] = new String[14];
	public static byte keyClass[] = new byte[6];
	/**
	 * keyClass has 6 entries and ConkeyClass 6 rows of 8, so a row index in 0..5 fits both.
	 */
	public static int ConkeyClass[][] = new int[6][8];

	/**
	 * The three output-status arrays are each 6 by 2, so one [row][col] pair addresses the same
	 * position in SmsOutputStauts, OutputStauts and PerOutputStauts.
	 */
	public static byte SmsOutputStauts[][] = new byte[6][2];

	public static byte OutputStauts[][] = new byte[6][2];

	public static byte PerOutputStauts[][] = new byte[6][2];

	/**
	 * ArrayList is not synchronized, so threads that add or remove devices while another reads
	 * must coordinate among themselves.
	 */
	public static List<Master> listDev = new ArrayList<>();
	private static List<Master> listDevScan = new ArrayList<>();

	public static int Dev_Num = 0;

	public static int House_Num = 0;

	public static byte Userinfocnt = 0;

	public static boolean updataPic = false;

	public static long himitime = 0;

	public static boolean ReadChartsucce = false;

	public static int SlaveStatue = 0;

	public static volatile boolean ReadSwitchOk = false;
	public static long DetStarttime = 0;
	public static long detTime = 0;
	public static boolean CurrentDevIsOnline = false;
	public static boolean CureentDevOnlineFlag = false;



	public static int[] stoptimerflag = new int[30];

	public static boolean setSingeltimerflag = false;

	public static int[] slaveontiome = new int[300];

	public static int point = 0;

	public static boolean ischange;
	public static boolean con_dev = false;

	public static volatile boolean settempdata = false;
	public static int settemppos = 0;

	public static int output = 0;

	public static volatile boolean setpiddata = false;
	/**
	 * pvalue, ivalue and dvalue each hold 10 ints, so one index in 0..9 fits all three.
	 */
	public static int[] pvalue = new int[10];
	public static int[] ivalue = new int[10];
	public static int[] dvalue = new int[10];

	public static int MASTER = 0;

	public static byte ADDSlaveNum;

	public static boolean pswerror = false;

	public static int starthour;
	public static int startmin;
	public static int endhour = 0;
	public static int endmin = 0;

	public static boolean modefinName = false;
	public static volatile boolean modefineSlaveName = false;
	public static int[] SetfiretempPos1 = new int[24];
	/**
	 * firetempPos and ReadSetfiretempPos are 10 rows of 24, the same row length as SetfiretempPos
	 * and SetfiretempPos1.
	 */
	public static int[][] firetempPos = new int[10][24];
	public static int[] SetfiretempPos = new int[24];

	public static volatile boolean modefineSlaveontimes = false;

	public static int[][] ReadSetfiretempPos = new int[10][24];

	public static volatile boolean keyClassFlag = false;

	public static int warring_flag = 0;

	// Returns the device at the given index only if its id matches
	public static Master getDevById(String s, int i) {
		// A null id returns before listDev is read, so this path never throws, even on an empty
		// list.
		if (s == null) {
			return null;
		}
		// Only slot i is read; the list is not searched. An i below 0 or at least listDev.size()
		// throws IndexOutOfBoundsException: with three devices, i = 3 throws rather than returning
		// null.
		Master master = listDev.get(i);
		// equals is called on the result of getId(0) with s as its argument. If slot 1 holds a
		// device whose getId(0) equals "A1", getDevById("A1", 1) returns it and getDevById("A2",
		// 1) returns null.
		if (master.getId(0).equals(s)) {
			return master;
		}
		return null;
	}
}
