/*
 * Reads an input stream to its end into memory and returns the bytes decoded as a String with the
 * platform default charset, closing both streams afterwards.
 */
package nj.njiot.AutoUpdata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	public static String toStream(InputStream in) throws IOException {
		ByteArrayOutputStream bo = null;
		bo = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = 0;
		while ((len = in.read(b)) != -1) {
			bo.write(b, 0, len);
		}
		in.close();
		bo.close();
		return bo.toString();
	}
	

}
