/*
 * Opens FrameWater for one WaterSystem registered on the shared relay. cfg.listDev holds a single
 * Master at position 0 matching the Intent extras, and the test waits for the gold title that
 * marks the server login. Time moves by stepping the main looper clock in 10-second steps, which
 * runs the heartbeat and resend timers. relay.silent stops all answers so timeouts can be seen.
 * close() destroys the screen and waits for its threads after every test.
 */
package nj.njiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import nj.njiot.Dao.Master;
import standin.RelayServer;
import standin.WaterSystem;

/**
 * FrameWater, opened with the Intent MainActivity gives a device screen: server login, heartbeat, password change
 * (AF) and the device's QR code, against the water system stand-in behind the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameWaterTest {

	static final String ID = "31A1B2C3D4E5F628", OLD_ID = "WATER-31A1B2";
	/**
	 * ARGB values compared with the title's text colour: gold for logged in, red for server lost.
	 */
	static final int GOLD = 0xFFFFD700, RED = 0xFFFF0000;
	RelayServer relay;
	WaterSystem water;
	ActivityController<FrameWater> controller;
	FrameWater screen;
	TextView title;

	@Before
	public void open() throws Exception {
		relay = AppHost.relay();
		water = relay.add(new WaterSystem(ID, "123456"));
		AppHost.session(ID);
		Master m = new Master();
		m.setId(ID, 0);
		m.setoldId(OLD_ID, 0);
		m.setPass("123456", 0);
		// listDev is static, so it is cleared and refilled so that the pos extra of 0 points at
		// this device.
		cfg.listDev.clear();
		cfg.listDev.add(m);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameWater.class);
		intent.putExtra("devId", ID).putExtra("pos", 0).putExtra("devoldId", OLD_ID).putExtra("password", "123456");
		controller = Robolectric.buildActivity(FrameWater.class, intent).setup();
		screen = controller.get();
		title = screen.findViewById(R.id.master_title);
		assertTrue(AppHost.waitFor(() -> title.getCurrentTextColor() == GOLD, 5000));
	}

	@After
	public void close() throws Exception {
		controller.pause().stop().destroy();
		AppHost.endThreads(FrameWater.class);
	}

	void menu(int item) {
		screen.findViewById(R.id.iv_date).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// No looper idle here, unlike changePassword, which idles after confirming.
		list.performItemClick(null, item, item);
	}

	@Test
	public void logsInToTheServer() {
		assertTrue(cfg.isLogin);
		assertTrue(relay.loggedIn(water));
	}

	@Test
	public void heartbeatKeepsTheLoginAndItsLossShowsTheServerLost() throws Exception {
		// Each 10-second step sends a heartbeat, and its answer brings TimeOut_cnt back to 0
		// within 3 s.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertTrue(AppHost.waitFor(() -> cfg.TimeOut_cnt == 0, 3000));
		}
		assertEquals(GOLD, title.getCurrentTextColor());
		relay.silent = true;
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		// Five unanswered steps turn the title red and drop the server login.
		assertEquals(RED, title.getCurrentTextColor());
		assertTrue(!cfg.ConLoginServiceOk);
		controller.pause().resume(); // the login of this resume fails, the next one's gets its full tries
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		relay.silent = false;
		controller.pause().resume();
		assertTrue(AppHost.waitFor(() -> title.getCurrentTextColor() == GOLD, 5000));
	}

	/** Opens the password dialog, fills it and confirms; returns the dialog. */
	AlertDialog changePassword(String old, String newPassword) {
		// Item 3 of the popup menu is the password change.
		menu(3);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.oldpsw)).setText(old);
		((TextView) d.findViewById(R.id.newpsw)).setText(newPassword);
		((TextView) d.findViewById(R.id.confirmpsw)).setText(newPassword);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void changesThePasswordOnTheServer() throws Exception {
		AlertDialog d = changePassword("654321", "abcdef1");
		TextView warning = d.findViewById(R.id.pswwaar);
		// The old password is checked against the stored one before anything is sent, so the wrong
		// one is rejected at once.
		assertEquals("原密码错误", warning.getText().toString());
		((TextView) d.findViewById(R.id.oldpsw)).setText("123456");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在修改密码...", warning.getText().toString());
		assertTrue(AppHost.waitFor(() -> "abcdef1".equals(water.password) && !cfg.SetPswOK, 3000));
		assertTrue(AppHost.ended(FrameWater.class, "IsMasterOnlineThread")); // it took the ack and stopped the resends
		// After the ack, 50 more seconds must not turn the warning into a failure message.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		assertEquals("正在修改密码...", warning.getText().toString());
	}

	@Test
	public void unansweredPasswordChangeFailsAndKeepsTheOldPassword() throws Exception {
		relay.silent = true;
		// The relay is silent from the start, so the request and its resends go unanswered, and
		// after 50 s the failure text shows.
		TextView warning = changePassword("123456", "abcdef1").findViewById(R.id.pswwaar);
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		assertEquals("修改密码失败", warning.getText().toString());
		assertTrue(AppHost.ended(FrameWater.class, "PasswordThread"));
		relay.answerAgain(); // the last change request, sent while silent, stays unanswered
		controller.pause().resume();
		assertTrue(AppHost.waitFor(() -> title.getCurrentTextColor() == GOLD, 5000));
		// After the failed change, the stored password in listDev is still the old one.
		assertEquals("123456", cfg.listDev.get(0).getPass(0));
	}

	@Test
	public void showsTheDeviceQrCode() throws Exception {
		menu(2);
		// The QR code carries OLD_ID, not the id the screen logs in with.
		assertEquals(OLD_ID, AppHost.qrText(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_image)));
	}
}
