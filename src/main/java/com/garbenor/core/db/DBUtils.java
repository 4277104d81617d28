/*
 * Checks whether a table exists by counting matching table rows in sqlite_master, closing the
 * cursor even when reading throws.
 */
package com.garbenor.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {

	public static boolean tabbleIsExist(String tableName,SQLiteDatabase db){
		Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", 
				new String[]{tableName});
		try{
			return c.moveToFirst() && c.getInt(0) > 0;
		}finally{
			c.close();
		}
	}
}
