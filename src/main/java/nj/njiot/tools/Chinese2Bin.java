/*
 * Converts between text and bytes by way of UTF-16 code units written as hex. gbEncoding turns
 * each char into four hex digits and passes the joined string to StrTools.hexStringToBytes.
 * decodeUnicode turns the bytes back into hex through StrTools, groups the digits with addSpace
 * and parses each group back into one char.
 */
package nj.njiot.tools;

public class Chinese2Bin {
    /**
     * 中文转Unicode编码
     */
    public static byte[] gbEncoding(final String gbString) {
        char[] utfBytes = gbString.toCharArray();
        String unicodeBytes = "";
        for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
            String hexB = Integer.toHexString(utfBytes[byteIndex]);   //转换为16进制整型字符串
            // 每个字符补足4位16进制
            while (hexB.length() < 4) {
                hexB = "0" + hexB;
            }
            unicodeBytes = unicodeBytes + hexB;
        }
        byte[] strsend = StrTools.hexStringToBytes(unicodeBytes);
        System.out.println("unicodeBytes is: " + unicodeBytes);
        return strsend;
    }

    /***
     * Unicode转中文
     */
    public static String decodeUnicode(byte[] strSource) {
        String string = StrTools.bytes2HexString(strSource, strSource.length);
        String hex = addSpace(string);
        StringBuffer sb = new StringBuffer();

        for (int i = 0, pos = 0; i > -1; i = pos) {
            i += 2;
            pos = hex.indexOf("\\u", i);
            String str = "";
            if (pos == -1) {
                str = hex.substring(i, hex.length());
            } else {
                str = hex.substring(i, pos);
            }
            char ch = (char) Integer.parseInt(str, 16);
            sb.append(new Character(ch).toString());
        }
        return sb.toString();
    }

    private static String addSpace(String data) {
        if (data == null) {
            return "";
        }
        char[] charString = data.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < charString.length; ++i) {
            if (i % 4 == 0) {
                builder.append("\\u");
            }
            builder.append(charString[i]);
        }
        return builder.toString().trim();

    }
}
