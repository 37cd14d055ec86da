/*
 * Opens the NJCONTORL.db SQLite file and creates its single table, named by ContolrDev constants,
 * with three text columns for id, name and phone number.
 */
package nj.njiot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContorlDb extends SQLiteOpenHelper {

	private static final int VERSION = 1;  //版本号 
    /**
     * Lets a caller choose the file name and version; a version above the one stored on disk
     * triggers onUpgrade.
     */
    public ContorlDb (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {  
		super(context, name, factory, version);
	}


	private static final String dbFileName = "NJCONTORL.db";  //数据名及后缀

	public ContorlDb(Context context)
    {
        super(context, dbFileName , null, VERSION);
    }
    @Override  
    public void onCreate(SQLiteDatabase db) {  
    	
        db.execSQL(  
                "CREATE TABLE "+ContolrDev.ContolrDevtable+"("
        		+ContolrDev.ContolrDevId_KEY+" TEXT ,"
        		+ContolrDev.ContolrDevname_KEY+" TEXT, "
                +ContolrDev.ContolrDevPhoneNum_KEY+" TEXT) ") ;
      
    }  
  
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        // Upgrading drops the table and rebuilds it empty, so every stored row is lost.
        db.execSQL("DROP TABLE IF EXISTS "+ContolrDev.ContolrDevtable);  
        onCreate(db);  
    }  
}
