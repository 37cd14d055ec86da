/*
 * Encodes and decodes SMS payloads for a controller with a byte cipher keyed by month, date, hour
 * and minute plus a random byte carried at index 8. SmsEnCode packs the fields, appends an
 * additive checksum, scrambles them with the current time and returns a "start…z" hex string.
 * SmsdeCode calls decode, which tries each minute in a window until both the checksum and the user
 * ID match, leaving the plaintext in the caller's array. SmsdeCode then copies status or schedule
 * fields into the static cfg members and raises a flag. M1–M5 hold the key of the latest attempt
 * and are shared by these methods.
 */
package nj.njiot.protocol;

import android.util.Log;

import java.util.Calendar;
import java.util.Random;

import nj.njiot.cfg;
import nj.njiot.tools.StrTools;

public class SmsDataPro implements IsmsPro {
	final public String TAG = "SMS收到";

	final public String TAG1 = "SMS发送";

	/**
	 * M1–M4 are month (1-based), date, hour and minute of the latest trial key; M5 is the raw byte
	 * taken from index 8.
	 */
	int M1;
	int M2;
	int M3;
	int M4;
	int M5;
	

	public SmsDataPro() {

	}

	/**
	 * Always returns true, so results show only through the cfg fields and flags. dataIn is
	 * decrypted in place by decode and must hold at least 30 bytes for command 1 and 52 for
	 * command 2.
	 */
	public boolean SmsdeCode(byte[] dataIn, int lenth) {
		byte[] dataInt = new byte[lenth];
		System.arraycopy(dataIn, 0, dataInt, 0, lenth);
		Calendar c = Calendar.getInstance();
		M1 = c.get(Calendar.MONTH) + 1;
		M2 = c.get(Calendar.DATE);
		M3 = c.get(Calendar.HOUR_OF_DAY);
		M4 = c.get(Calendar.MINUTE);
		M5 = StrTools.byteToUint(dataIn[8]);
		// A window of 5 gives 11 trials, from now minus 5 minutes to now plus 5.
		int decodeTimes = decode(dataIn, lenth, 5);
		if (decodeTimes == 1) {
			// Index 9 of the plaintext selects the command: 1 is a status upload and 2 is a
			// schedule upload.
			if (StrTools.byteToUint(dataIn[9]) == 1) {
				for (int i = 0; i < 6; i++) {
					// Six outputs take two bytes each from indexes 10–21; eight input bytes follow
					// at 22–29.
					cfg.OutputStauts[i][0] = dataIn[10 + i * 2];
					cfg.OutputStauts[i][1] = dataIn[11 + i * 2];
				}
				cfg.InputStauts[0] = dataIn[22];
				cfg.InputStauts[1] = dataIn[23];
				cfg.InputStauts[2] = dataIn[24];
				cfg.InputStauts[3] = dataIn[25];
				cfg.InputStauts[4] = dataIn[26];
				cfg.InputStauts[5] = dataIn[27];
				cfg.InputStauts[6] = dataIn[28];
				cfg.InputStauts[7] = dataIn[29];
				cfg.SMSSysSetAck = true;
				Log.e(TAG, "控制器状态上传");
			} else if (StrTools.byteToUint(dataIn[9]) == 2) {
				for (int i = 0; i < 6; i++) {
					// Record i spans 7 bytes starting at 10 + 7i. Its first byte packs keyClass in
					// bit 7 and the four enable flags in bits 0–3.
					cfg.keyClass[i] = (byte) ((StrTools
							.byteToUint(dataIn[10 + i * 7]) & 0x80) >> 7);
					cfg.ContimeEnable[i][0] = (byte) (StrTools
							.byteToUint(dataIn[10 + i * 7]) & 0x01);
					cfg.ContimeEnable[i][1] = (byte) ((StrTools
							.byteToUint(dataIn[10 + i * 7]) & 0x02) >> 1);
					cfg.ContimeEnable[i][2] = (byte) ((StrTools
							.byteToUint(dataIn[10 + i * 7]) & 0x04) >> 2);
					cfg.ContimeEnable[i][3] = (byte) ((StrTools
							.byteToUint(dataIn[10 + i * 7]) & 0x08) >> 3);
					cfg.timeHour[i][0] = (byte) (StrTools
							.byteToUint(dataIn[11 + i * 7]) & 0x1f);
					// The minute is split across two bytes: the top 3 bits of one become bits 3–5,
					// and the top 3 of the next become bits 0–2. For example, bytes 0xA3 and 0x60
					// give hour 3 and minute 40 + 3 = 43.
					cfg.timeminute[i][0] = (byte) ((StrTools
							.byteToUint(dataIn[11 + i * 7]) & 0xe0) >> 2 | (StrTools
							.byteToUint(dataIn[12 + i * 7]) & 0xe0) >> 5);
					cfg.timeHour[i][1] = (byte) (StrTools
							.byteToUint(dataIn[12 + i * 7]) & 0x1F);
					cfg.timeminute[i][1] = (byte) ((StrTools
							.byteToUint(dataIn[13 + i * 7]) & 0xE0) >> 2 | (StrTools
							.byteToUint(dataIn[14 + i * 7]) & 0xE0) >> 5);
					cfg.timeHour[i][2] = (byte) (StrTools
							.byteToUint(dataIn[13 + i * 7]) & 0x1F);
					// The last two slots keep whole 6-bit minutes in bytes 5 and 6 of the record.
					cfg.timeminute[i][2] = (byte) (StrTools
							.byteToUint(dataIn[15 + i * 7]) & 0x3F);
					cfg.timeHour[i][3] = (byte) (StrTools
							.byteToUint(dataIn[14 + i * 7]) & 0x1F);
					cfg.timeminute[i][3] = (byte) (StrTools
							.byteToUint(dataIn[16 + i * 7]) & 0x3F);
				}
				cfg.SmsConReadset = true;
				Log.e(TAG, "控制器自动动作设置值上传");
			} else {
				Log.e(TAG, "未知命令");
			}
		} else {
			Log.e("错误", "前后5分钟未能解码");
		}
		return true;
	}

