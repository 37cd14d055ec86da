/*
 * Drives the thermometer screen tempMain end to end under Robolectric. Each test opens it with the
 * Intent the device list builds, waits until it is logged in and holds a reading, then works
 * through its popup menu and checks both the views and the Thermometer object on the relay. Tests
 * set fields on that object (probe state, temperature, stored days and curves) to steer what the
 * screen reads, and read its fields (thresholds, light settings, login state) to check what the
 * screen sent. The cfg fields are static shared state, so setUp resets the ones these tests depend
 * on, and the helpers poll with waits rather than assume thread timing.
 */
package nj.njiot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import standin.RelayServer;
import standin.Thermometer;

/** The thermometer's jobs (issue 6), each from the Intent MainActivity gives for an online 0x26 device. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {

	/**
	 * Device ID given to the Thermometer, and the text the QR code in qrCodeHoldsTheScannedText
	 * must decode to.
	 */
	static final String ID = "1122334455667726";
	RelayServer relay;
	Thermometer therm;
	/**
	 * Kept so tearDown can destroy the screen; a test that destroys it itself sets it to null.
	 */
	ActivityController<tempMain> controller;
	tempMain main;

	@Before
	public void setUp() throws Exception {
		// One relay instance is shared by all tests, so clear drops what the previous test left
		// before a new Thermometer is made.
		relay = AppHost.relay();
		relay.clear();
		therm = new Thermometer(ID, "123456");
		// Reset because cfg is static and keeps whatever an earlier test set.
		cfg.SetTemp = false;
		// Gives every media source a 60000 ms duration and no preparation delay, so the alarm's
		// MediaPlayer can prepare and play and isPlaying can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		// Null when no screen was opened or a test already destroyed it, which keeps destroy from
		// running twice.
		if (controller != null) {
			controller.destroy();
		}
	}

	/** Taps the online thermometer's row in MainActivity and opens the screen it starts, logged in. */
	void open() throws Exception {
		// Cleared first so the wait below passes only once this screen's login sets it again;
		// Temprature being nonzero then shows that a first reading has also arrived.
		cfg.TimeOutrunfalg = false;
		controller = Robolectric.buildActivity(tempMain.class, AppHost.openFromMain(therm, "体温计")).setup();
		main = controller.get();
		assertTrue(AppHost.waitFor(() -> cfg.TimeOutrunfalg && cfg.Temprature != 0, 20000));
	}

	/**
	 * Opens the popup menu from the iv_date icon and clicks the row at index item; the popup's
	 * content view is the ListView of menu rows.
	 */
	void menu(int item) {
		main.findViewById(R.id.iv_date).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, item, item);
	}

	<T extends Activity> T started(Activity from, Class<T> type) throws Exception {
		assertTrue(AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 15000));
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Polls because a toast appears only after a background reply reaches the main thread.
	 */
	boolean toast(String text, long millis) throws Exception {
		return AppHost.waitFor(() -> ShadowToast.showedToast(text), millis);
	}

	/**
	 * Clicks the preference at row, types text into the EditText of the dialog it opens, and
	 * confirms. Idling the main looper lets the posted summary update run before the test reads
	 * it.
	 */
	void enter(PreferenceActivity screen, int row, String text) {
		screen.getListView().performItemClick(null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Same pattern for a time row: the click opens a TimePickerDialog, whose time is set and then
	 * confirmed.
	 */
	void time(ListView rows, int row, int hour, int minute) {
		rows.performItemClick(null, row, row);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensLogsInAndShowsTheLiveValues() throws Exception {
		// probe 0 must show the probe-off text, then 2 the signal-lost text, and 1 the live 36.5°C
		// value, in that order below.
		therm.probe = 0;
		open();
		TextView temp = main.findViewById(R.id.tempvalue), room = main.findViewById(R.id.hometempvalue);
		assertTrue(AppHost.waitFor(() -> "探头已关机".contentEquals(temp.getText()) && "22.0°C".contentEquals(room.getText()), 10000));
		// The battery icons keep their level in a private field named value, read by reflection:
		// 100 for one and 50 for the other.
		assertEquals(100f, (float) ReflectionHelpers.getField(main.findViewById(R.id.powericon), "value"), 0);
		assertEquals(50f, (float) ReflectionHelpers.getField(main.findViewById(R.id.powericon1), "value"), 0);
		therm.probe = 2;
		assertTrue(AppHost.waitFor(() -> "探头信号丢失".contentEquals(temp.getText()), 10000));
		therm.probe = 1;
		assertTrue(AppHost.waitFor(() -> "36.5°C".contentEquals(temp.getText()), 10000));

		LineChart chart = main.findViewById(R.id.chart);
		// Records the entry count so the wait can prove at least two new live points were added,
		// e.g. 5 before means 7 or more.
		int points = chart.getLineData().getDataSetByIndex(0).getEntryCount();
		assertTrue(AppHost.waitFor(() -> chart.getLineData().getDataSetByIndex(0).getEntryCount() >= points + 2, 10000));
		// A touch near the right edge picks the newest point, and drawing onto an off-screen
		// bitmap makes the chart fill its marker view.
		chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, 10, 0));
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		TextView marker = ((View) ReflectionHelpers.getField(chart, "marker")).findViewById(R.id.tvContent1);
		assertTrue(marker.getText().toString(), marker.getText().toString().matches("时间: \\d\\d:\\d\\d:\\d\\d   温度: 36.5°C"));

		// The heartbeat's answer resets the count that reports the server lost at its fifth silent tick.
		cfg.TimeOut_cnt = 3;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(AppHost.waitFor(() -> cfg.TimeOut_cnt == 0, 10000));
		assertTrue(cfg.TempLoginServiceOk);
		// Pausing and resuming must not start a second online-check thread: exactly one
		// IsMasterOnlineThread may run.
		controller.pause().resume();
		assertTrue(AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof tempMain.IsMasterOnlineThread).count() == 1, 3000));
	}

	@Test
	public void feverAboveTheHighThresholdAlarmsUntilConfirmed() throws Exception {
		open();
		// A reading of 39.2 must set htempWarr and bring up the alarm dialog, playing media, a 200
		// ms vibration and a pending beepThread callback.
		therm.temperature = 39.2;
		assertTrue(AppHost.waitFor(() -> main.htempWarr, 10000));
		AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("高烧报警！", shadowOf(alarm).getMessage().toString());
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(main, "mediaPlayer").isPlaying());
		assertEquals(200, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
		assertTrue(main.handler.hasCallbacks(main.beepThread));
		// Confirming the alarm must remove the pending beepThread callback, so the beeps stop
		// repeating.
		alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.handler.hasCallbacks(main.beepThread));
	}

	@Test
	public void thresholdsAreEditedAndSentOrClosedUnsent() throws Exception {
		open();
		menu(0);
		temphilow set = started(main, temphilow.class);
		// Row 1 gets 45 and row 0 gets 39. The low summary then reads 42.0, and the device ends
		// with low 42.0 and high 39.0, so the low is not stored as typed.
		enter(set, 1, "45");
		enter(set, 0, "39");
		assertEquals("42.0°C", set.findPreference("lowtemp").getSummary().toString());
		set.findViewById(R.id.button4).performClick();
		assertTrue(toast("更新成功", 15000));
		assertTrue(set.isFinishing());
		assertEquals(42.0, therm.low, 0);
		assertEquals(39.0, therm.high, 0);

		// The second pass sets high to 40 but closes with button3, so nothing is sent and the
		// device keeps 39.0.
		menu(0);
		set = started(main, temphilow.class);
		enter(set, 0, "40");
		set.findViewById(R.id.button3).performClick();
		assertTrue(set.isFinishing());
		assertEquals(39.0, therm.high, 0);
	}

	@Test
	public void storedDaysAreListedAndADayOpensItsCurve() throws Exception {
		// Three stored days go in slots 0, 1 and 3, and only slot 3 gets a curve: 144 values of
		// 36.6 with 38.1 at index 60. The list shows three rows, with slot 3's day first.
		therm.days[0] = new int[]{26, 12, 13};
		therm.days[1] = new int[]{26, 12, 14};
		therm.days[3] = new int[]{26, 12, 15};
		therm.curves[3] = new double[144];
		Arrays.fill(therm.curves[3], 36.6);
		therm.curves[3][60] = 38.1;
		open();
		menu(1);
		Historymainactivity history = started(main, Historymainactivity.class);
		ListView days = history.findViewById(R.id.historylist);
		assertEquals(3, days.getAdapter().getCount());
		assertEquals("2026-12-15", ((Map<?, ?>) days.getAdapter().getItem(0)).get("name"));
		// Clicking that first row reads slot 3's curve, which the chart shows point for point, as
		// checked at indices 60 and 143.
		days.performItemClick(null, 0, 0);
		Activity curve = started(history, nj.njiot.tempchart.TempHistorychart.class);
		LineDataSet set = (LineDataSet) ((LineChart) curve.findViewById(R.id.hischart)).getLineData().getDataSetByIndex(0);
		assertEquals(144, set.getEntryCount());
		assertEquals(38.1f, set.getEntryForIndex(60).getY(), 0.01f);
		assertEquals(36.6f, set.getEntryForIndex(143).getY(), 0.01f);
	}

	@Test
	public void nightLightIsReadEditedAndSent() throws Exception {
		open();
		// Menu row 4 opens tempmenudisplay, filled from the device with the light on, 50% duty and
		// stop time 6:30.
		menu(4);
		tempmenudisplay light = started(main, tempmenudisplay.class);
		assertTrue(((CheckBoxPreference) light.findPreference("lighton")).isChecked());
		assertEquals("50%", light.findPreference("lightduty").getSummary().toString());
		assertEquals("6点30分", light.findPreference("stoptime").getSummary().toString());
		ListView rows = light.getListView();
		// Row 0 unticks the light, row 1 opens the duty dialog set to 80, and rows 2 and 3 set
		// 21:15 and 7:05. Once sent, these give the device {0, 80, 21, 15, 7, 5}.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 1, 1);
		SeekBar bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sklight);
		bar.setProgress(80);
		// setProgress alone does not end a drag, so onStopTrackingTouch is called directly, as a
		// finished drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		time(rows, 2, 21, 15);
		time(rows, 3, 7, 5);
		light.findViewById(R.id.button4).performClick();
		assertTrue(toast("更新成功", 15000));
		assertArrayEquals(new int[]{0, 80, 21, 15, 7, 5}, therm.light);
	}

	@Test
	public void qrCodeHoldsTheScannedText() throws Exception {
		open();
		// Menu row 2 shows a dialog holding a QR image; ZXing decodes its pixels back to the
		// device ID.
		menu(2);
		ImageView image = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_qr_image);
		Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		assertEquals(ID, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void backSendsTheDisconnectAndCloses() throws Exception {
		open();
		assertTrue(relay.loggedIn(therm));
		// The back key must finish the screen and log the device out on the relay.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(AppHost.waitFor(() -> !relay.loggedIn(therm), 10000));
		// Destroyed and nulled here so tearDown skips it; after destroy, no Updatachart callback
		// may stay queued.
		controller.destroy();
		controller = null;
		assertFalse(main.handler.hasCallbacks(main.Updatachart));
	}

	@Test
	public void unansweredReadsAndSetsTimeOut() throws Exception {
		// A stored day with no curve, so opening it gets no curve reply and shows the curve-read
		// timeout toast.
		therm.days[0] = new int[]{26, 12, 15};
		open();
		menu(1);
		Historymainactivity history = started(main, Historymainactivity.class);
		((ListView) history.findViewById(R.id.historylist)).performItemClick(null, 0, 0);
		assertTrue(toast("曲线读取超时", 15000));

		// With the relay silent, both the history read and the threshold send time out, each with
		// its own toast.
		relay.silent = true;
		menu(1);
		assertTrue(toast("读取历史数据超时", 15000));
		menu(0);
		started(main, temphilow.class).findViewById(R.id.button4).performClick();
		assertTrue(toast("数据超时", 15000));
	}

	@Test
	public void historyListsDaysStoredFromSlotTwoOn() {
		// Runs without the main screen: Historymainactivity lists straight from cfg.historydata,
		// whose rows are all zeroed first.
		for (int[] day : cfg.historydata) {
			Arrays.fill(day, 0);
		}
		// A row in slot 2 written as {0, 26, 12, 15} gives one entry. Zeroing that row's index 2
		// and filling slot 5 still gives one, so a zero there drops a row and slot 5 is listed.
		cfg.historydata[2] = new int[]{0, 26, 12, 15};
		Historymainactivity history = Robolectric.buildActivity(Historymainactivity.class).setup().get();
		assertEquals(1, ((ListView) history.findViewById(R.id.historylist)).getAdapter().getCount());
		cfg.historydata[2][2] = 0;
		cfg.historydata[5] = new int[]{0, 26, 12, 16};
		history = Robolectric.buildActivity(Historymainactivity.class).setup().get();
		assertEquals(1, ((ListView) history.findViewById(R.id.historylist)).getAdapter().getCount());
	}

	@Test
	public void instructionsShowTheThermometerImages() throws Exception {
		// Clears the image host's request record before menu row 3 opens the instructions screen,
		// which must show its first image from the tempimg folder.
		AppHost.imageHost().requested.clear();
		open();
		menu(3);
		ImageViewerTest.assertShowsFirstImage(started(main, gettempimg.class), "/tempimg/picinfo.txt", "/tempimg/temp1.png");
	}
}
