/*
 * Drives the controller screen conMain under Robolectric, against a Controller that answers
 * through the shared RelayServer. Each test builds a Controller with a known id, admin login,
 * password and SMS number. It opens the screen with the Intent MainActivity gives for a tap on
 * that controller's row, waits for the gold title that marks the server login, and usually logs in
 * as admin. Actions go through real views, the popup menu and AlertDialogs. Results are checked on
 * screen and on the Controller's fields (outputs, inputs, timers, visitors, keyLinks, password).
 * In SMS mode, the last text from the shadow SmsManager is handed to the Controller, which replies
 * by SMS. Static cfg fields are reset around each test, and every open needs a close so the
 * screen's threads end before the next screen starts.
 */
package nj.njiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.SwitchPreference;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import nj.njiot.db.ContolrDev;
import nj.njiot.db.ControlDbFun;
import standin.Controller;
import standin.RelayServer;

/** The controller screen (conMain) against the controller stand-in behind the relay. */
@RunWith(RobolectricTestRunner.class)
public class ConMainTest {

	/**
	 * ADMIN with the password 12345678 is the login admin() uses, and PHONE is the only number
	 * deliverSms accepts as the SMS destination.
	 */
	static final String ID = "0A0B0C0D0E0F1016", ADMIN = "13900000001", PHONE = "13912345678";
	/**
	 * Rebuilt in setUp; statusShowsOutputsInputsAndRecords swaps it for a second controller part
	 * way through.
	 */
	Controller dev;
	/**
	 * Both are reassigned by every start(), so after a close() and a reopen they refer to the new
	 * screen.
	 */
	ActivityController<conMain> ac;
	conMain screen;

	@Before
	public void setUp() throws Exception {
		// The relay is shared by all tests through AppHost, so it is cleared before this test's
		// Controller is built.
		RelayServer relay = AppHost.relay();
		relay.clear();
		dev = new Controller(ID, "123456", ADMIN, "12345678", PHONE);
		// Static fields outlive a test in the same process, so the SMS number is reset here; only
		// tests that call storePhone() have one at start.
		cfg.DevPhoneNum = null;
		// Granted up front so the screen can send SMS; settingsBySms denies it for one send and
		// then grants it again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.SEND_SMS);
	}

	@After
	public void tearDown() throws Exception {
		close();
		java.util.Arrays.fill(cfg.MasterStatus, (byte) 0); // the rows' online marks are the next start's to set
	}

	/** Closes the screen and lets its threads end before a next screen clears their stop flag. */
	void close() throws InterruptedException {
		// ac is null when start() never ran, and already destroyed when nothing reopened the
		// screen after an earlier close(); in both cases there is nothing to take down.
		if (ac != null && !ac.get().isDestroyed()) {
			// Takes the screen through destroy first, then endThreads waits on the threads it
			// started.
			ac.pause().stop().destroy();
			AppHost.endThreads(conMain.class);
		}
	}

	/** Taps the controller's row in MainActivity and opens the screen it starts; waits for the server login. */
	void open() throws Exception {
		start();
		serverLogin();
	}

	/** Taps the controller's row in MainActivity and opens the screen it starts. */
	void start() throws Exception {
		Intent tap = AppHost.openFromMain(dev, "控制器");
		assertTrue(AppHost.waitFor(() -> !cfg.DNSiSEER, 5000)); // MainActivity's start re-resolves the relay's name
		// setup() drives create, start and resume before the test reads any view.
		ac = Robolectric.buildActivity(conMain.class, tap).setup();
		screen = ac.get();
	}

	/** Waits for the title to show the server login. */
	void serverLogin() throws Exception {
		TextView title = (TextView) screen.findViewById(R.id.master_title);
		// Gold is the colour that marks a server login; loginChecksTheUserOnTheDevice waits for
		// red as the sign it was lost.
		assertTrue(AppHost.waitFor(() -> title.getCurrentTextColor() == screen.getResources().getColor(R.color.gold), 5000));
	}