	/**
	 * Returns 1 when a trial key yields both a matching checksum and the user ID, else 0. On
	 * success dataIn holds the plaintext; on failure it holds the last trial's output.
	 */
	public int decode(byte[] dataIn, int lenth, int halfTime) {
		int decodeSuc = 0;
		byte[] dataInt = new byte[lenth];
		System.arraycopy(dataIn, 0, dataInt, 0, lenth);
		Calendar c = Calendar.getInstance();
		M1 = c.get(Calendar.MONTH) + 1;
		M2 = c.get(Calendar.DATE);
		M3 = c.get(Calendar.HOUR_OF_DAY);
		M4 = c.get(Calendar.MINUTE);
		M5 = StrTools.byteToUint(dataIn[8]);
		// try the time key of each minute from halfTime minutes back to halfTime minutes ahead
		for (int i = 0; i < halfTime * 2 + 1; i++) {
			Calendar cr = Calendar.getInstance();
			// For i up to halfTime the key steps back 0..halfTime minutes; larger i steps forward
			// 1..halfTime minutes.
			if (i <= halfTime) {
				cr.add(Calendar.MINUTE, -i);
			} else if (i > halfTime) {
				cr.add(Calendar.MINUTE, i - halfTime);
			}
			M1 = cr.get(Calendar.MONTH) + 1;
			M2 = cr.get(Calendar.DATE);
			M3 = cr.get(Calendar.HOUR_OF_DAY);
			M4 = cr.get(Calendar.MINUTE);
			// Each trial restarts from the untouched copy because the loop below rewrites dataIn
			// in place.
			System.arraycopy(dataInt, 0, dataIn, 0, lenth);
			Log.e(TAG1, "原始数据" + StrTools.bytesToHexString1(dataIn, lenth));
			for (int j = 0; j < lenth; j++) {
				// Reverses SmsEnCode's steps. It XORs the random byte and the minute, swaps
				// nibbles (0xA5 becomes 0x5A), then XORs hour, date and month.
				dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ M5); // 异或
				dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ M4);
				int temp = (dataIn[j] & 0x0f0) >> 4;
				dataIn[j] = (byte) ((StrTools.byteToUint(dataIn[j]) & 0xf) << 4);
				dataIn[j] = (byte) (temp | StrTools.byteToUint(dataIn[j]));
				dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ M3);
				dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ M2);
				dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ M1);
			}
			// Index 8 travels in clear, so it is reset to the key byte. This matches the plaintext
			// when the first encoded field is 8 bytes long.
			dataIn[8] = (byte) M5;
			byte checkout = 0x00;
			// The checksum is the byte sum of all but the last byte, mod 256. For example, 0x80 +
			// 0x90 gives 0x10, which must equal the final byte.
			for (int j = 0; j < lenth - 1; j++) {
				checkout = (byte) (checkout + (byte) (StrTools
						.byteToUint(dataIn[j])));
			}
			checkout = (byte) (checkout & 0xff);
			if (checkout == (byte) StrTools.byteToUint(dataIn[lenth - 1])) {
				String str = StrTools.bytesToHexString1(dataIn, lenth);
				// Also requires the hex of the 8-byte cfg.TempuserId to appear in the plaintext's
				// hex, which rejects a chance checksum match.
				if (str.indexOf(StrTools
						.bytesToHexString1(cfg.TempuserId, 8)) != (-1)) {
					Log.d("成功", "解密后数据" + str);
					Log.d("成功", ",m1=" + M1 + ",m2=" + M2 + ",m3=" + M3 + ",m4="
							+ M4 + ",m5=" + M5);
					decodeSuc = 1;
					break;
				} else {
					Log.e("错误", "设备ID出错"+str);
				}
			} else {
				Log.e("错误", "解密后数据"+StrTools.bytesToHexString1(dataIn, lenth));
				Log.e("错误",",m1=" + M1 + ",m2=" + M2 + ",m3=" + M3 + ",m4="+ 
						M4 + ",m5=" + M5);
			}
		}
		return decodeSuc;
	}

	// Memcell,RandNum,Ctype,MemcellF,Checkout
	public String SmsEnCode(byte[] Memcell, int Ctype, byte[] MemcellF,
			int lenth) {
		// lenth must be at least Memcell.length + MemcellF.length + 3, leaving room for the random
		// byte, Ctype and the checksum.
		byte[] dataIn = new byte[lenth];
		byte X1 = 0;
		for (int j = 0; j < Memcell.length; j++) {
			dataIn[j] = Memcell[j];
		}
		X1 = (byte) (X1 + Memcell.length);
		Random rand = new Random();
		// Only the low byte of the random int is kept. It keys the final XOR and is sent in clear
		// at index 8.
		byte RandNum = (byte) (rand.nextInt(65535) + 1);
		dataIn[X1] = RandNum;
		X1++;
		dataIn[X1] = (byte) Ctype;
		X1++;
		for (int j = 0; j < MemcellF.length; j++) {
			dataIn[X1 + j] = MemcellF[j];
		}
		X1 = (byte) (X1 + MemcellF.length);
		byte checkout = 0x00;
		for (int j = 0; j < X1; j++) {
			checkout = (byte) (checkout + (byte) (StrTools.byteToUint(dataIn[j])));
		}
		checkout = (byte) (checkout & 0xff);
		dataIn[X1] = checkout;
		X1++;
		Log.e(TAG1,"原始数据"+StrTools.bytesToHexString1(dataIn, X1));
		Calendar c = Calendar.getInstance();
		int CM1 = c.get(Calendar.MONTH) + 1;
		int CM2 = c.get(Calendar.DATE);
		int CM3 = c.get(Calendar.HOUR_OF_DAY);
		int CM4 = c.get(Calendar.MINUTE);
		// The current minute alone is the key, so decode searches nearby minutes to accept
		// messages sent a few minutes apart.
		for (int j = 0; j < X1; j++) {
			dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ CM1); // 异或
			dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ CM2);
			dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ CM3);
			int temp = (dataIn[j] & 0xf0) >> 4;
			dataIn[j] = (byte) ((StrTools.byteToUint(dataIn[j]) & 0xf) << 4);
			dataIn[j] = (byte) (temp | StrTools.byteToUint(dataIn[j]));
			dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ CM4);
			dataIn[j] = (byte) (StrTools.byteToUint(dataIn[j]) ^ RandNum);
		}
		dataIn[8] = (byte) RandNum;
		// dataIn转换为两字节
		String R1 = "start" + StrTools.bytesToHexString1(dataIn, X1);
		R1 = R1 + "z";
		Log.e(TAG1, "加密后数据数据" + R1);
		return R1;
	}

}
