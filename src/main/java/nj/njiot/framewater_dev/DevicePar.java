/*
 * Keeps device state for the whole app in public static arrays, most with 300 slots addressed by a
 * slave device index, so every instance and any class reading DevicePar directly see the same
 * values. The instance getters and setters are thin wrappers that index those static arrays, while
 * the ssir pair is static and needs no instance. An index outside an array's size throws
 * ArrayIndexOutOfBoundsException, and nothing here resets the arrays.
 */
package nj.njiot.framewater_dev;

import android.app.Application;

public class DevicePar extends Application {
    /**
     * Unlike the other counters this is an instance field, so each DevicePar object has its own
     * copy.
     */
    public byte TotalDevNum = 0;
    public static byte FrameClassNum;
    public static byte FrameClass_pos = 0;
    public static byte ConRecordCnt = 0;
    public static String[] Slave_name = new String[300];
    public static String[] Slave_backname = new String[300];
    /**
     * Names as raw bytes: 50 rows of 12, fewer rows than the 300-slot string arrays.
     */
    public static byte[][] DevSlave_name = new byte[50][12];
    public static byte[] slaveNamebyte = new byte[12];

    public static byte[] Slave_IsOnline = new byte[300];
    public static int[] Slave_IsOnOff = new int[300];
    public static double[] Slave_BatLev = new double[300];
    public static int[] Slave_ssir = new int[300];
    public static byte[] Slave_error = new byte[300];
    /**
     * Four parallel tables, each giving every slave slot five int rule parameters.
     */
    public static int[][] Slave_rules = new int[300][5];/*规则参数*/
    public static int[][] Slave_rules1 = new int[300][5];/*规则参数*/
    public static int[][] Slave_rules2 = new int[300][5];/*规则参数*/
    public static int[][] Slave_rules3 = new int[300][5];/*规则参数*/
    public static byte[] Slave_class = new byte[300];
    /**
     * Twenty control records, each an 8-byte time and an 11-byte user name, with a matching string
     * per row in CONRecordstr.
     */
    public static byte[][] CONRecordtime = new byte[20][8];
    public static byte[][] CONRecordUsername = new byte[20][11];
    public static String[] CONRecordstr = new String[20];

    public static byte[][] FrameClassName = new byte[100][8];
    public static byte[] Framebyemp = new byte[8];
    public static String Mac_addr;


    public static byte[] SlaveClass = new byte[300];
    public static byte[] Slaveonline = new byte[300];
    /**
     * Only 8 rows of time and user name bytes, while SlaveRecordstr keeps 8 strings for each of
     * 300 slaves.
     */
    public static byte[][] SlaveRecordtime = new byte[8][8];
    public static byte[][] SlaveRecordUsername = new byte[8][11];
    public static String[][] SlaveRecordstr = new String[300][8];
    public static byte SlaveRecordCnt = 0;

    public static String[] usernamedisplay = new String[20];
    public static byte[] Del_slave = new byte[300];
    public static byte[] Del_House = new byte[100];
    public static boolean UpdataDev;
    public static int index;



    /**
     * The index is a signed byte, so only slots 0 to 127 can be reached; a value above 127 wraps
     * negative and throws.
     */
    public byte GetSlave_class(byte index) {
        return DevicePar.Slave_class[index];
    }

    public void SetSlave_class(byte index, byte value) {
        DevicePar.Slave_class[index] = value;
    }


    public String GetMacAddr() {
        return Mac_addr;
    }

    public void SetMacAddr(String name) {
        DevicePar.Mac_addr = name;
    }


    public String GetSlave_name(int index) {
        return DevicePar.Slave_name[index];
    }

    public void SetSlave_name(int index, String name) {
        DevicePar.Slave_name[index] = name;
    }

    public byte GetSlave_IsOnline(int index) {
        return DevicePar.Slave_IsOnline[index];
    }

    public void SetSlave_IsOnline(int index, byte value) {
        DevicePar.Slave_IsOnline[index] = value;
    }

    public int GetSlave_IsOnOff(int index) {
        return DevicePar.Slave_IsOnOff[index];
    }

    public void SetSlave_IsOnOff(int index, int value) {
        DevicePar.Slave_IsOnOff[index] = value;
    }

    public double GetSlave_BatLev(int index) {
        return DevicePar.Slave_BatLev[index];
    }

    public void SetSlave_BatLev(int index, double value) {
        DevicePar.Slave_BatLev[index] = value;
    }

    public byte GetSlave_error(int index) {
        return DevicePar.Slave_error[index];
    }

    public void SetSlave_error(int index, byte value) {
        DevicePar.Slave_error[index] = value;
    }


    /**
     * Static, unlike the neighbouring accessors, so it works without a DevicePar instance.
     */
    public static void setSlave_ssir(int index, int value) {
        DevicePar.Slave_ssir[index] = value;
    }

    public static int getSlave_ssir(int index) {
        return DevicePar.Slave_ssir[index];
    }
}
