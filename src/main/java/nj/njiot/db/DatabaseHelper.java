/*
 * Creates the NJNZ1.db SQLite file with one dev table holding id, name, nickname and password
 * columns; the shorter constructors fill in that file name and version 1.
 */
package nj.njiot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String dbFileName = "NJNZ1.db";

    private static final int VERSION = 1;

    public DatabaseHelper(Context context)
    {
        this(context, dbFileName);
    }

    public DatabaseHelper(Context context, String name)
    {
        this(context, name, null, VERSION);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLite gives varchar columns text affinity and does not enforce the declared lengths.
        db.execSQL(" CREATE TABLE [dev] ( [id]  varchar(20), [name] varchar(20),[nickname] varchar(20),[password] varchar(32)  );");
    }

    /**
     * Version changes leave the schema and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

}
