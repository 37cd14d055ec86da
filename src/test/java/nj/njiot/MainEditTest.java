/*
 * Exercises MainActivity's long-press menu on the device list. longPressMenu calls the list's
 * long-click listener directly and picks a menu item, where item 0 deletes and item 1 renames;
 * rename fills the name field and confirms. Renames are checked against both the stored nickname
 * and the shown row. An empty name, or one over six characters, only toasts.
 */
package nj.njiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nj.njiot.Dao.DevDao;

/** Long-press a device: "修改" renames it (1-6 characters), "删除" removes it. */
@RunWith(RobolectricTestRunner.class)
public class MainEditTest {

	static void longPressMenu(MainActivity main, int pos, int item) {
		ListView list = main.findViewById(R.id.devlist);
		// The listener is called directly with the row view, so no touch handling is involved; the
		// id and the position are both pos.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idling runs the work posted by the menu click before the test looks at the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void rename(MainActivity main, String name) {
		longPressMenu(main, 0, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void renameTakesOneToSixCharacters() throws Exception {
		AppHost.store("0102030405060726", "体温计", "123456");
		MainActivity main = AppHost.startMain().get();
		rename(main, "");
		assertEquals("主机名字不能为空", ShadowToast.getTextOfLatestToast());
		// Seven characters, one over the limit.
		rename(main, "卧室的体温计啊");
		assertEquals("名字不超过6字", ShadowToast.getTextOfLatestToast());
		// Five characters is accepted and saved as the first nickname.
		rename(main, "卧室体温计");
		assertEquals("卧室体温计", new DevDao(main).getDevById("0102030405060726").getNickName(0));
		assertTrue(AppHost.waitFor(() -> "卧室体温计".equals(MainListTest.name(main, 0)), 2000));
	}

	@Test
	public void deleteRemovesTheDevice() throws Exception {
		AppHost.store("0102030405060726", "体温计", "123456");
		AppHost.store("0A0B0C0D0E0F1018", "湿度计", "abcde");
		MainActivity main = AppHost.startMain().get();
		longPressMenu(main, 0, 0);
		// Deleting position 0 removes the first stored device, which leaves the humidity unit as
		// the only row.
		assertEquals(1, new DevDao(main).getDevList().size());
		assertTrue(AppHost.waitFor(() -> ((ListView) main.findViewById(R.id.devlist)).getChildCount() == 1
				&& "湿度计".equals(MainListTest.name(main, 0)), 2000));
	}
}
