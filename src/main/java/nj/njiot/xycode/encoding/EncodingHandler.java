/*
 * Encodes the text into a QR BitMatrix of the requested size and copies it into an ARGB bitmap
 * pixel by pixel: black where a module is set, white elsewhere. A WriterException from the encoder
 * passes on to the caller.
 */
package nj.njiot.xycode.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws a text as a black-and-white QR code of size x size pixels.
 */
public class EncodingHandler {

	public static Bitmap createQRCode(String str, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Row-major index: pixel (x, y) goes to y * size + x, the layout that setPixels
				// reads with stride size.
				pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		return bitmap;
	}
}
