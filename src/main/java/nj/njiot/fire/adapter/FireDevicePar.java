/*
 * Static arrays, shared by the whole app, that hold one heating unit per index, with totaldev
 * counting the filled entries. Every field is static, so all code reads and writes the same single
 * copy, and an instance made by the empty constructor carries nothing of its own. The arrays are
 * sized for ten units.
 */
package nj.njiot.fire.adapter;

/**
 * The heating units' table as the last 0x01/0x02 reply gave it (Dataprotocol fills it, FireMain shows it).
 * Index i is the record's place in the reply; the arrays hold as many units as cfg's per-unit tables.
 */
public class FireDevicePar {

	public static int totaldev = 0;
	public static int[] Slaveindex = new int[10];
	public static int[] CrtTemp = new int[10];
	public static int[] CrtBat = new int[10];
	public static int[] readpvalue = new int[10];
	public static int[] readivalue = new int[10];
	public static int[] readdvalue = new int[10];
	public static int[] hardwareError = new int[10];
	public static int[] Startyear = new int[10];
	public static int[] Startmot = new int[10];
	public static int[] Startdate = new int[10];
	public static int[] Startweek = new int[10];
	public static int[] Starthour = new int[10];
	public static int[] Startmin = new int[10];
	public static int[] Startsec = new int[10];
	public static int[] stopflag = new int[10];
	public static int[] workhour = new int[10];
	public static int[] workminutes = new int[10];

	public FireDevicePar() {
	}
}
