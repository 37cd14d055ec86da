/*
 * Checks DevDao's stored Master rows. Saving an id that is already stored rewrites that row where
 * it stands, new ids follow in the order they were saved, and removeDev deletes by id so
 * getDevById then returns null.
 */
package nj.njiot.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** DevDao keeps the devices in the order they were added, rewrites one by id and removes one by id. */
@RunWith(RobolectricTestRunner.class)
public class DevDaoTest {

	/**
	 * Every field is set at slot 0, the slot the assertions read back.
	 */
	static Master master(String id, String oldId, String name, String psw) {
		Master m = new Master();
		m.setId(id, 0);
		m.setoldId(oldId, 0);
		m.setNickName(name, 0);
		m.setPass(psw, 0);
		return m;
	}

	@Test
	public void keepsRewritesAndRemoves() {
		DevDao dao = new DevDao(RuntimeEnvironment.getApplication());
		dao.saveDev(master("B0000000000000B0", "QR-B", "乙", null), 0);
		dao.saveDev(master("A0000000000000A0", "QR-A", "甲", "123456"), 0);
		// Same id as the first save: B stays at position 0 with the new name and password, and
		// oldId is unchanged.
		dao.saveDev(master("B0000000000000B0", "QR-B", "改名", "654321"), 0);

		List<Master> list = dao.getDevList();
		assertEquals(2, list.size());
		assertEquals("B0000000000000B0", list.get(0).getId(0));
		assertEquals("改名", list.get(0).getNickName(0));
		assertEquals("654321", list.get(0).getPass(0));
		assertEquals("QR-B", list.get(0).getoldId(0));
		assertEquals("甲", list.get(1).getNickName(0));

		dao.removeDev("B0000000000000B0");
		list = dao.getDevList();
		assertEquals(1, list.size());
		assertEquals("A0000000000000A0", list.get(0).getId(0));
		assertNull(dao.getDevById("B0000000000000B0"));
	}
}
