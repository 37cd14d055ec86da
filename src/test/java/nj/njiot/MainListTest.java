/*
 * Checks MainActivity's start-up list. row and name read one row of the device list. shows tests a
 * row's icon by the resource its background was created from, and checks its name colour. A device
 * the relay knows shows its online icon and colour, while one the relay lacks keeps the offline
 * look.
 */
package nj.njiot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

/** Start: the stored devices are listed by name with their type's online/offline icon and colour. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

	@Before
	public void setUp() throws Exception {
		// The relay is shared, and clearing it drops devices left by earlier tests.
		AppHost.relay().clear();
	}

	static View row(MainActivity main, int pos) {
		// Returns null while the row is not laid out yet, which callers rely on inside their wait
		// conditions.
		return ((ListView) main.findViewById(R.id.devlist)).getChildAt(pos);
	}

	static String name(MainActivity main, int pos) {
		return ((TextView) row(main, pos).findViewById(R.id.devName)).getText().toString();
	}

	static boolean shows(MainActivity main, int pos, int icon, int colour) {
		TextView name = row(main, pos).findViewById(R.id.devName);
		ImageView fish = row(main, pos).findViewById(R.id.fishview);
		// The background can be null before any status arrives, so it is checked before its
		// resource id is read.
		return fish.getBackground() != null && shadowOf(fish.getBackground()).getCreatedFromResId() == icon
				&& name.getCurrentTextColor() == main.getResources().getColor(colour);
	}

	@Test
	public void listsStoredDevicesWithOnlineAndOfflineIcons() throws Exception {
		AppHost.relay().add(new Device("0102030405060726", "123456"));
		AppHost.store("0102030405060726", "体温计", "123456");
		AppHost.store("0A0B0C0D0E0F1018", "湿度计", "abcde");
		MainActivity main = AppHost.startMain().get();
		// MainActivity fills cfg.MacAddr at start, and the bytes are compared exactly as listed.
		assertArrayEquals(new byte[]{(byte) 0xe1, (byte) 0xc0, (byte) 0xd3, (byte) 0xb2, (byte) 0xa1, (byte) 0x9f}, cfg.MacAddr);
		assertEquals("体温计", name(main, 0));
		assertEquals("湿度计", name(main, 1));
		// The online state arrives from the relay later, so the icons are waited for.
		assertTrue(AppHost.waitFor(() -> shows(main, 0, R.drawable.temperatureonline, R.color.eye)
				&& shows(main, 1, R.drawable.humidity, R.color.sbc_header_text), 8000));
	}

	@Test
	public void emptyListAsksToAddAHost() throws Exception {
		MainActivity main = AppHost.startMain().get();
		assertEquals(0, ((ListView) main.findViewById(R.id.devlist)).getChildCount());
		// With no stored devices the list stays empty and a toast asks for one.
		assertEquals("请添加主机", ShadowToast.getTextOfLatestToast());
	}
}