	/** Types the user and password into the login dialog and submits. */
	Dialog login(String user, String psw) {
		// The screen keeps the login dialog in a field, so it is reached without searching the
		// shadow dialogs.
		Dialog d = screen.PswUsenameDialog;
		((EditText) d.findViewById(R.id.checkUser)).setText(user);
		((EditText) d.findViewById(R.id.Checkpsw)).setText(psw);
		// The check is answered by the device over the relay, so callers wait for the result
		// instead of asserting at once.
		d.findViewById(R.id.checksubit).performClick();
		return d;
	}

	/**
	 * Logs in with the admin number and password, then waits until the user-mode label shows the
	 * admin text.
	 */
	void admin() throws Exception {
		login(ADMIN, "12345678");
		assertTrue(AppHost.waitFor(() -> "管理员".equals(((TextView) screen.findViewById(R.id.Usemode)).getText().toString()), 5000));
	}

	/** Opens the menu (iv_date) and picks item i. */
	void menu(int i) {
		screen.findViewById(R.id.iv_date).performClick();
		// The menu is a PopupWindow whose content is a ListView; tests use 0 settings, 1 SMS
		// number, 2 QR code, 3 password, 4 add visitor, 5 visitor list, 6 key link, 7
		// instructions.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(null, i, i);
		// Runs what the item click posted to the main looper, so the dialog or Intent it creates
		// exists before the test looks for it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Presses the dialog's OK button (its listener runs from the main looper). */
	void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Only the latest toast is compared, so a waitFor on it passes once the expected text is the
	 * most recent toast.
	 */
	boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the resource id the drawable was built from, so icon states compare directly with
	 * R.drawable constants.
	 */
	int image(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The phone's part: the text the app sent goes to the device stand-in, which answers by SMS. */
	void deliverSms() {
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Fails if the screen sent to any number other than the device's stored one.
		assertEquals(PHONE, sent.getDestinationAddress());
		dev.sms(RuntimeEnvironment.getApplication(), sent.getText());
	}

	/** The stored row of output/input i (13 also holds the SMS number). */
	ContolrDev row(int i) {
		// ConDevquery fills the row in place, keyed by the id with the index appended (ID + 13 for
		// the SMS number).
		ContolrDev row = new ContolrDev();
		row.ContolrDevId = ID + i;
		new ControlDbFun(RuntimeEnvironment.getApplication()).ConDevquery(row);
		return row;
	}

	void storePhone() {
		ContolrDev row = row(13);
		row.Contolrphonenum = PHONE;
		// A name still null after the query is taken as no stored row, so the row is inserted;
		// otherwise the existing row is updated.
		if (row.ContolrDevname != null) {
			new ControlDbFun(RuntimeEnvironment.getApplication()).ConDevupdate(row);
		} else {
			new ControlDbFun(RuntimeEnvironment.getApplication()).ConDevinsert(row);
		}
	}

	@Test
	public void loginChecksTheUserOnTheDevice() throws Exception {
		open();
		// A wrong password first keeps the dialog open with the failure warning; admin() then logs
		// in through the same dialog.
		Dialog d = login(ADMIN, "87654321");
		TextView warn = (TextView) d.findViewById(R.id.regpswwaar);
		assertTrue(AppHost.waitFor(() -> warn.getText().toString().startsWith("密码验证失败"), 5000));
		admin();
		assertTrue(!d.isShowing());
		// From here the relay answers nothing, heartbeats included.
		AppHost.relay().silent = true;
		// Five 10-second steps of the main looper clock run the heartbeats with no answer; the
		// title then turns red and the heartbeat callback is removed.
		for (int i = 0; i < 5; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		}
		assertTrue(AppHost.waitFor(() -> ((TextView) screen.findViewById(R.id.master_title)).getCurrentTextColor()
				== screen.getResources().getColor(R.color.red), 2000));
		assertTrue(!screen.handler.hasCallbacks(screen.SendheartThread)); // the heartbeat stops
	}

	@Test
	public void statusShowsOutputsInputsAndRecords() throws Exception {
		// Three records are stored before open(), and the list must show all three after the admin
		// login.
		for (int i = 0; i < 3; i++) {
			dev.record(0, 1, i, "");
		}
		open();
		admin();
		assertTrue(AppHost.waitFor(() -> ((ListView) screen.findViewById(R.id.recordlist)).getCount() == 3, 5000));
		close();
		dev = new Controller("0A0B0C0D0E0F2016", "123456", ADMIN, "12345678", PHONE); // a second controller: only its own record
		// outputs[n] drives button n+1: [0] set alone gives conon on sw1, [0] and [1] together
		// give unconon on sw2, and nothing set gives conoff on sw3. Inputs count from 0 too, so
		// inputs[2] lights ip3.
		dev.outputs[0][0] = 1;
		dev.outputs[1][0] = 1;
		dev.outputs[1][1] = 1;
		dev.inputs[2] = 1;
		dev.record(1, 2, 1, "");
		open();
		admin();
		ListView list = (ListView) screen.findViewById(R.id.recordlist);
		assertTrue(AppHost.waitFor(() -> list.getCount() == 1, 5000));
		// The record's third argument shows as the output number in the text. This is also why a
		// tap on sw4 in the next test is recorded with output 3.
		assertTrue(((String) list.getItemAtPosition(0)).endsWith("定时器开启输出1按键"));
		assertTrue(AppHost.waitFor(() -> image(R.id.sw1) == R.drawable.conon, 3000));
		assertEquals(R.drawable.unconon, image(R.id.sw2));
		assertEquals(R.drawable.conoff, image(R.id.sw3));
		assertEquals(R.drawable.inputon, image(R.id.ip3));
		// ip1 stays off because only inputs[2] was set.
		assertEquals(R.drawable.inputoff, image(R.id.ip1));
	}

	@Test
	public void switchingAnOutputSwitchesTheDevice() throws Exception {
		open();
		admin();
		Thread.sleep(100); // as a user does, tap once the first status read is over (both share cfg.APP)
		assertTrue(AppHost.waitFor(() -> !screen.ReadIOWait, 10000));
		// sw4 drives outputs[3], since views count from 1 and the Controller's arrays from 0.
		screen.findViewById(R.id.sw4).performClick();
		assertTrue(AppHost.waitFor(() -> dev.outputs[3][0] == 1, 5000));
		ListView list = (ListView) screen.findViewById(R.id.recordlist);
		assertTrue(AppHost.waitFor(() -> list.getCount() == 1 && ((String) list.getItemAtPosition(0)).endsWith("(用户:" + ADMIN + ")触发输出3按键"), 5000));
		assertEquals(R.drawable.conon, image(R.id.sw4));
	}

	@Test
	public void renamingStoresTheName() throws Exception {
		open();
		// A long press on an input's label opens the rename dialog, and no admin login is needed
		// for it.
		screen.findViewById(R.id.iptx2).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.username)).setText("门磁");
		ok(d);
		assertEquals("门磁", ((TextView) screen.findViewById(R.id.iptx2)).getText().toString());
		// The name for iptx2 is stored in the row keyed ID + 7 and read back from the database.
		assertEquals("门磁", row(7).ContolrDevname);
	}

