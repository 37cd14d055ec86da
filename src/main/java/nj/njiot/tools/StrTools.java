/*
 * Static helpers with no shared state. All the hex output goes through byteToHexString, so every
 * byte always becomes two upper-case digits. The parsers return a fallback value instead of
 * throwing.
 */
package nj.njiot.tools;

/**
 * Conversions between bytes, hex text and numbers used by the protocol and the screens.
 */
public class StrTools {

	public static int byteToUint(byte b) {
		// Reads a byte as unsigned: (byte) 0xF0 gives 240, not -16.
		return b & 0xFF;
	}

	/** Two hex digits make one byte, high nibble first; an odd last digit is dropped. Null or "" gives null. */
	public static byte[] hexStringToBytes(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) ((hexValue(s.charAt(i * 2)) << 4) | hexValue(s.charAt(i * 2 + 1)));
		}
		return b;
	}

	private static int hexValue(char c) {
		int v = Character.digit(c, 16);
		// Non-hex characters count as 0, so "G1" becomes 0x01 instead of failing.
		return v < 0 ? 0 : v;
	}

	/** Upper-case hex of the first len bytes, no separators. */
	public static String bytes2HexString(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		// A len larger than the array is capped at the array's length, and a len of 0 or below
		// gives an empty string.
		for (int i = 0; i < len && i < b.length; i++) {
			sb.append(byteToHexString(b[i]));
		}
		return sb.toString();
	}

	/** Readable hex of the first len bytes, a space between bytes. */
	public static String bytesToHexString(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len && i < b.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(byteToHexString(b[i]));
		}
		return sb.toString();
	}

	/** Plain hex of the first len bytes, no separators. */
	public static String bytesToHexString1(byte[] b, int len) {
		return bytes2HexString(b, len);
	}

	public static String byteToHexString(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	public static int stringToInt(String s) {
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42. Null, empty, non-numeric or
			// out-of-int-range text gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double strToDouble(String s, double def) {
		try {
			// Same rule with a default chosen by the caller, for example strToDouble("x", -1)
			// returns -1.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
