/*
 * Reads and writes master-controller rows through a ContorlDb helper built once per instance.
 * ConDevquery scans the table for an id and copies the match into the object passed in,
 * ConDevinsert adds a row, and ConDevupdate rewrites rows by id. All three take their values from
 * the public fields of the given ContolrDev.
 */
package nj.njiot.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ControlDbFun {
	private ContorlDb contorlDbHelp;
	 public ControlDbFun(Context context) {
		 contorlDbHelp = new ContorlDb(context);
		    
	  } 
	 
/*------------master----------------*/
	public int ConDevquery(ContolrDev Condev){
		 // Returns 1 and fills Condev from the first row whose id equals Condev.ContolrDevId, else
		 // 0; for rows (A,n1,p1),(B,n2,p2) and id B, the scan passes A, copies B, n2 and p2, and
		 // stops.
		 int find = 0;
         SQLiteDatabase db = contorlDbHelp.getWritableDatabase();  
         Cursor cursor = db.query(ContolrDev.ContolrDevtable, null, null, null,null, null, null);  
         if(cursor != null){
        	 while (cursor.moveToNext()) {
        		 String save_id = cursor.getString(cursor.getColumnIndex("ContolrDevId"));
           	     String save_name = cursor.getString(cursor.getColumnIndex("ContolrDevname"));
           	     String save_num = cursor.getString(cursor.getColumnIndex("ContolrDevPhoneNum"));
           	   try
           	   {
           	     if (save_id.equals(Condev.ContolrDevId)) {
           		     Log.w("info", "有相同的记录"+"=="+"id是 "+save_id+"=="+"name为 "+save_name+"电话是"+save_num);
           		     Condev.SetDevId(save_id);
           		     Condev.Setmastername(save_name);
           		     Condev.Setphonenum(save_num);
           		     find = 1;
           		     break;
           	     }
           	   }catch(NullPointerException e)
           	   {
           		   // rows without an id are skipped
           	   }
             }  
            
             cursor.close();  
         }
		return find;
		
		 
	}
	
	
	/**
	 * Inserts the three fields as a new row without checking for an existing id, and returns the
	 * new row id cast to int, or -1 when SQLite reports a failure.
	 */
	public int ConDevinsert(ContolrDev Condev){
		SQLiteDatabase db = contorlDbHelp.getWritableDatabase();
		ContentValues values = new ContentValues();

		 values.put(ContolrDev.ContolrDevId_KEY, Condev.ContolrDevId);
		 values.put(ContolrDev.ContolrDevname_KEY, Condev.ContolrDevname);
	     values.put(ContolrDev.ContolrDevPhoneNum_KEY, Condev.Contolrphonenum); 
	  
	     long seq = db.insert(ContolrDev.ContolrDevtable, null, values);
	  
	     db.close();  
	     return (int) seq;
			  	
	}
	
	/**
	 * Sets all three columns on each row whose id equals Condev.ContolrDevId; when no row matches,
	 * nothing is written and no row is added.
	 */
	public void ConDevupdate(ContolrDev Condev){
		SQLiteDatabase db = contorlDbHelp.getWritableDatabase();  
		
		ContentValues values = new ContentValues();

	    values.put(ContolrDev.ContolrDevId_KEY, Condev.ContolrDevId); 
	    values.put(ContolrDev.ContolrDevname_KEY, Condev.ContolrDevname); 
	    
	    values.put(ContolrDev.ContolrDevPhoneNum_KEY, Condev.Contolrphonenum); 
	   
	    
	    Log.w("更新数据库","id是 "+Condev.ContolrDevId+"=="+"name为 "+Condev.ContolrDevname+
	    						"=="+"num为 "+Condev.Contolrphonenum);

	 
	    String whereClause = ContolrDev.ContolrDevId_KEY+"= ?";  
	    String[] whereArgs = {String.valueOf(Condev.ContolrDevId)};  

	    db.update(ContolrDev.ContolrDevtable, values, whereClause, whereArgs);
	    db.close(); 
		
	}
}
