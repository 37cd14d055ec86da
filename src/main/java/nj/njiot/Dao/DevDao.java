/*
 * Stores devices in the SQLite table dev through DatabaseHelper, and every method opens its own
 * database handle and closes it before returning. saveDev writes one slot of a Master as an
 * upsert. It first tries an update keyed on id and inserts only when no row matched. getDevList
 * reads every row back as a single-slot Master, and getDevById scans that list. findDevMaxId and
 * findDevById work on SQLite's implicit rowid, not on the id column.
 */
package nj.njiot.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import nj.njiot.db.DatabaseHelper;
import nj.njiot.db.DevService;

/**
 * The stored devices (table dev of NJNZ1.db): id, name = the scanned QR text (oldId), nickname, password.
 * The list keeps the order the devices were added in.
 */
public class DevDao implements DevService {

	private DatabaseHelper helper;

	public DevDao(Context context) {
		helper = new DatabaseHelper(context);
	}

	@Override
	public boolean saveDev(Master master, int pos) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", master.getId(pos));
		values.put("name", master.getoldId(pos));
		values.put("nickname", master.getNickName(pos));
		values.put("password", master.getPass(pos));
		// Update first, insert only when n is 0. A second save of the same id rewrites its row in
		// place, so the row keeps its rowid and its place in the list.
		int n = db.update("dev", values, "id=?", new String[]{master.getId(pos)});
		if (n == 0) {
			db.insert("dev", null, values);
		}
		db.close();
		return true;
	}

	@Override
	public Master getDevById(String id) {
		// Reads the whole table and compares against slot 0 of each Master, because getDevList
		// fills only slot 0. Returns null when no row matches.
		for (Master m : getDevList()) {
			if (id.equals(m.getId(0))) {
				return m;
			}
		}
		return null;
	}

	@Override
	public boolean removeDev(String DevId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int n = db.delete("dev", "id=?", new String[]{DevId});
		db.close();
		return n > 0;
	}

	@Override
	public int findDevMaxId() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// rowid is SQLite's implicit row key and is not the id column that saveDev writes.
		Cursor c = db.rawQuery("SELECT MAX(rowid) FROM dev", null);
		int max = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		db.close();
		return max;
	}

	@Override
	public boolean findDevById(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// True only when a row with this rowid exists.
		Cursor c = db.rawQuery("SELECT rowid FROM dev WHERE rowid=?", new String[]{String.valueOf(id)});
		boolean found = c.moveToFirst();
		c.close();
		db.close();
		return found;
	}

	@Override
	public List<Master> getDevList() {
		List<Master> list = new ArrayList<Master>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// ORDER BY rowid gives insertion order, and saveDev keeps it on updates. Each row becomes
		// its own Master with its data in slot 0.
		Cursor c = db.rawQuery("SELECT id,name,nickname,password FROM dev ORDER BY rowid", null);
		while (c.moveToNext()) {
			Master m = new Master();
			m.setId(c.getString(0), 0);
			m.setoldId(c.getString(1), 0);
			m.setNickName(c.getString(2), 0);
			m.setPass(c.getString(3), 0);
			list.add(m);
		}
		c.close();
		db.close();
		return list;
	}
}
