/*
 * Drives FireMain, the screen for a device whose heating units appear as grid tiles. The tests
 * cover login, heartbeat, per-unit temperature curves and PID, pairing, deletion, password change,
 * QR share and leaving. The FireDevice object holds each unit's readings and settings: tests set
 * its fields before open to shape the tiles, and read them after a dialog is confirmed to see what
 * the screen sent. The tests expect the grid to end with one extra tile for adding a unit, so n
 * units show n + 1 cells. tearDown ends the screen's background threads so they do not carry into
 * the next test.
 */
package nj.njiot.fire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import nj.njiot.AppHost;
import nj.njiot.Dao.DevDao;
import nj.njiot.ImageViewerTest;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.frame.getwaterimg;
import standin.FireDevice;
import standin.RelayServer;

/** The heating-unit screen, started as MainActivity starts it for an online 0x29 device, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class FireMainTest {

	/**
	 * Device ID the shared QR code must decode to, and the key used to look up the stored password
	 * in DevDao.
	 */
	static final String ID = "0A0B0C0D0E0F1029";
	RelayServer relay;
	FireDevice dev;
	ActivityController<FireMain> screen;
	FireMain act;
	GridView grid;

	@Before
	public void setUp() throws Exception {
		relay = AppHost.relay();
		relay.clear();
		// Three units, so the grid opens with four cells; admin12 is the password the password
		// tests treat as current.
		dev = new FireDevice(ID, "admin12", 3);
		// Nonzero so loginHeartbeatAndTheUnitGrid can see the heartbeat reply set it back to 0.
		cfg.TimeOut_cnt = 2;
	}

	@After
	public void tearDown() throws Exception {
		cfg.DNSiSEER = true;
		AppHost.endThreads(FireMain.class);
	}

	/** FireMain started with the Intent MainActivity builds when its online 0x29 device row is tapped. */
	void open() throws Exception {
		screen = Robolectric.buildActivity(FireMain.class, AppHost.openFromMain(dev, "烤茶机")).setup();
		act = screen.get();
		grid = act.findViewById(R.id.firegirdview);
		// Passes once every unit tile and the add tile are laid out. The tall screen from the
		// class Config keeps them all on screen, since GridView makes children only for visible
		// positions.
		assertTrue(AppHost.waitFor(() -> grid.getChildCount() == dev.units.size() + 1, 10000));
	}

	/**
	 * The index counts visible children, so it matches the adapter position only while the grid is
	 * unscrolled.
	 */
	View cell(int pos) {
		return grid.getChildAt(pos);
	}

	String text(int pos, int id) {
		return ((TextView) cell(pos).findViewById(id)).getText().toString();
	}

	/**
	 * Waits up to 2 s without failing, then returns whatever dialog is latest, which may be null.
	 */
	AlertDialog dialogShown() throws Exception {
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void loginHeartbeatAndTheUnitGrid() throws Exception {
		// Unit 1 gets error 0x05 and a stopped state, and unit 2 a temperature of 0xFFFF. The
		// assertions expect two listed faults and a finished roast for unit 1, and the
		// reading-data text in unit 2's temperature field.
		dev.unit(1).error = 0x05;
		dev.unit(1).stop = 1;
		dev.unit(2).temp = 0xFFFF;
		open();
		// A black title marks the device online; lostHeartbeatsLogInAgainWithOneHeartbeat sees it
		// turn red when heartbeats go unanswered.
		assertEquals(Color.BLACK, ((TextView) act.findViewById(R.id.master_title)).getCurrentTextColor());
		assertTrue(AppHost.waitFor(() -> cfg.TimeOut_cnt == 0, 3000));

		assertEquals("0号", text(0, R.id.fireDevname));
		assertEquals("当前温度:60.0度", text(0, R.id.fireDevtemp));
		assertEquals("电池电压:2.42V", text(0, R.id.fireDevbat));
		assertEquals("开始时间:26年12月16日8时30分0秒", text(0, R.id.fireDevtime));
		assertEquals("状态信息:0x00工作正常", text(0, R.id.fireDevinfo));
		assertEquals("烤茶时间:已经开始1小时0分钟", text(0, R.id.fireDevworktime));
		assertEquals("状态信息:0x05,马达上限错误,电池电压错误", text(1, R.id.fireDevinfo));
		assertEquals("烤茶时间:烤茶已结束", text(1, R.id.fireDevworktime));
		assertEquals("状态信息:0x00正在读取数据", text(2, R.id.fireDevtemp));
		assertEquals("新增烤茶机", text(3, R.id.fireDevname));

		LineChart chart = cell(1).findViewById(R.id.firechart);
		// Data set 0 is the measured line and data set 1 the target line, each with one entry per
		// slot of the unit's arrays.
		assertEquals(dev.unit(1).measured[3], ((LineDataSet) chart.getData().getDataSetByIndex(0)).getEntryForIndex(3).getY(), 0.01);
		assertEquals(dev.unit(1).target[3], ((LineDataSet) chart.getData().getDataSetByIndex(1)).getEntryForIndex(3).getY(), 0.01);
		// A touch at x = 1 picks the first entry. Drawing to a bitmap fills the marker, read
		// through LineChart's private marker field, which must report the first hour at 56.0°C.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, chart.getHeight() / 2f, 0));
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		Field marker = LineChart.class.getDeclaredField("marker");
		marker.setAccessible(true);
		TextView content = ((View) marker.get(chart)).findViewById(R.id.tvContent);
		assertEquals("第1小时  温度: 56.0°C", content.getText().toString());
	}

	@Test
	public void temperatureCurveIsSentAndTheTargetLineFollows() throws Exception {
		open();
		cell(1).findViewById(R.id.fireread).performClick();
		// The title names unit 1, and the temp5set bar starts at target[4], the fifth slot.
		AlertDialog dialog = dialogShown();
		assertEquals("1号烤茶机各时段温度设置", ((TextView) dialog.findViewById(R.id.temptital)).getText().toString());
		SeekBar slot5 = dialog.findViewById(R.id.temp5set);
		assertEquals(dev.unit(1).target[4], slot5.getProgress());
		slot5.setProgress(110);
		// setProgress does not reach the listener here, so onProgressChanged is called as a user
		// drag would, and the dialog takes 110.
		shadowOf(slot5).getOnSeekBarChangeListener().onProgressChanged(slot5, 110, true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(AppHost.waitFor(() -> "温度设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Only the fifth slot changes: target[4] becomes 110 while target[3] keeps 63, and unit
		// 1's target line shows 110 at index 4.
		assertEquals(110, dev.unit(1).target[4]);
		assertEquals(63, dev.unit(1).target[3]);
		LineChart chart = cell(1).findViewById(R.id.firechart);
		assertEquals(110f, ((LineDataSet) chart.getData().getDataSetByIndex(1)).getEntryForIndex(4).getY(), 0.01);

		// Confirming unit 2's dialog next must leave unit 1's target line as it was. The toast is
		// reset first so the wait sees the new toast, not the earlier one.
		cell(2).findViewById(R.id.fireread).performClick();
		ShadowToast.reset();
		dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> "温度设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		chart = cell(1).findViewById(R.id.firechart);
		assertEquals(110f, ((LineDataSet) chart.getData().getDataSetByIndex(1)).getEntryForIndex(4).getY(), 0.01);
	}

	@Test
	public void pidIsSent() throws Exception {
		open();
		// The settings button opens unit 2's PID dialog, whose P bar starts at 20. The value label
		// follows the bar, and confirming sends 40, 9 and 3.
		cell(2).findViewById(R.id.fireset).performClick();
		AlertDialog dialog = dialogShown();
		SeekBar p = dialog.findViewById(R.id.pset);
		assertEquals(20, p.getProgress());
		p.setProgress(40);
		((SeekBar) dialog.findViewById(R.id.iset)).setProgress(9);
		((SeekBar) dialog.findViewById(R.id.dset)).setProgress(3);
		assertEquals("40", ((TextView) dialog.findViewById(R.id.pvalue)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(AppHost.waitFor(() -> "PID设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(40, dev.unit(2).p);
		assertEquals(9, dev.unit(2).i);
		assertEquals(3, dev.unit(2).d);
	}

	@Test
	public void pairingAddsAUnitToTheGrid() throws Exception {
		open();
		// Clicking the add tile at position 3 pairs a new unit. The device then has 4 units, the
		// new tile is named as unit 3, and the add tile moves to position 4.
		grid.performItemClick(cell(3), 3, 3);
		assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 5, 12000));
		assertEquals(4, dev.units.size());
		assertEquals("3号", text(3, R.id.fireDevname));
		assertEquals("新增烤茶机", text(4, R.id.fireDevname));
	}

	@Test
	public void deleteRemovesTheUnitChosenAndRereadsTheGrid() throws Exception {
		open();
		// A long click shows the delete marks. The count of unit-table requests is saved so the
		// wait can prove the grid was read again after the delete.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(1), 1, 1);
		AppHost.waitFor(() -> cell(1).findViewById(R.id.delete_markView).getVisibility() == View.VISIBLE, 2000);
		int asked = dev.tableAsked;
		cell(1).findViewById(R.id.delete_markView).performClick();

		assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 3 && dev.tableAsked > asked, 8000));
		// Unit 1 is gone while units 0 and 2 remain. Position 1 now carries unit 2's name, chart
		// and dialog title, so tiles map to the remaining units in order.
		assertTrue(dev.unit(1) == null && dev.unit(0) != null && dev.unit(2) != null);
		assertEquals("0号", text(0, R.id.fireDevname));
		assertEquals("2号", text(1, R.id.fireDevname));
		LineChart chart = cell(1).findViewById(R.id.firechart);
		assertEquals(dev.unit(2).measured[0], ((LineDataSet) chart.getData().getDataSetByIndex(0)).getEntryForIndex(0).getY(), 0.01);
		cell(1).findViewById(R.id.fireread).performClick();
		assertEquals("2号烤茶机各时段温度设置", ((TextView) dialogShown().findViewById(R.id.temptital)).getText().toString());
	}

	/**
	 * Opens menu row 0, fills the old, new and confirm fields, and confirms. The dialog is
	 * returned because a wrong old password keeps it open with an error text.
	 */
	AlertDialog passwordChange(String old, String neu) throws Exception {
		ListView list = menu();
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog dialog = dialogShown();
		((EditText) dialog.findViewById(R.id.oldpsw)).setText(old);
		((EditText) dialog.findViewById(R.id.newpsw)).setText(neu);
		((EditText) dialog.findViewById(R.id.confirmpsw)).setText(neu);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	ListView menu() throws Exception {
		act.findViewById(R.id.iv_date).performClick();
		AppHost.waitFor(() -> true, 100);
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void passwordChangeThenReloginWithTheNewPassword() throws Exception {
		open();
		// A wrong old password shows the error in pswwaar; the same dialog is then confirmed again
		// with admin12.
		AlertDialog dialog = passwordChange("wrong12", "newpass9");
		assertEquals("原密码错误", ((TextView) dialog.findViewById(R.id.pswwaar)).getText().toString());
		((EditText) dialog.findViewById(R.id.oldpsw)).setText("admin12");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// A successful change replaces the dialog with a login dialog. Entering the new password
		// there must store it in cfg.userpsw and log in again.
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 8000));
		assertEquals("newpass9", dev.password);
		AlertDialog relogin = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) relogin.findViewById(R.id.regpsw)).setText("newpass9");
		relogin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> "newpass9".equals(new String(cfg.userpsw)) && cfg.isLogin, 5000));
	}

	@Test
	public void aFailedPasswordChangeKeepsTheStoredPassword() throws Exception {
		open();
		// With the relay silent the change request goes unanswered, so after five one-second ticks
		// the failure toast shows and PasswordThread has ended.
		relay.silent = true;
		passwordChange("admin12", "newpass9");
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("修改密码失败", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.ended(FireMain.class, "PasswordThread"));
		relay.answerAgain(); // the last change request, sent while silent, stays unanswered
		// Clearing isLogin and cycling pause and resume must log in again and leave exactly one
		// Det_exchange thread, while DevDao still stores admin12.
		cfg.isLogin = false;
		screen.pause().resume();
		assertTrue(AppHost.waitFor(() -> cfg.isLogin, 5000));
		assertTrue(AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof FireMain.Det_exchange).count() == 1, 2000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("admin12", new DevDao(act).getDevById(ID).getPass(0));
	}

	@Test
	public void lostHeartbeatsLogInAgainWithOneHeartbeat() throws Exception {
		open();
		// Waits for the first heartbeat reply, then silences the relay and idles four 30-second
		// spans so heartThread gives up.
		assertTrue(AppHost.waitFor(() -> cfg.TimeOut_cnt == 0, 3000));
		relay.silent = true;
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		}
		assertTrue(AppHost.ended(FireMain.class, "heartThread"));
		relay.silent = false;
		// Running the next main-looper task shows the lost state in red before the reconnect turns
		// the title black again.
		shadowOf(Looper.getMainLooper()).runToNextTask();
		TextView title = act.findViewById(R.id.master_title);
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertTrue(AppHost.waitFor(() -> title.getCurrentTextColor() == Color.BLACK, 5000));
		shadowOf(Looper.getMainLooper()).idle();
		// Walks the main looper's private message list through MessageQueue.mMessages and
		// Message.next, counting posts whose callback is SendheartThread. Exactly one must be
		// pending, so logging in again does not stack a second heartbeat loop.
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int beats = 0;
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
			beats += m.getCallback() == act.SendheartThread ? 1 : 0;
		}
		assertEquals(1, beats);
	}

	@Test
	public void theBackIconStopsTheScreensWorkAndCloses() throws Exception {
		open();
		// The tv_date back icon must finish the screen and drop the pending heartbeat and register
		// callbacks at once. The full lifecycle then ends Det_exchange and logs the device out.
		act.findViewById(R.id.tv_date).performClick();
		assertTrue(act.isFinishing());
		assertFalse(act.handler.hasCallbacks(act.SendheartThread) || act.handler.hasCallbacks(act.SendRegThread));
		screen.pause().stop().destroy();
		assertTrue(AppHost.ended(FireMain.class, "Det_exchange"));
		assertTrue(AppHost.waitFor(() -> !relay.loggedIn(dev), 3000));
	}

	/**
	 * A short screen overrides the class Config, so the four cells do not all fit and the grid
	 * must scroll and reuse row views. The add tile reached that way must still pair a unit from
	 * its fire_title click.
	 */
	@Test
	@Config(qualifiers = "w480dp-h600dp")
	public void theAddTileScrolledIntoAReusedRowPairs() throws Exception {
		screen = Robolectric.buildActivity(FireMain.class, AppHost.openFromMain(dev, "烤茶机")).setup();
		grid = screen.get().findViewById(R.id.firegirdview);
		assertTrue(AppHost.waitFor(() -> grid.getCount() == 4 && grid.getChildCount() > 0, 10000));
		// scrollListBy repeats inside the wait until position 3, the add tile, is the last one
		// visible.
		assertTrue(AppHost.waitFor(() -> {
			grid.scrollListBy(100);
			return grid.getLastVisiblePosition() == 3;
		}, 5000));
		// After scrolling, the add tile is the last child, so the index getChildCount() - 1 is
		// used instead of position 3.
		cell(grid.getChildCount() - 1).findViewById(R.id.fire_title).performClick();
		assertTrue(AppHost.waitFor(() -> dev.units.size() == 4, 12000));
	}

	@Test
	public void shareShowsTheDeviceQrCode() throws Exception {
		open();
		ListView list = menu();
		// Menu row 1 shows the share dialog, whose QR image must decode to the device ID.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(ID, AppHost.qrText((ImageView) dialogShown().findViewById(R.id.iv_qr_image)));
	}

	@Test
	public void backLeavesDeleteModeThenDisconnectsAndCloses() throws Exception {
		open();
		// The first back key only leaves delete mode: the marks hide, the screen stays open and
		// the device stays logged in. The second back finishes the screen and logs out.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(0), 0, 0);
		AppHost.waitFor(() -> cell(0).findViewById(R.id.delete_markView).getVisibility() == View.VISIBLE, 2000);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.waitFor(() -> cell(0).findViewById(R.id.delete_markView).getVisibility() == View.GONE, 2000);
		assertEquals(View.GONE, cell(0).findViewById(R.id.delete_markView).getVisibility());
		assertFalse(act.isFinishing());
		assertTrue(relay.loggedIn(dev));

		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
		assertTrue(AppHost.waitFor(() -> !relay.loggedIn(dev), 3000));
	}

	@Test
	public void instructionsShowTheHeatingImages() throws Exception {
		AppHost.imageHost().requested.clear();
		open();
		ListView list = menu();
		// Menu row 2 starts getwaterimg, which must show the first image listed for the waterimg
		// folder.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent next = shadowOf(act).getNextStartedActivity();
		getwaterimg viewer = Robolectric.buildActivity(getwaterimg.class, next).setup().get();
		ImageViewerTest.assertShowsFirstImage(viewer, "/waterimg/picinfo.txt", "/waterimg/water1.png");
	}
}
