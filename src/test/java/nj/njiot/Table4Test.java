/*
 * Tests the Table4 screen for a humidity and watering unit. It is opened with the Intent that
 * AppHost.openFromMain builds for a HumidityUnit the relay serves. setUp clears cfg's static flags
 * and starts the screen, and tearDown destroys it and lets the relay answer again. loggedIn waits
 * for the login toast, and ready also waits for cfg.ReadChartsucce. menu opens the popup from the
 * date icon: item 0 leads to settings, 1 to the password change, 2 to the QR code and 3 to the
 * instructions. advance moves the main looper's fake clock, so timeouts need no real waiting.
 */
package nj.njiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import nj.njiot.Dao.DevDao;
import standin.HumidityUnit;
import standin.RelayServer;

/** The humidity / watering unit's jobs (issue 7), each from the Intent MainActivity builds for an online 0x18 device. */
@RunWith(RobolectricTestRunner.class)
public class Table4Test {

	/**
	 * The id ends in 0x18, the device type this screen is opened for.
	 */
	static final String ID = "A1B2C3D4E5F60018", NAME = "花园湿度";
	RelayServer relay;
	HumidityUnit unit;
	ActivityController<Table4> screen;
	Table4 table;

	@Before
	public void setUp() throws Exception {
		relay = AppHost.relay();
		relay.clear();
		unit = new HumidityUnit(ID, "pass123");
		// These flags are static and survive earlier tests, and a leftover true would let the
		// waits pass early.
		cfg.pswerror = cfg.SetPswOK = cfg.ReadChartsucce = cfg.ControlIng = false;
		screen = Robolectric.buildActivity(Table4.class, AppHost.openFromMain(unit, NAME)).setup();
		table = screen.get();
	}

	@After
	public void tearDown() {
		screen.pause().stop().destroy();
		// The relay is shared, so a test that silenced it must not leave it silent.
		relay.silent = false;
	}

	boolean toastSays(String text) {
		// showedToast looks at every toast since the last reset, not just the latest one.
		return ShadowToast.showedToast(text);
	}

	void loggedIn() throws Exception {
		assertTrue(AppHost.waitFor(() -> toastSays(NAME + "登录成功"), 20000));
	}

	/** Logged in, settings and chart read: the screen no longer sends on its own. */
	void ready() throws Exception {
		loggedIn();
		assertTrue(AppHost.waitFor(() -> cfg.ReadChartsucce, 10000));
	}

	void menu(int item) {
		table.findViewById(R.id.iv_date).performClick();
		// The popup's content is its ListView, and the click goes straight to the item.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void opensLogsInReadsSettingsAndChartAndFollowsTheLiveStatus() throws Exception {
		unit.humidity = 42;
		// (hour + 23) % 24 is the hour before now, so at 0 h it is slot 23. The chart's last entry
		// is the live humidity, and the entry before it is this slot.
		unit.hours[(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 23) % 24] = 55;
		unit.settings[5] = 25;
		unit.settings[6] = 80;
		unit.warning = 1;
		loggedIn();
		LineChart chart = table.findViewById(R.id.chart);
		assertTrue(AppHost.waitFor(() -> chart.getData() != null, 10000));
		LineDataSet set = (LineDataSet) chart.getData().getDataSetByIndex(0);
		assertEquals(24, set.getEntryCount());
		assertEquals(55f, set.getEntryForIndex(22).getY(), 0);
		assertEquals(42f, set.getEntryForIndex(23).getY(), 0);
		List<LimitLine> limits = chart.getAxisLeft().getLimitLines();
		// The two limit lines come from settings[5] and settings[6].
		assertEquals(25f, limits.get(0).getLimit(), 0);
		assertEquals(80f, limits.get(1).getLimit(), 0);
		MyView level = table.findViewById(R.id.mv);
		// The level is three times the humidity: 42 gives 126, then 61 gives 183, and 77 gives 231
		// in the password test.
		assertEquals(126, level.level);
		TextView title = table.findViewById(R.id.master_title);
		assertEquals(NAME, title.getText().toString());
		assertEquals(Color.WHITE, title.getCurrentTextColor());

		unit.humidity = 61;
		assertTrue(AppHost.waitFor(() -> level.level == 183, 8000));
		TextView warning = table.findViewById(R.id.warrinfo);
		// warning = 1 makes the warning text visible, and tapping it toasts and hides it.
		assertEquals(View.VISIBLE, warning.getVisibility());
		warning.performClick();
		assertTrue(toastSays("湿度无变化，请检查抽水系统"));
		assertEquals(View.GONE, warning.getVisibility());

		unit.online = 0;
		// After ten seconds of fake time the offline unit turns the title red.
		advance(10);
		assertTrue(AppHost.waitFor(() -> title.getCurrentTextColor() == Color.RED, 8000));
	}