	@Test
	public void smsModeSendsTickedOutputsAndShowsTheStatusSms() throws Exception {
		open();
		// With no stored SMS number, the switch to SMS is refused with a toast and SenddatForNet
		// stays true, keeping network mode.
		screen.findViewById(R.id.smscontorl).performClick();
		assertTrue(toast("设备短信号码未设置"));
		assertTrue(cfg.SenddatForNet);
		// The number is read when the screen starts, so the screen is closed, row 13 written, and
		// the screen opened again.
		close();
		storePhone();
		open();
		screen.findViewById(R.id.smscontorl).performClick();
		View send = screen.findViewById(R.id.sendsms);
		assertEquals(View.VISIBLE, send.getVisibility());
		// Set on the Controller after open(), so only its status SMS reply can bring them onto the
		// screen.
		dev.outputs[1][1] = 1;
		dev.inputs[4] = 1;
		// Ticking cb2 and tapping sw2 selects output 2 for the SMS; after delivery the Controller
		// has outputs[1][0] set.
		screen.findViewById(R.id.cb2).performClick();
		screen.findViewById(R.id.sw2).performClick();
		send.performClick();
		deliverSms();
		assertEquals(1, dev.outputs[1][0]);
		// ip5 lights from inputs[4], carried in the Controller's reply SMS.
		assertTrue(AppHost.waitFor(() -> image(R.id.ip5) == R.drawable.inputon, 3000));
		assertEquals(R.drawable.unconon, image(R.id.sw2));
		// Going back to network mode hides the send button and makes the server login again.
		screen.findViewById(R.id.wificontorl).performClick();
		assertEquals(View.GONE, send.getVisibility());
		assertTrue(AppHost.waitFor(() -> cfg.ConLoginServiceOk, 5000));
	}

