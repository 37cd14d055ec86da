/*
 * Tests adding a device through MainActivity's add icon, with AppHost's relay answering the
 * registrations. serial builds the QR text for a device id. add taps the icon and returns the
 * scanner Intent, and back delivers the scanner's answer and resumes MainActivity. result skips
 * the camera by handing the text straight back, while scan runs the real CaptureActivity on a
 * synthetic camera frame. A good serial leads to a password dialog, answered with enterPassword,
 * and every refusal ends in its own toast, which toast waits for.
 */
package nj.njiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nj.njiot.Dao.DevDao;
import nj.njiot.xycode.CaptureActivity;
import standin.Device;
import standin.RelayServer;

/** Add a device: the scanned serial is checked and turned into the id, registered with the relay and saved. */
@RunWith(RobolectricTestRunner.class)
public class MainAddTest {

	/**
	 * The relay from AppHost is shared, and it is cleared before each test so devices from earlier
	 * tests are gone.
	 */
	RelayServer relay;

	@Before
	public void setUp() throws Exception {
		relay = AppHost.relay();
		relay.clear();
		// These cfg flags are static and outlive a test, so they are reset to keep an earlier
		// refusal from affecting this one.
		cfg.pswerror = cfg.dev_unknow = false;
	}

	/** The QR text of a device id: bytes reversed, their sum, all masked with the last byte. */
	static String serial(String id, int mask) {
		// The ten bytes are the eight id bytes in reverse, then a sum byte, then the mask. For
		// 0102030405060726, b[0] is 0x26, b[7] is 0x01 and the sum is 0x42; with mask 0x11, b[0]
		// becomes 0x37.
		byte[] b = new byte[10];
		int sum = 0;
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) Integer.parseInt(id.substring(14 - 2 * i, 16 - 2 * i), 16);
			sum += b[i];
		}
		// Only the low eight bits of the sum are kept, so an overflowing sum wraps.
		b[8] = (byte) sum;
		for (int i = 0; i < 9; i++) {
			b[i] ^= mask;
		}
		// The last byte is the mask itself and is left unmasked; changing it alone makes the check
		// fail, as eachRefusalHasItsToast does with 5D.
		b[9] = (byte) mask;
		return RelayServer.hexOf(b);
	}

	/** Taps the add icon; MainActivity pauses behind the scanner for a while; returns the scanner's Intent. */
	static Intent add(ActivityController<MainActivity> main) throws Exception {
		main.get().findViewById(R.id.add).performClick();
		// Pausing mimics MainActivity going behind the scanner, and the 300 ms wait lets its pause
		// work run before the started Intent is read.
		main.pause();
		AppHost.waitFor(() -> false, 300);
		return shadowOf(main.get()).getNextStartedActivity();
	}

	/** The scanner's answer reaches MainActivity, which resumes. */
	static void back(ActivityController<MainActivity> main, Intent scanner, int code, Intent result) {
		// The result is delivered before resume, the order Android uses when a started activity
		// returns.
		shadowOf(main.get()).receiveResult(scanner, code, result);
		main.resume();
	}

	static void result(ActivityController<MainActivity> main, int code, String text) throws Exception {
		// Skips the camera: the text goes back under the extra resultString, with the result code
		// the caller gives.
		back(main, add(main), code, new Intent().putExtra("resultString", text));
	}

	/** The camera shows the QR code of the text to the scanner the add icon started. */
	static void scan(ActivityController<MainActivity> main, String text) throws Exception {
		Intent scanner = add(main);
		// Camera permission is granted before CaptureActivity is set up, so that it can open its
		// camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, scanner).setup();
		// The scanner's private camera field is read so the test can feed it a frame.
		Camera camera = ReflectionHelpers.getField(c.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// The buffer is NV21-sized: a full luminance plane followed by half as many chroma bytes,
		// which stay zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// The QR code fills the left height-by-height square of the luminance plane, with
				// dark modules 0 and everything else 255. A 640 by 480 preview, for example, gets
				// a 480-pixel code with 160 white columns beside it.
				frame[y * size.width + x] = (byte) (x < size.height && qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A decoded code makes the scanner finish, and its result is passed on to MainActivity.
		assertTrue(c.get().isFinishing());
		back(main, scanner, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
	}

	static void enterPassword(String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the dialog button posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean toast(String text) throws Exception {
		// Toasts can follow relay replies, so the latest toast is polled for up to 5 s.
		return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void scannedDevicesAreRegisteredSavedAndListed() throws Exception {
		relay.add(new Device("0A0B0C0D0E0F1018", "hum-pass"));
		relay.add(new Device("0102030405060726", "123456"));
		ActivityController<MainActivity> c = AppHost.startMain();
		MainActivity main = c.get();
		scan(c, serial("0A0B0C0D0E0F1018", 0x5C));
		enterPassword("hum-pass");
		// The row can appear after the list grows, so the wait covers both.
		assertTrue(AppHost.waitFor(() -> cfg.listDev.size() == 1 && MainListTest.row(main, 0) != null, 5000));
		assertEquals("智联湿度计", MainListTest.name(main, 0));

		// No password is entered for this device, yet it is stored with 123456, as checked at the
		// end.
		result(c, 99, serial("0102030405060726", 0xA3));
		assertTrue(AppHost.waitFor(() -> cfg.listDev.size() == 2 && MainListTest.row(main, 1) != null, 5000));
		assertEquals("智联湿度计", MainListTest.name(main, 0));
		assertEquals("智联体温计", MainListTest.name(main, 1));
		for (int i = 1; i <= 4; i++) { // each registration has its own ten tries
			// The ids differ only in the byte before 0726, so each one is new and the list grows
			// by one each time.
			String id = "01020304050" + i + "0726";
			relay.add(new Device(id, "123456"));
			result(c, 99, serial(id, 0x11));
			int n = 2 + i;
			assertTrue(AppHost.waitFor(() -> cfg.listDev.size() == n && new DevDao(main).getDevById(id) != null, 5000));
		}
		DevDao dao = new DevDao(main);
		// The saved passwords must be the ones the relay accepted.
		assertEquals("hum-pass", dao.getDevById("0A0B0C0D0E0F1018").getPass(0));
		assertEquals("123456", dao.getDevById("0102030405060726").getPass(0));
	}

	@Test
	public void eachRefusalHasItsToast() throws Exception {
		// Two devices are stored first so that the duplicate check has something to hit.
		AppHost.store("0102030405060726", "体温计", "123456");
		AppHost.store("0102030405060716", "控制器", "123456");
		relay.add(new Device("0A0B0C0D0E0F1018", "hum-pass"));
		ActivityController<MainActivity> main = AppHost.startMain();
		// Result code 0 with no data is a cancelled scan.
		back(main, add(main), 0, null);
		assertTrue(toast("扫描取消"));
		// Ten characters instead of twenty.
		result(main, 99, "0102030405");
		assertTrue(toast("序列号长度错误"));
		// Changing only the last byte, the mask, from 5C to 5D breaks the check.
		result(main, 99, serial("0A0B0C0D0E0F1018", 0x5C).substring(0, 18) + "5D");
		assertTrue(toast("序列号错误"));
		relay.add(new Device("0102030405060726", "123456")); // after a refusal the list polls again
		assertTrue(AppHost.waitFor(() -> MainListTest.shows(main.get(), 0, R.drawable.temperatureonline, R.color.eye), 8000));
		result(main, 99, serial("0A0B0C0D0E0F1018", 0x11));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		relay.add(new Device("0102030405060716", "123456")); // and after 取消 on a password dialog
		assertTrue(AppHost.waitFor(() -> MainListTest.shows(main.get(), 1, R.drawable.cononline, R.color.eye), 8000));
		// This device is already stored.
		result(main, 99, serial("0102030405060726", 0x11));
		assertTrue(toast("请勿重复添加"));
		result(main, 99, serial("0102030405060733", 0x11));
		assertTrue(toast("未知设备"));
		result(main, 99, serial("0A0B0C0D0E0F1029", 0x11));
		enterPassword("abcd");
		assertTrue(toast("密码不能少于5个或者大于32个字符"));
		result(main, 99, serial("0A0B0C0D0E0F1018", 0x11));
		enterPassword("wrong-pass");
		assertTrue(toast("密码错误"));
		result(main, 99, serial("0A0B0C0D0E0F1028", 0x11));
		assertTrue(toast("设备未注册"));
		// A silent relay answers nothing, so the registration times out.
		relay.silent = true;
		result(main, 99, serial("0A0B0C0D0E0F1016", 0x11));
		assertTrue(toast("注册超时"));
		// Only the two devices stored at the start remain after all the refusals.
		assertEquals(2, new DevDao(main.get()).getDevList().size());
		assertNull(new DevDao(main.get()).getDevById("0A0B0C0D0E0F1018"));
	}
}
