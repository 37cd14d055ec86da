/*
 * Drives FrameMain under Robolectric against a WaterSystem served by RelayServer. setUp builds one
 * master with two users and three slaves. open() takes the Intent MainActivity builds for that row
 * and starts the screen, and login() or openAsAdmin() get past the login dialog before each job is
 * exercised. Replies arrive asynchronously, so helpers read views through tile, text and image and
 * poll with AppHost.waitFor. Each test checks both what the screen shows and what the WaterSystem
 * recorded, and tearDown ends the screen's threads and closes cfg.UDP_Socket so the next test
 * starts from scratch.
 */
package nj.njiot.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nj.njiot.AppHost;
import nj.njiot.R;
import nj.njiot.cfg;
import standin.RelayServer;
import standin.WaterSystem;

/** The water valve system's jobs (issue 8), each from the Intent MainActivity gives for an online 0x28 device. */
@RunWith(RobolectricTestRunner.class)
public class FrameMainTest {

	/**
	 * ID is the master's hex id, which the QR dialog must also encode; ADMIN and PSW are the first
	 * user's credentials, used by openAsAdmin and by the password change test.
	 */
	static final String ID = "20A1B2C3D4E5F628", ADMIN = "13800000001", PSW = "12345678";
	RelayServer relay;
	WaterSystem water;
	ActivityController<FrameMain> controller;
	FrameMain screen;
	GridView grid;

	@Before
	public void setUp() throws Exception {
		relay = AppHost.relay();
		// Called before this test's WaterSystem is built, so relay state from an earlier test does
		// not carry over.
		relay.clear();
		cfg.GetSlaveInfoOK = false; // as in a new process: the grid waits for this screen's own slave list
		// The third user argument decides the mode shown after login: ADMIN gets 管理员 and
		// 13800000002 gets 用户, as openLogsInShowsModeAndKeepsHeartbeat checks.
		water = new WaterSystem(ID, "123456").user(ADMIN, PSW, 1).user("13800000002", "654321", 0);
		// Slaves are listed in grid order, and tests index them by these positions; the third
		// constructor argument is the voltage text a tile shows (3.2 at position 0).
		water.slaves.add(new WaterSystem.Slave("阀门1", 1, 3.2, -70));
		water.slaves.add(new WaterSystem.Slave("阀门2", 1, 3.1, -90));
		water.slaves.add(new WaterSystem.Slave("插座", 2, 3.3, -110));
	}

	@After
	public void tearDown() throws Exception {
		// backIconClosesScreen already destroys the screen itself, so a second destroy is skipped.
		if (!screen.isDestroyed()) controller.destroy();
		// cfg fields are static and shared by every test in the process, so this flag is set back
		// before the next test.
		cfg.DNSiSEER = true;
		AppHost.endThreads(FrameMain.class);
		cfg.UDP_Socket.close();
	}

	/** Opens the screen MainActivity starts on a tap on the online water system's row; the login dialog opens and,
	 *  as a user would, waits for the title to show the server login before typing. */
	void open() throws Exception {
		// FrameMain starts with whatever MainActivity puts into the Intent for the online row,
		// rather than a hand-built one.
		Intent intent = AppHost.openFromMain(water, "水阀系统");
		assertEquals(FrameMain.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, which opens the login dialog that login() later
		// finds as the latest dialog.
		controller = Robolectric.buildActivity(FrameMain.class, intent).setup();
		screen = controller.get();
		grid = screen.findViewById(R.id.gv);
		TextView title = screen.findViewById(R.id.master_title);
		// Typing before the title turns black would race the screen's own server login; the wait
		// allows up to 8 s.
		assertTrue(AppHost.waitFor(() -> title.getCurrentTextColor() == Color.BLACK, 8000));
	}

	Dialog login(String user, String psw) {
		// Always uses the most recently shown dialog, so the caller must have just opened the
		// login or add-user dialog; the dialog is returned so a test can read its warning text
		// after a failed try.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.checkUser)).setText(user);
		((TextView) d.findViewById(R.id.Checkpsw)).setText(psw);
		d.findViewById(R.id.checksubit).performClick();
		return d;
	}

	void openAsAdmin() throws Exception {
		open();
		login(ADMIN, PSW);
		// Ready means the mode label reads 管理员 and there is one tile per slave; 15 s covers the
		// login round trip plus fetching the slave list.
		assertTrue(AppHost.waitFor(() -> "管理员".equals(text(screen.findViewById(R.id.Usemode)))
				&& grid.getChildCount() == water.slaves.size(), 15000));
	}

	View tile(int i, int id) {
		// getChildAt counts visible children, so positions match water.slaves only while every
		// tile is on screen, as with three slaves here.
		return grid.getChildAt(i).findViewById(id);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static int image(View v) {
		// Compares by the resource id the drawable was created from, so assertions use R.drawable
		// constants instead of bitmaps.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static void toast(String text) throws Exception {
		// Toasts are posted after the device answers, hence the 8 s poll; tests expecting the same
		// text twice call ShadowToast.reset() first so an old toast cannot satisfy the wait.
		assertTrue(AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000));
	}

	void menu(int item) {
		// The menu is a popup opened from iv_date, and items are chosen by position: 0 password, 1
		// add user, 2 user list, 3 refresh, 4 QR code, 5 firmware, 6 pause timers, 7 delete mode.
		screen.findViewById(R.id.iv_date).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, item, item);
	}