	@Test
	public void settingsShowTheDeviceTimersAndSendThem() throws Exception {
		// timers[0] holds output 1's flag bits and [1],[2] its first time, which the summary shows
		// as 8:30. Enabling timer1_2 sets bit 1 (0x81 | 0x02 = 0x83), and its 21:45 lands in
		// [3],[4].
		dev.timers[0] = (byte) 0x81;
		dev.timers[1] = 8;
		dev.timers[2] = 30;
		open();
		admin();
		conmenudisplay set = openSettings();
		assertEquals("开关控制  T0-8:30开启", set.findPreference("output1").getSummary().toString());
		((SwitchPreference) set.findPreference("timer1_2")).setChecked(true);
		pickTime(set, "stimer1_2", 21, 45);
		assertEquals("21点45分", set.findPreference("stimer1_2").getSummary().toString());
		// button2 sends the settings to the device; the screen finishes after the success toast.
		set.findViewById(R.id.button2).performClick();
		assertTrue(AppHost.waitFor(() -> toast("更新成功"), 6000));
		assertTrue(set.isFinishing());
		assertEquals((byte) 0x83, dev.timers[0]);
		assertEquals(21, dev.timers[3]);
		assertEquals(45, dev.timers[4]);
	}

	@Test
	public void settingsWithoutAnswerTimeOut() throws Exception {
		open();
		admin();
		conmenudisplay set = openSettings();
		// Silent before the send, so the settings get no answer and the screen reports a timeout
		// within 9 s.
		AppHost.relay().silent = true;
		set.findViewById(R.id.button2).performClick();
		assertTrue(AppHost.waitFor(() -> toast("数据超时"), 9000));
		assertTrue(set.isFinishing());
	}

