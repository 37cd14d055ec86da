/*
 * Tests the Wi-Fi setup started from MainActivity's search icon. setUpWifi checks that the dialog
 * shows the phone's current network name, enters the password, confirms, and returns the dialog
 * shown next, which is the progress dialog. A Device in setup mode receives the network name, the
 * access point address and the password. With no device listening and the timeout shortened
 * through the esptouch.timeout property, the progress dialog reports the timeout.
 */
package nj.njiot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;

import nj.njiot.esptouch.demo_activity.EsptouchDemoActivity;
import standin.Device;

/** Wi-Fi setup from the search icon: Esptouch gives the device the phone's Wi-Fi, or times out. */
@RunWith(RobolectricTestRunner.class)
public class MainWifiTest {

	static Dialog setUpWifi(MainActivity main, String password) {
		main.findViewById(R.id.search).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NJIOT-LAB", ((TextView) dialog.findViewById(R.id.tvApSssidConnected)).getText().toString());
		((EditText) dialog.findViewById(R.id.edtApPassword)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void deviceTakesTheWifiOrTheSetupTimesOut() throws Exception {
		MainActivity main = AppHost.startMain().get();
		Device dev = new Device("0102030405060718", "123456");
		// The returned socket keeps the device in setup mode until the socket is closed.
		DatagramSocket setupMode = dev.esptouch();
		setUpWifi(main, "lab-pass1");
		assertTrue(AppHost.waitFor(() -> "WIFI配置成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertArrayEquals(new String[]{"NJIOT-LAB", "a4:5e:60:12:34:56", "lab-pass1"}, dev.wifi);
		// Closing it leaves no device to answer the second attempt.
		setupMode.close();

		// Setting the timeout to 1.5 s makes the failure come quickly. The property is cleared
		// afterwards so that later tests use the default.
		System.setProperty("esptouch.timeout", "1500");
		ProgressDialog progress = (ProgressDialog) setUpWifi(main, "lab-pass1");
		// The timeout shows up in the progress dialog's message, not as a toast.
		assertTrue(AppHost.waitFor(() -> "WIFI配置超时!".equals(shadowOf(progress).getMessage().toString()), 5000));
		System.clearProperty("esptouch.timeout");
	}

	@Test
	public void demoScreenShowsTheConnectedWifi() throws Exception {
		AppHost.startMain().get();
		// The demo screen reads the same connected network as MainActivity's dialog.
		EsptouchDemoActivity demo = Robolectric.buildActivity(EsptouchDemoActivity.class).setup().get();
		assertEquals("NJIOT-LAB", ((TextView) demo.findViewById(R.id.tvApSssidConnected)).getText().toString());
	}
}
