/*
 * Builds FramewaterSet against a WaterSystem with three slaves, whose types are copied into
 * DevicePar.SlaveClass. The static rules selection is reset so the screen starts on slave index 2
 * and rule 0. The test then picks device, rule, start time, duration and repeat days through the
 * screen's pickers and popups, and checks each displayed value. Finally it saves and reads the
 * stored rule back from the WaterSystem.
 */
package nj.njiot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nj.njiot.framewater_dev.DevicePar;
import nj.njiot.framewater_dev.rules;
import standin.WaterSystem;

/** FramewaterSet, opened as FrameWater opens it, saves one rule (APP AB) to a unit of the water system stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FramewaterSetTest {

	static final String ID = "30A1B2C3D4E5F628";

	/** Picks a row of the OptionsPickerView dialog that a click opened and confirms it. */
	static void pick(int row) {
		Dialog d = ShadowDialog.getLatestDialog();
		View finish = d.findViewById(R.id.tv_finish);
		// The picker's list is reached by layout position: the second child of the finish button's
		// grandparent.
		ListView list = (ListView) ((android.view.ViewGroup) ((View) finish.getParent()).getParent()).getChildAt(1);
		list.performItemClick(null, row, row);
		finish.performClick();
	}

	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	@Test
	public void savesTheRuleChosenOnTheScreen() throws Exception {
		WaterSystem water = AppHost.relay().add(new WaterSystem(ID, "123456"));
		String[] names = {"温度计", "阀门1", "插座"};
		int[] types = {3, 1, 2};
		for (int i = 0; i < 3; i++) {
			water.slaves.add(new WaterSystem.Slave(names[i], types[i], 3.2, -70));
			// SlaveClass is static and read by the screen, so it must match the slaves' types.
			DevicePar.SlaveClass[i] = (byte) types[i];
		}
		AppHost.session(ID);
		cfg.water_dev = true;
		cfg.Dev_Num = 3;
		// Static rule state left by another run would change the starting values checked below.
		rules.Rules_pos = rules.Repet_Cnt = 0;
		rules.SlaveDev_index = 2;
		FramewaterSet screen = Robolectric.buildActivity(FramewaterSet.class, new Intent(RuntimeEnvironment.getApplication(), FramewaterSet.class)).setup().get();
		assertEquals("插座-2", ((TextView) screen.findViewById(R.id.dev_choice_value)).getText().toString());
		assertEquals("关闭", ((TextView) screen.findViewById(R.id.tv_repeat_value)).getText().toString());

		screen.findViewById(R.id.dev_choice).performClick();
		// Row 0 ends up as slaves.get(1), the type-1 valve, as the final assert shows.
		pick(0);
		screen.findViewById(R.id.Rsw_rule).performClick();
		pick(2);
		screen.findViewById(R.id.ring_rl).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(6, 45);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.findViewById(R.id.cont_time).performClick();
		((TextView) popup().findViewById(R.id.contime)).setText("40");
		popup().findViewById(R.id.subtime).performClick();
		screen.findViewById(R.id.repeat_rl).performClick();
		// cycle1 and cycle3 set bits 0 and 2 of the repeat mask: 1 + 4 = 5.
		popup().findViewById(R.id.cycle1).performClick();
		popup().findViewById(R.id.cycle3).performClick();
		popup().findViewById(R.id.cycle_sure).performClick();
		assertEquals("水阀-1", ((TextView) screen.findViewById(R.id.dev_choice_value)).getText().toString());
		assertEquals("规则3", ((TextView) screen.findViewById(R.id.sw_rule_value)).getText().toString());
		assertEquals("06:45", ((TextView) screen.findViewById(R.id.tv_ring_value)).getText().toString());
		assertEquals("40分钟", ((TextView) screen.findViewById(R.id.cont_time_value)).getText().toString());
		assertEquals("周一,周三", ((TextView) screen.findViewById(R.id.tv_repeat_value)).getText().toString());

		screen.findViewById(R.id.set_btn).performClick();
		assertTrue(AppHost.waitFor(() -> screen.isFinishing(), 4000));
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// The stored rule reads {repeat mask, hour, minute, minutes} = {5, 6, 45, 40}. It is in
		// slot 2 because the rule was picked as row 2.
		assertArrayEquals(new int[]{5, 6, 45, 40}, water.slaves.get(1).rules[2]);
	}
}