	@Test
	public void settingsBySms() throws Exception {
		// Output 2's block starts at index 9, with flags in [9] and the first time, 7:59, in
		// [10],[11]. The picked 6:05 must replace that time.
		dev.timers[9] = 0x01;
		dev.timers[10] = 7;
		dev.timers[11] = 59;
		storePhone();
		open();
		admin();
		screen.findViewById(R.id.smscontorl).performClick();
		// In SMS mode, menu(0) sends the read request by SMS. Once the reply is delivered the
		// settings screen is started, so openSettings does not tap the menu again.
		menu(0);
		deliverSms();
		conmenudisplay set = openSettings();
		assertEquals("触发控制  T0-7:59触发", set.findPreference("output2").getSummary().toString());
		pickTime(set, "stimer2_1", 6, 5);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.SEND_SMS);
		// Cleared so that the null check below reflects only this send.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		set.findViewById(R.id.button2).performClick(); // no SMS before the permission is granted
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.SEND_SMS);
		set.findViewById(R.id.button2).performClick();
		deliverSms();
		assertTrue(AppHost.waitFor(() -> toast("更新成功"), 4000));
		assertEquals(6, dev.timers[10]);
		assertEquals(5, dev.timers[11]);
	}

	/**
	 * In network mode this taps menu item 0 itself; in SMS mode the caller already has. It waits
	 * up to 6 s for the started Intent, checks that it names conmenudisplay, and builds that
	 * activity from it, because Robolectric does not start it by itself.
	 */
	conmenudisplay openSettings() throws Exception {
		if (cfg.SenddatForNet) {
			menu(0);
		}
		assertTrue(AppHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 6000));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(conmenudisplay.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(conmenudisplay.class, next).setup().get();
	}

	/**
	 * Clicks the preference as its list would, which opens a TimePickerDialog; the time is set on
	 * the picker and confirmed with OK so the preference's value and summary update.
	 */
	void pickTime(conmenudisplay set, String key, int hour, int minute) {
		set.onPreferenceTreeClick(set.getPreferenceScreen(), set.findPreference(key));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		ok(picker);
	}

	@Test
	public void phoneNumberIsStoredAndUsedForSms() throws Exception {
		open();
		admin();
		// A long press on tx1 renames output 1; the name must survive the restart below.
		screen.findViewById(R.id.tx1).performLongClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.username)).setText("水泵");
		ok(name);
		// The SMS number dialog's view is the EditText itself, hence getView() rather than
		// findViewById.
		menu(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(PHONE);
		ok(d);
		close();
		open(); // the next start reads the saved number
		assertEquals("水泵", ((TextView) screen.findViewById(R.id.tx1)).getText().toString());
		screen.findViewById(R.id.smscontorl).performClick();
		// Sending must reach PHONE, which deliverSms asserts, so the number saved before the
		// restart is the one used.
		screen.findViewById(R.id.cb1).performClick();
		screen.findViewById(R.id.sendsms).performClick();
		deliverSms();
	}

	@Test
	public void qrCodeShowsTheScannedText() throws Exception {
		open();
		admin();
		menu(2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// On this screen the QR code carries the controller id itself.
		assertEquals(ID, AppHost.qrText((ImageView) d.findViewById(R.id.iv_qr_image)));
	}

	@Test
	public void adminPasswordChangeIsConfirmedAndLogsInAgain() throws Exception {
		open();
		admin();
		menu(3);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.oldpsw)).setText("12345678");
		((EditText) d.findViewById(R.id.newpsw)).setText("abcdefgh");
		((EditText) d.findViewById(R.id.confirmpsw)).setText("abcdefgx");
		// The confirmation differs from the new password, so the dialog stays open with the
		// mismatch warning.
		ok(d);
		assertEquals("两次输入的密码不一样", ((TextView) d.findViewById(R.id.pswwaar)).getText().toString());
		((EditText) d.findViewById(R.id.confirmpsw)).setText("abcdefgh");
		ok(d);
		assertTrue(AppHost.waitFor(() -> "修改密码成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 5000));
		// After the success title, the Controller already holds the new password.
		assertEquals("abcdefgh", dev.password);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) again.findViewById(R.id.regpsw)).setText("abcdefgh");
		// Reset so the wait below sees the login made with the new password, not the earlier one.
		cfg.isLogin = false;
		ok(again);
		assertTrue(AppHost.waitFor(() -> cfg.isLogin, 5000));

		close(); // opened again, the screen logs in with its first password and is refused
		// start() without serverLogin, because this login is refused; the wait is for a
		// wrong-password prompt that is a different dialog from the earlier one.
		start();
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != again
				&& "密码错误".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 5000));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.regpsw)).setText("abcdefgh");
		ok(prompt);
		serverLogin();
		admin();
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("12345678"))); // the stored password is not logged
	}

	@Test
	public void visitorIsAddedUntilTheDeviceIsFull() throws Exception {
		// Room for one visitor, so the second add in the loop is refused.
		dev.maxVisitors = 1;
		open();
		admin();
		// Each pass opens the add dialog from the menu again; the screen keeps it in
		// ADDPswUsenameDialog.
		for (String phone : new String[]{"13800138000", "13800138001"}) {
			menu(4);
			Dialog d = screen.ADDPswUsenameDialog;
			((EditText) d.findViewById(R.id.checkUser)).setText(phone);
			((EditText) d.findViewById(R.id.Checkpsw)).setText("654321");
			d.findViewById(R.id.checksubit).performClick();
		}
		TextView warn = (TextView) screen.ADDPswUsenameDialog.findViewById(R.id.regpswwaar);
		assertTrue(AppHost.waitFor(() -> warn.getText().toString().startsWith("用户已满"), 6000));
		assertEquals(1, dev.visitors.size());
		assertEquals("13800138000", dev.visitors.get(0)[0]);
	}

	@Test
	public void visitorsAreListedAndTheChosenOneDeleted() throws Exception {
		// Insertion order sets the list order, so position 1 is the second number.
		dev.visitors.add(new String[]{"13800138000", "111111"});
		dev.visitors.add(new String[]{"13800138001", "222222"});
		open();
		admin();
		menu(5);
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 5000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800138001", d.getListView().getItemAtPosition(1));
		// Choosing position 1 and pressing OK deletes 13800138001, leaving only the first visitor.
		d.getListView().performItemClick(null, 1, 1);
		ok(d);
		assertTrue(AppHost.waitFor(() -> toast("删除成功"), 5000));
		assertEquals(1, dev.visitors.size());
		assertEquals("13800138000", dev.visitors.get(0)[0]);
	}

	@Test
	public void keyLinkIsSent() throws Exception {
		open();
		admin();
		menu(6);
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) d.findViewById(R.id.keyclass1)).setSelection(2);
		((Spinner) d.findViewById(R.id.keyclass2)).setSelection(6);
		((Spinner) d.findViewById(R.id.keyclass3)).setSelection(0);
		((EditText) d.findViewById(R.id.time1)).setText("300");
		((EditText) d.findViewById(R.id.time2)).setText("5");
		// Lets the spinners' selection callbacks, which Android posts to the looper, run before
		// the submit reads them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		d.findViewById(R.id.keysubit).performClick();
		assertTrue(AppHost.waitFor(() -> toast("设置成功"), 5000));
		assertEquals(2, dev.keyLinks[0]);
		assertEquals(6, dev.keyLinks[1]);
		assertEquals(0, dev.keyLinks[2]);
		// Time 300 is stored as two bytes, 1 then 44 (1 × 256 + 44 = 300); time 5 appears in
		// keyLinks[6].
		assertEquals(1, dev.keyLinks[3]);
		assertEquals(44, dev.keyLinks[4]);
		assertEquals(5, dev.keyLinks[6]);
		assertEquals(1, dev.keyLinks[7]);
	}

	@Test
	public void instructionsShowTheControllerImages() throws Exception {
		// Cleared so the host's list holds only the requests made by this test.
		AppHost.imageHost().requested.clear();
		open();
		admin();
		menu(7);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(getconimg.class.getName(), next.getComponent().getClassName());
		ImageViewerTest.assertShowsFirstImage(Robolectric.buildActivity(getconimg.class, next).setup().get(), "/conimg/picinfo.txt", "/conimg/con1.png");
	}

	@Test
	public void backDisconnectsAndCloses() throws Exception {
		open();
		assertTrue(AppHost.relay().loggedIn(dev));
		// tv_date finishes the screen and logs the controller out of the relay.
		screen.findViewById(R.id.tv_date).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(AppHost.waitFor(() -> !AppHost.relay().loggedIn(dev), 3000));
	}
}
