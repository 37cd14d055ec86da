/*
 * Creates the NJMACPSW.db SQLite file with one macpsw table of MAC address and password text
 * pairs; the one- and two-argument constructors supply that name and version 1.
 */
package nj.njiot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MacPswDbhelp extends SQLiteOpenHelper {

	private static final int VERSION=1;  //版本号 

	private static final String dbFileName = "NJMACPSW.db";  //数据名及后缀

	public MacPswDbhelp(Context context)
	{
		this(context, dbFileName);
	}

	public MacPswDbhelp(Context context, String name)
	{
		this(context, name, null, VERSION);
	}

	public MacPswDbhelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE macpsw(MACADDR TEXT ,PSW TEXT)") ;
	}

	/**
	 * A version change keeps the existing table and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
