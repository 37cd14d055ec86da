/*
 * Tests FrameDevMain, the grid of one house's units in a water system, against a WaterSystem whose
 * slaves list holds each unit's name, type, house, switch state, rules and on-time. Setup copies
 * each unit into the static DevicePar arrays, sets cfg.Slave2House, then opens house 1, where the
 * grid must show two tiles. Tests click tiles and dialogs, then wait for the unit's fields to
 * change and for the dialog text to be redrawn. Each rule is four ints: a day bitmask, start hour,
 * start minute and minutes on. From the assertions, 0x02 reads as Monday, 0x04 as Tuesday and 0x80
 * as Sunday.
 */
package nj.njiot.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.util.Arrays;

import nj.njiot.AppHost;
import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.framewater_dev.DevicePar;
import standin.WaterSystem;

/**
 * FrameDevMain, opened for house 1 (Intent extra pos) while the water system's session stands, against the water
 * system stand-in: one-key rule (AC), one-key on/off (AD) and each unit's switch, details, rule, rename, on-time
 * and delete. The house's units are given as the app keeps them (cfg.Slave2House, GetSlave2houseOK): no water
 * reply fills them.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameDevMainTest {

	/**
	 * Device ID of the water system added to the relay and opened as the current session.
	 */
	static final String ID = "32A1B2C3D4E5F628";
	WaterSystem water;
	ActivityController<FrameDevMain> controller;
	FrameDevMain screen;
	GridView grid;

	@Before
	public void open() throws Exception {
		water = AppHost.relay().add(new WaterSystem(ID, "123456"));
		for (int i = 0; i < 3; i++) {
			// Units 0 and 1 are type 1 in house 1, and unit 2 is type 2 in house 0.
			WaterSystem.Slave s = new WaterSystem.Slave("阀门" + i, i < 2 ? 1 : 2, 3.2, -70);
			s.house = i < 2 ? 1 : 0;
			water.slaves.add(s);
			// The DevicePar arrays are static and shared, so each slot is reset to match its unit:
			// type copied, switch off, no rename.
			DevicePar.SlaveClass[i] = (byte) s.type;
			DevicePar.Slave_IsOnOff[i] = 0;
			DevicePar.Slave_backname[i] = null;
		}
		// Unit 0 starts with rule 1 on Monday and Tuesday at 7:05 for 30 minutes and a 20-minute
		// on-time, which showsAUnitsDetails reads back.
		water.slaves.get(0).rules[0] = new int[]{0x06, 7, 5, 30};
		water.slaves.get(0).ontime = 20;
		AppHost.session(ID);
		// Static flags are reset so state left by other tests does not change what the screen
		// does.
		cfg.water_dev = cfg.fire_dev = cfg.all_set = false;
		cfg.ConLoginServiceOk = true;
		cfg.canclerulse = 1;
		cfg.Dev_Num = 3;
		cfg.SlaveRepeatNum = 0;
		// Every Slave2House entry starts at 0xFFFF and only entries 0 and 1 are set; the grid must
		// then show exactly two tiles.
		Arrays.fill(cfg.Slave2House, 0xFFFF);
		cfg.Slave2House[0] = 0;
		cfg.Slave2House[1] = 1;
		// The extra pos picks house 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameDevMain.class).putExtra("pos", 1);
		controller = Robolectric.buildActivity(FrameDevMain.class, intent).setup();
		screen = controller.get();
		// Raised only after setup has run; the wait for two tiles follows it.
		cfg.GetSlave2houseOK = true;
		grid = screen.findViewById(R.id.gv);
		assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 2, 10000));
	}

	@After
	public void close() throws Exception {
		// DNSiSEER is raised while the screen's threads are ended, then lowered, and
		// GetSlaveInfoOK is cleared, so the next test starts with both false.
		cfg.DNSiSEER = true;
		AppHost.endThreads(FrameDevMain.class);
		cfg.DNSiSEER = false;
		cfg.GetSlaveInfoOK = false;
	}

	View tile(int i, int view) {
		return grid.getChildAt(i).findViewById(view);
	}

	void menu(int item) {
		screen.findViewById(R.id.iv_date).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, item, item);
	}

	static String text(Dialog d, int view) {
		return ((TextView) d.findViewById(view)).getText().toString();
	}

	/** Whether the latest dialog shows the text in that view. */
	static boolean shows(int view, String s) {
		// Returns false while no dialog has shown or the latest one lacks the view, so it can be
		// polled inside waitFor.
		View v = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(view);
		return v != null && s.equals(((TextView) v).getText().toString());
	}

	/** Opens unit i's details (A3) and returns the dialog once it shows them (the last tile is taken as 'add'). */
	Dialog details(int i) throws Exception {
		// Waits until the details dialog shows the default on-time built from the unit's ontime;
		// for example, 20 gives the text ending in 20 minutes.
		tile(i, R.id.iv).performClick();
		assertTrue(AppHost.waitFor(() -> shows(R.id.DefaultOnimes, "默认开启时间设置为" + water.slaves.get(i).ontime + "分钟"), 5000));
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the rule dialog that is showing: start time from its time picker, duration, then confirms. */
	void rule(int hour, int minute, String minutes) {
		// The rule dialog is captured before the time picker opens, because the picker then
		// becomes the latest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.starttime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the picked time reach the rule dialog before the duration is typed and the
		// rule confirmed.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) d.findViewById(R.id.SlaveContinetime)).setText(minutes);
		d.findViewById(R.id.rulesurebt).performClick();
	}

	@Test
	public void switchesAUnit() throws Exception {
		tile(0, R.id.btonoff).performClick();
		// One click turns unit 0 on, after which the tile's icon must be created from frame_on.
		assertTrue(AppHost.waitFor(() -> water.slaves.get(0).onoff == 1 && cfg.ConTurnonoff, 3000));
		assertEquals(R.drawable.frame_on, shadowOf(((ImageView) tile(0, R.id.btonoff)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void showsAUnitsDetails() throws Exception {
		Dialog d = details(0);
		assertEquals("星期一,星期二,7:05启动,30分钟后关闭", text(d, R.id.slaverule1));
		assertEquals("默认开启时间设置为20分钟", text(d, R.id.DefaultOnimes));
	}

	/** A socket (class 2) whose rule includes Sunday (bit 0x80) shows the rule. */
	@Test
	public void showsASocketsSundayRule() throws Exception {
		// Both the unit's type and its DevicePar copy become 2; the day byte 0x82 is 0x80 for
		// Sunday plus 0x02 for Monday.
		water.slaves.get(0).type = DevicePar.SlaveClass[0] = 2;
		water.slaves.get(0).rules[0] = new int[]{0x82, 7, 5, 30};
		assertEquals("星期一,星期日,7:05启动,30分钟后关闭", text(details(0), R.id.slaverule1));
	}

	/** A cleared duration is saved as 0 minutes, in rule 1 and rule 2. */
	@Test
	public void savesAClearedDurationAsZero() throws Exception {
		// An empty duration saves rule 1 as {0x06, 7, 5, 0}; rule 2, with no day ticked, becomes
		// {0, 6, 40, 0}.
		details(0).findViewById(R.id.Modefineslaverule1).performClick();
		rule(7, 5, "");
		assertTrue(AppHost.waitFor(() -> shows(R.id.slaverule1, "星期一,星期二,7:05启动,0分钟后关闭"), 3000));
		assertArrayEquals(new int[]{0x06, 7, 5, 0}, water.slaves.get(0).rules[0]);
		ShadowDialog.getLatestDialog().findViewById(R.id.Modefineslaverule2).performClick();
		rule(6, 40, "");
		assertTrue(AppHost.waitFor(() -> Arrays.equals(new int[]{0, 6, 40, 0}, water.slaves.get(0).rules[1]), 3000));
	}

	/** Leaving the screen ends its polling thread. */
	@Test
	public void leavingEndsThePolling() throws Exception {
		// Running pause, stop and destroy must end the Det_exchange thread.
		controller.pause().stop().destroy();
		assertTrue(AppHost.ended(FrameDevMain.class, "Det_exchange"));
	}

	/** Days left ticked by an earlier dialog are not sent; Sunday (bit 0x80) keeps the rule shown. */
	@Test
	public void savesAUnitsRule() throws Exception {
		// SlaveRepeatNum is preset to 0x10, and the saved day byte must be exactly 0x82 at 18:30
		// for 45 minutes, without that bit.
		cfg.SlaveRepeatNum = 0x10;
		details(0).findViewById(R.id.Modefineslaverule1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ck3).performClick();
		d.findViewById(R.id.ck8).performClick();
		rule(18, 30, "45");
		assertTrue(AppHost.waitFor(() -> Arrays.equals(new int[]{0x82, 18, 30, 45}, water.slaves.get(0).rules[0]), 3000));
		assertTrue(AppHost.waitFor(() -> shows(R.id.slaverule1, "星期一,星期日,18:30启动,45分钟后关闭"), 3000));
	}

	@Test
	public void renamesAUnit() throws Exception {
		// The text typed in the rename dialog is sent as the unit's name in WaterSystem.name form,
		// and the tile label shows it.
		details(0).findViewById(R.id.Modefineslavename).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.Mslavename)).setText("东区");
		d.findViewById(R.id.Modefineslavenamesurebt).performClick();
		assertTrue(AppHost.waitFor(() -> Arrays.equals(WaterSystem.name("东区"), water.slaves.get(0).name), 3000));
		assertTrue(AppHost.waitFor(() -> "东区".equals(((TextView) tile(0, R.id.backnameTV)).getText().toString()), 3000));
	}

	@Test
	public void setsAUnitsOnTime() throws Exception {
		// The on-time dialog reuses the rename dialog's views; 90 typed there becomes the unit's
		// ontime.
		details(0).findViewById(R.id.DefaultOnimesbt).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.Mslavename)).setText("90");
		d.findViewById(R.id.Modefineslavenamesurebt).performClick();
		assertTrue(AppHost.waitFor(() -> water.slaves.get(0).ontime == 90, 3000));
		assertTrue(AppHost.waitFor(() -> shows(R.id.DefaultOnimes, "默认开启时间设置为90分钟"), 3000));
	}

	@Test
	public void deletesAUnit() throws Exception {
		// A long click shows the delete marks, and idling lets that finish before a mark is
		// clicked. Deleting removes a unit, cfg.Dev_Num goes from 3 to 2, and the marks hide
		// again.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		tile(0, R.id.delete_markView).performClick();
		assertTrue(AppHost.waitFor(() -> water.slaves.size() == 2 && cfg.Dev_Num == 2, 5000));
		assertEquals(View.GONE, tile(0, R.id.delete_markView).getVisibility());
	}

	@Test
	public void setsOneRuleForTheWholeHouse() throws Exception {
		// Menu row 0 opens the house rule dialog. With ck1 ticked at 5:20 for 15 minutes, both
		// house-1 units get {1, 5, 20, 15}, while the house-0 unit keeps an all-zero rule.
		menu(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ck1).performClick();
		rule(5, 20, "15");
		assertTrue(AppHost.waitFor(() -> cfg.Setall, 3000));
		assertArrayEquals(new int[]{1, 5, 20, 15}, water.slaves.get(0).rules[0]);
		assertArrayEquals(new int[]{1, 5, 20, 15}, water.slaves.get(1).rules[0]);
		assertArrayEquals(new int[4], water.slaves.get(2).rules[0]);
	}

	@Test
	public void switchesTheWholeHouseOnAndOff() throws Exception {
		// Menu row 2 switches both house-1 units on and row 3 switches them off; the house-0 unit
		// stays off throughout.
		menu(2);
		assertTrue(AppHost.waitFor(() -> cfg.switchall && water.slaves.get(0).onoff == 1 && water.slaves.get(1).onoff == 1, 3000));
		assertEquals(0, water.slaves.get(2).onoff);
		menu(3);
		assertTrue(AppHost.waitFor(() -> water.slaves.get(0).onoff == 0 && water.slaves.get(1).onoff == 0, 3000));
	}
}