	@Test
	public void unreadSettingsFailOnceThenControlSettingsReadThemAgain() throws Exception {
		relay.clear();
		// The plain Device lets the login succeed while the settings read fails, as the toast
		// below shows.
		relay.add(new standin.Device(ID, "pass123"));
		loggedIn();
		// Twelve one-second steps of fake time reach the failure toast.
		for (int i = 0; i < 12; i++) {
			advance(1);
		}
		assertTrue(toastSays("读取设置状态失败"));
		ShadowToast.reset();
		// Another 30 s pass with no new toast, so the failure is reported only once.
		for (int i = 0; i < 30; i++) {
			advance(1);
		}
		assertFalse(toastSays("读取设置状态失败"));

		// With the HumidityUnit serving the id, opening settings reads them again behind a
		// progress dialog, which closes when menudisplay starts.
		relay.add(unit);
		menu(0);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(AppHost.waitFor(() -> shadowOf(table).peekNextStartedActivity() != null, 10000));
		assertFalse(loading.isShowing());
	}

	@Test
	public void outputSwitchIsSentAndTheIconFollows() throws Exception {
		ready();
		ImageView lamp = table.findViewById(R.id.lampSwitch);
		lamp.performClick();
		// The icon changes on the click itself, before the unit acknowledges it.
		assertEquals(R.drawable.on, shadowOf(lamp.getDrawable()).getCreatedFromResId());
		assertTrue(AppHost.waitFor(() -> unit.output == 1 && cfg.lampSetAck, 8000));
		lamp.performClick();
		assertTrue(AppHost.waitFor(() -> unit.output == 0 && cfg.lampSetAck, 8000));
		assertEquals(R.drawable.off, shadowOf(lamp.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void wateringSettingsAreEditedAndSent() throws Exception {
		ready();
		menu(0);
		Intent next = shadowOf(table).getNextStartedActivity();
		assertEquals(menudisplay.class.getName(), next.getComponent().getClassName());
		ActivityController<menudisplay> settings = Robolectric.buildActivity(menudisplay.class, next).setup();
		menudisplay m = settings.get();
		((ListPreference) m.findPreference("list_key")).setValue("12V");
		((CheckBoxPreference) m.findPreference("Auto_watering")).setChecked(true);
		((EditTextPreference) m.findPreference("startHumidity_range")).setText("35");
		((EditTextPreference) m.findPreference("stopHumidity_range")).setText("75");
		m.onPreferenceTreeClick(m.getPreferenceScreen(), m.findPreference("starttime_range"));
		TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Start time 7:00.
		start.updateTime(7, 0);
		press(start);
		m.onPreferenceTreeClick(m.getPreferenceScreen(), m.findPreference("datetime"));
		enter("3");
		m.onPreferenceTreeClick(m.getPreferenceScreen(), m.findPreference("continue_time"));
		// An empty entry is accepted, and the update below still succeeds.
		enter("");
		m.findViewById(R.id.button2).performClick();
		assertTrue(AppHost.waitFor(() -> toastSays("更新成功"), 10000));
		// 35 and 75 land at indices 5 and 6, the same slots the first test reads as the chart
		// limits.
		assertEquals("[0, 3, 8, 0, 1, 35, 75, 1, 10, 0, 7, 18]", Arrays.toString(unit.settings));
		// A successful update closes the settings screen.
		assertTrue(m.isFinishing());

		relay.silent = true;
		// A second settings screen built from the same Intent sends to a silent relay and reports
		// the timeout.
		menudisplay again = Robolectric.buildActivity(menudisplay.class, next).setup().get();
		again.findViewById(R.id.button2).performClick();
		assertTrue(AppHost.waitFor(() -> toastSays("数据超时"), 15000));
	}

	void enter(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		press(dialog);
	}

	@Test
	public void passwordChangeIsCheckedConfirmedAndLogsInAgain() throws Exception {
		loggedIn();
		menu(1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.oldpsw)).setText("pass123");
		((EditText) dialog.findViewById(R.id.newpsw)).setText("newpass1");
		((EditText) dialog.findViewById(R.id.confirmpsw)).setText("newpass2");
		press(dialog);
		// A mismatch only shows a warning inside the dialog, which stays open.
		TextView warning = dialog.findViewById(R.id.pswwaar);
		assertEquals("两次输入的密码不一样", warning.getText().toString());
		((EditText) dialog.findViewById(R.id.confirmpsw)).setText("newpass1");
		press(dialog);
		assertTrue(AppHost.waitFor(() -> "newpass1".equals(unit.password), 8000));
		// The change is confirmed by a new dialog that asks to log in again.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != dialog, 8000));
		AlertDialog relogin = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修改密码成功,请重新登录", shadowOf(relogin).getTitle().toString());
		// Cleared so that loggedIn waits for the new login toast rather than the first one.
		ShadowToast.reset();
		((EditText) relogin.findViewById(R.id.regpsw)).setText("newpass1");
		press(relogin);
		loggedIn();
		// The stored password follows the change.
		assertEquals("newpass1", new DevDao(table).getDevById(ID).getPass(0));
		unit.humidity = 77;
		MyView level = table.findViewById(R.id.mv);
		// Live status resumes after the new login: 77 gives 231.
		assertTrue(AppHost.waitFor(() -> level.level == 231, 8000));
	}

	@Test
	public void aFailedPasswordChangeKeepsTheStoredPassword() throws Exception {
		ready();
		relay.silent = true;
		menu(1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.oldpsw)).setText("pass123");
		((EditText) dialog.findViewById(R.id.newpsw)).setText("newpass1");
		((EditText) dialog.findViewById(R.id.confirmpsw)).setText("newpass1");
		press(dialog);
		// Fifty seconds of fake time with no answer end the change.
		for (int i = 0; i < 5; i++) {
			advance(10);
		}
		assertEquals("修改密码失败", ((TextView) dialog.findViewById(R.id.pswwaar)).getText().toString());
		relay.silent = false;
		ShadowToast.reset();
		// Confirming the latest dialog leads to a new login, which succeeds with the old password.
		press(ShadowAlertDialog.getLatestAlertDialog());
		loggedIn();
		assertEquals("pass123", new DevDao(table).getDevById(ID).getPass(0));
	}

	@Test
	public void qrCodeShowsTheScannedText() throws Exception {
		menu(2);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		assertEquals(ID, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void serverLostAsksToLogInAgain() throws Exception {
		loggedIn();
		// While the relay answers, each 10 s step ends with the timeout count back at 0.
		for (int i = 0; i < 3; i++) {
			advance(10);
			assertTrue(AppHost.waitFor(() -> cfg.TimeOut_cnt == 0, 8000));
		}
		relay.silent = true;
		// Sixty silent seconds end in the lost-connection dialog.
		for (int i = 0; i < 6; i++) {
			advance(10);
		}
		AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("服务器连接中断", shadowOf(lost).getTitle().toString());
		ShadowToast.reset();
		relay.silent = false;
		press(lost);
		loggedIn();

		relay.silent = true;
		for (int i = 0; i < 3; i++) {
			screen.pause().resume(); // back from another screen while the relay does not answer
		}
		advance(2);
		relay.silent = false;
		ShadowToast.reset();
		screen.pause().resume();
		loggedIn();
		// However often the screen resumes, exactly one UpdataUiThread must be running.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof Table4.UpdataUiThread).count());
	}

	@Test
	public void backSendsTheDisconnectAndCloses() throws Exception {
		loggedIn();
		// relay.loggedIn tracks the unit's session, so the session ending shows that the
		// disconnect arrived.
		assertTrue(relay.loggedIn(unit));
		table.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppHost.waitFor(() -> !relay.loggedIn(unit), 8000));
		assertTrue(table.isFinishing());
	}

	@Test
	public void instructionsShowTheUnitImages() throws Exception {
		// Cleared because assertShowsFirstImage compares the host's whole request list.
		AppHost.imageHost().requested.clear();
		menu(3);
		Intent next = shadowOf(table).getNextStartedActivity();
		gettableimg viewer = Robolectric.buildActivity(gettableimg.class, next).setup().get();
		ImageViewerTest.assertShowsFirstImage(viewer, "/tableimg/picinfo.txt", "/tableimg/table1.png");
	}
}
