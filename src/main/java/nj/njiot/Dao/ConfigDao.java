/*
 * Keeps MAC-address and password pairs in the macpsw table opened through MacPswDbhelp. A lookup
 * scans every row and returns the first matching password, or an empty string when none matches.
 * updateConfig uses that result to choose between inserting a new row and updating the existing
 * ones.
 */
package nj.njiot.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import nj.njiot.db.MacPswDbhelp;

public class ConfigDao {
	private String ACTIVITY_TAG = "ConfigDao";
	private MacPswDbhelp contorlDbHelp = null;

	public ConfigDao(Context context) {
		contorlDbHelp = new MacPswDbhelp(context);

	}

	public String getCfgByKey(String key)// 根据MAC地址查询密码
	{
		String accept = "";
		SQLiteDatabase db = contorlDbHelp.getWritableDatabase();
		// No selection is passed, so filtering happens in the loop below; with duplicate MAC rows,
		// the first one read wins.
		Cursor cursor = db.query("macpsw", null, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 遍历出表名
				String MACADDR = cursor.getString(cursor
						.getColumnIndex("MACADDR"));
				String PSW = cursor.getString(cursor.getColumnIndex("PSW"));
				// A row whose MACADDR is null throws here and is skipped.
				try {
					if (MACADDR.equals(key)) {
						Log.w("info", "有相同的记录==MACADDR是 " + MACADDR);
						accept = PSW;
						break;
					}
				} catch (NullPointerException ex) {
					continue;
				}

			}
			cursor.close();
		}

		return accept;

	}

	public void updateConfig(String key, String value) {
		String accept = "";
		accept = getCfgByKey(key);
		// Identity comparison holds for the not-found case because getCfgByKey returns the same
		// interned empty literal.
		if (accept == "")// 没查询到相同的数据库键值
		{
			ConDevinsert(key, value);
		} else {
			SQLiteDatabase db = contorlDbHelp.getWritableDatabase();
			ContentValues cValues = new ContentValues();
			cValues.put("MACADDR", key);
			cValues.put("PSW", value);
			Log.w("更新数据库", "MACADDR是 " + key);

			db.update("macpsw", cValues, "MACADDR= ?",
					new String[] { key });
			db.close();// 关闭数据库
		}

	}

	public int ConDevinsert(String key, String value) {
		SQLiteDatabase dbwriter = contorlDbHelp.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("MACADDR", key);
		cv.put("PSW", value);
		// insert returns -1 on failure, and the cast keeps it as -1.
		long rowid = dbwriter.insert("macpsw", null, cv);
		dbwriter.close();// 关闭数据库防止内存泄露
		return (int) rowid;
	}
}