	/** Opens a slave's details (tap on its icon) and returns the dialog once its rules are read. */
	AlertDialog details(int i) throws Exception {
		tile(i, R.id.iv).performClick();
		// The dialog shows before its rules arrive; slaverule1 appearing marks that the rule read
		// has ended, whether it succeeded or failed.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.slaverule1) != null, 8000));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void openLogsInShowsModeAndKeepsHeartbeat() throws Exception {
		open();
		TextView title = screen.findViewById(R.id.master_title);
		// A 7-character password is refused at once with 密码或者账号输入错误, with no wait; an 8-character
		// wrong one reaches the device, and its refusal text arrives later in the same dialog.
		Dialog d = login(ADMIN, "1234567");
		assertEquals("密码或者账号输入错误", text(d.findViewById(R.id.regpswwaar)));
		login(ADMIN, "87654321");
		assertTrue(AppHost.waitFor(() -> text(d.findViewById(R.id.regpswwaar)).equals("密码验证失败,请重新重新输入"), 8000));
		// The second user is accepted as 用户; the dialog closes and all three slaves load.
		login("13800000002", "654321");
		assertTrue(AppHost.waitFor(() -> "用户".equals(text(screen.findViewById(R.id.Usemode))), 8000));
		assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 3, 8000));
		assertTrue(!d.isShowing());
		// With the relay silent, five 10-second steps of the main looper leave heartbeats
		// unanswered; the title turns red and no further heartbeat is queued.
		relay.silent = true;
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertTrue(!screen.handler.hasCallbacks(screen.SendheartThread)); // the lost heartbeat waits for the next login
	}

	@Test
	public void gridShowsEachSlaveAndWarns() throws Exception {
		// Battery 120 makes position 1 show 2.7 and raises a low-battery warning; offline 1 makes
		// position 2 show 设备2 不在线 with sign0; onoff 1 shows position 0 as on.
		water.slaves.get(1).battery = 120;
		water.slaves.get(2).offline = 1;
		water.slaves.get(0).onoff = 1;
		openAsAdmin();
		assertTrue(text(tile(0, R.id.backnameTV)).startsWith("阀门1"));
		assertEquals("3.2", text(tile(0, R.id.voltage_text)));
		// Signal -70 gives sign3 and -90 gives sign2, from the Slave arguments set in setUp.
		assertEquals(R.drawable.sign3, image(tile(0, R.id.single)));
		assertEquals(R.drawable.frame_on, image(tile(0, R.id.btonoff)));
		assertEquals("2.7", text(tile(1, R.id.voltage_text)));
		assertEquals(R.drawable.sign2, image(tile(1, R.id.single)));
		assertEquals(R.drawable.frame_off, image(tile(1, R.id.btonoff)));
		assertEquals("设备2\r\n不在线", text(tile(2, R.id.voltage_text)));
		assertEquals(R.drawable.sign0, image(tile(2, R.id.single)));
		// The warning dialog opens on its own after the slaves load, with one line per problem;
		// the device numbers in its text are grid positions counted from 0.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.warringlist) != null, 8000));
		ListView warnings = ShadowDialog.getLatestDialog().findViewById(R.id.warringlist);
		assertEquals(2, warnings.getAdapter().getCount());
		assertEquals("设备1电量低,请查看太阳能板是否被遮挡.", ((nj.njiot.frame.adapter.WarringList) warnings.getAdapter().getItem(0)).getWarringIfno());
		assertEquals("设备2不在线,请现场查看情况.", ((nj.njiot.frame.adapter.WarringList) warnings.getAdapter().getItem(1)).getWarringIfno());
	}

	@Test
	public void switchTapAndLongPress() throws Exception {
		openAsAdmin();
		tile(0, R.id.btonoff).performClick();
		// Waits for both the device's new state and cfg.ConTurnonoff before reading the icon,
		// since the icon is checked only after the ack.
		assertTrue(AppHost.waitFor(() -> water.slaves.get(0).onoff == 1 && cfg.ConTurnonoff, 5000)); // the switch's ack
		assertEquals(R.drawable.frame_on, image(tile(0, R.id.btonoff)));
		// The long press also reaches the device; its record starts with 0xFF, while the tap's
		// record on position 0 starts with 1.
		assertTrue(tile(1, R.id.btonoff).performLongClick());
		assertTrue(AppHost.waitFor(() -> water.slaves.get(1).records.size() == 1, 5000));
		assertEquals((byte) 0xFF, water.slaves.get(1).records.get(0)[0]);
		assertEquals(1, water.slaves.get(0).records.get(0)[0]);
	}

	@Test
	public void detailsShowRulesOnTimeAndRecords() throws Exception {
		WaterSystem.Slave s = water.slaves.get(0);
		// Rule bytes are day mask, hour, minute and minutes on: 0x06 sets bits 1 and 2, shown as
		// 星期一,星期二; 7 and 5 give 7:05; 30 is the duration.
		System.arraycopy(new int[]{0x06, 7, 5, 30}, 0, s.rules[0], 0, 4);
		s.ontime = 20;
		// Bytes 3 to 7 (26, 12, 16, 8, 15) become the year, month, day, hour and minute in the
		// first record line.
		s.records.add(new byte[]{1, 3, 1, 26, 12, 16, 8, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		openAsAdmin();
		AlertDialog d = details(0);
		assertEquals("星期一,星期二,7:05启动,30分钟后关闭", text(d.findViewById(R.id.slaverule1)));
		assertEquals("策略2未设置", text(d.findViewById(R.id.slaverule2)));
		assertEquals("默认开启时间设置为20分钟", text(d.findViewById(R.id.DefaultOnimes)));
		ListView records = d.findViewById(R.id.recordlist);
		assertEquals("26年12月16日8时15分定时器1开启成功", records.getAdapter().getItem(0));
		d.findViewById(R.id.canceldialog).performClick();
		// With the relay silent the next rule read gets no answer, so position 1's dialog shows
		// the failure text in slaverule1.
		relay.silent = true;
		tile(1, R.id.iv).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.slaverule1) != null, 8000));
		assertEquals("获取策略1失败", text(ShadowDialog.getLatestDialog().findViewById(R.id.slaverule1)));
	}

	@Test
	public void editRule() throws Exception {
		openAsAdmin();
		AlertDialog d = details(0);
		d.findViewById(R.id.Modefineslaverule1).performClick();
		Dialog rule = ShadowDialog.getLatestDialog();
		((CheckBox) rule.findViewById(R.id.ck2)).setChecked(true);
		((CheckBox) rule.findViewById(R.id.ck8)).setChecked(true);
		// ck2 and ck8 are ticked, and the saved mask 0x82 has bits 1 and 7, so checkbox ckN maps
		// to bit N-1, shown as 星期一 and 星期日.
		rule.findViewById(R.id.starttimetv).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(6, 45);
		// The picker's positive button writes 6:45 back into the rule dialog.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((TextView) rule.findViewById(R.id.SlaveContinetime)).setText("300");
		// 300 is over the 1-240 limit: a toast appears and the dialog stays open.
		rule.findViewById(R.id.rulesurebt).performClick();
		assertEquals("时间在1-240之间", ShadowToast.getTextOfLatestToast());
		assertTrue(rule.isShowing());
		((TextView) rule.findViewById(R.id.SlaveContinetime)).setText("");
		// An empty duration passes the check and is stored as 0, as the next assertion shows.
		rule.findViewById(R.id.rulesurebt).performClick();
		toast("定时器设置成功");
		assertArrayEquals(new int[]{0x82, 6, 45, 0}, water.slaves.get(0).rules[0]);
		// Reopening rule 1 keeps the saved days and 6:45, so changing only the duration gives
		// 0x82, 6, 45, 90.
		d.findViewById(R.id.Modefineslaverule1).performClick();
		rule = ShadowDialog.getLatestDialog();
		((TextView) rule.findViewById(R.id.SlaveContinetime)).setText("90");
		ShadowToast.reset();
		rule.findViewById(R.id.rulesurebt).performClick();
		toast("定时器设置成功");
		assertArrayEquals(new int[]{0x82, 6, 45, 90}, water.slaves.get(0).rules[0]);
		assertEquals("星期一,星期日,6:45启动,90分钟后关闭", text(d.findViewById(R.id.slaverule1)));
		d.findViewById(R.id.Modefineslaverule4).performClick(); // the days sent are the days ticked
		rule = ShadowDialog.getLatestDialog();
		((CheckBox) rule.findViewById(R.id.ck6)).setChecked(true);
		((TextView) rule.findViewById(R.id.SlaveContinetime)).setText("30");
		ShadowToast.reset();
		rule.findViewById(R.id.rulesurebt).performClick();
		toast("定时器设置成功");
		// Only ck6 is ticked for rule 4, so its mask is 0x20 (bit 5), with none of rule 1's days.
		assertEquals(0x20, water.slaves.get(0).rules[3][0]);
	}

	@Test
	public void pauseTimersOnTimeAndRename() throws Exception {
		openAsAdmin();
		AlertDialog d = details(1);
		d.findViewById(R.id.stoptimer2).performClick();
		// stoptimer2 sets 0x04 in the device's stoptimer; the icon turns to timeroff once
		// cfg.setSingeltimerflag reports the ack.
		assertTrue(AppHost.waitFor(() -> water.slaves.get(1).stoptimer == 0x04 && cfg.setSingeltimerflag, 5000)); // its ack
		assertEquals(R.drawable.timeroff, shadowOf(d.findViewById(R.id.stoptimer2).getBackground()).getCreatedFromResId());
		d.findViewById(R.id.stoptimer).performClick();
		// The all-timers button sets 0x1F, the five low bits.
		assertTrue(AppHost.waitFor(() -> water.slaves.get(1).stoptimer == 0x1F, 5000));
		d.findViewById(R.id.DefaultOnimesbt).performClick();
		Dialog on = ShadowDialog.getLatestDialog();
		((TextView) on.findViewById(R.id.Mslavename)).setText("300");
		// The default-time field cuts 300 back to 240 as it is typed, before any button press.
		assertEquals("240", text(on.findViewById(R.id.Mslavename)));
		((TextView) on.findViewById(R.id.Mslavename)).setText("25");
		on.findViewById(R.id.Modefineslavenamesurebt).performClick();
		toast("默认时间设置成功");
		assertEquals(25, water.slaves.get(1).ontime);
		d = details(1);
		// The new default shows only after the details dialog is read again.
		assertEquals("默认开启时间设置为25分钟", text(d.findViewById(R.id.DefaultOnimes)));
		d.findViewById(R.id.Modefineslavename).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((TextView) name.findViewById(R.id.Mslavename)).setText("东边菜地水阀门");
		// 东边菜地水阀门 has seven characters, one over the limit of six, so only a toast appears.
		name.findViewById(R.id.Modefineslavenamesurebt).performClick();
		toast("长度过长,最大6个字");
		((TextView) name.findViewById(R.id.Mslavename)).setText("东边水阀");
		name.findViewById(R.id.Modefineslavenamesurebt).performClick();
		assertTrue(AppHost.waitFor(() -> text(tile(1, R.id.backnameTV)).startsWith("东边水阀"), 8000));
		// The device holds the name in the byte form WaterSystem.name gives.
		assertArrayEquals(WaterSystem.name("东边水阀"), water.slaves.get(1).name);
	}

	@Test
	public void deleteModeDeletesAndBackLeavesIt() throws Exception {
		openAsAdmin();
		View mark = tile(1, R.id.delete_markView);
		assertEquals(View.GONE, mark.getVisibility());
		// A long press on a tile puts every tile into delete mode.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		assertTrue(AppHost.waitFor(() -> tile(1, R.id.delete_markView).getVisibility() == View.VISIBLE, 2000));
		// While delete mode is on, Back only leaves it; the screen stays open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppHost.waitFor(() -> tile(1, R.id.delete_markView).getVisibility() == View.GONE, 2000));
		assertTrue(!screen.isFinishing());
		menu(7);
		assertTrue(AppHost.waitFor(() -> tile(1, R.id.delete_markView).getVisibility() == View.VISIBLE, 2000));
		// Tapping a mark removes that slave from the device and the grid, and 插座 moves up to
		// position 1.
		tile(1, R.id.delete_markView).performClick();
		assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 2, 8000));
		assertTrue(text(tile(1, R.id.backnameTV)).startsWith("插座"));
		assertEquals(2, water.slaves.size());
		// With delete mode off, Back finishes the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void menuPasswordAndUsers() throws Exception {
		openAsAdmin();
		menu(0);
		AlertDialog psw = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) psw.findViewById(R.id.oldpsw)).setText(PSW);
		((TextView) psw.findViewById(R.id.newpsw)).setText("87654321");
		((TextView) psw.findViewById(R.id.confirmpsw)).setText("87654321");
		// Old, new and confirm are all filled; confirming sends the change, and the device's first
		// user gets the new password.
		psw.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> water.users.get(0)[1].equals("87654321"), 8000));
		menu(1);
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.checkUser)).setText("1380000003");
		((TextView) add.findViewById(R.id.Checkpsw)).setText("111111");
		add.findViewById(R.id.checksubit).performClick();
		// A 10-digit phone is refused at once: the phone must have 11 digits and the password 6.
		assertEquals("电话11位,密码6位", text(add.findViewById(R.id.regpswwaar)));
		((TextView) add.findViewById(R.id.checkUser)).setText("13800000003");
		add.findViewById(R.id.checksubit).performClick();
		toast("添加用户成功");
		assertEquals("13800000003", water.users.get(2)[0]);
		// Two more users are added directly on the device, making five; the sixth is refused by
		// the device with 用户已满.
		water.user("13800000004", "222222", 0).user("13800000005", "333333", 0);
		menu(1);
		Dialog full = ShadowDialog.getLatestDialog();
		((TextView) full.findViewById(R.id.checkUser)).setText("13800000006");
		((TextView) full.findViewById(R.id.Checkpsw)).setText("444444");
		full.findViewById(R.id.checksubit).performClick();
		assertTrue(AppHost.waitFor(() -> text(full.findViewById(R.id.regpswwaar)).equals("用户已满,请删除某个用户，再添加"), 8000));
		menu(2);
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 8000));
		AlertDialog users = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(5, users.getListView().getCount());
		assertEquals("13800000002", users.getListView().getAdapter().getItem(1));
		// Picks position 1 (13800000002) and confirms; the users after it move up one place.
		users.getListView().performItemClick(null, 1, 1);
		users.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		assertEquals(4, water.users.size());
		assertEquals("13800000003", water.users.get(1)[0]);
	}

	@Test
	public void menuRefreshQrFirmwareAndTimers() throws Exception {
		openAsAdmin();
		// A slave waiting in pairing joins the device's list when refresh (item 3) runs.
		water.pairing.add(new WaterSystem.Slave("新阀", 1, 3.3, -60));
		menu(3);
		toast("正在更新");
		assertTrue(AppHost.waitFor(() -> water.slaves.size() == 4, 5000));
		menu(4);
		// AppHost.qrText reads the QR image back as text, which must equal the master id.
		assertEquals(ID, AppHost.qrText(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_image)));
		menu(5);
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.softname) != null, 8000));
		Dialog version = ShadowDialog.getLatestDialog();
		assertEquals("软件版本号：3.0", text(version.findViewById(R.id.softname)));
		assertEquals("WIFI硬件版本号：1.0", text(version.findViewById(R.id.hardname)));
		// Confirming the update sets the device's updating flag.
		version.findViewById(R.id.up_ok).performClick();
		toast("主机固件正在更新，请勿断电断网");
		assertTrue(water.updating);
		// Item 6 pauses all timers, and its label then changes to 恢复定时操作.
		menu(6);
		toast("设置成功");
		assertEquals(1, water.timersOff);
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("恢复定时操作", text(items.getAdapter().getView(6, null, items).findViewById(R.id.tv_item)));
	}

	@Test
	public void backIconClosesScreen() throws Exception {
		openAsAdmin();
		// tv_date is the back icon; finishing leaves the low-battery task queued, and only destroy
		// removes it.
		screen.findViewById(R.id.tv_date).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(screen.handler.hasCallbacks(screen.GetLowBattThread));
		controller.pause().stop().destroy();
		assertTrue(!screen.handler.hasCallbacks(screen.GetLowBattThread));
	}
}
