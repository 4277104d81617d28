/*
 * Keeps one SQLite database per logged-in user. A static accessor opens it lazily and reopens it
 * whenever the local user changes. Synchronized helpers read one row, list table names by pattern
 * and delete rows.
 */
package com.garbenor.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

import java.util.ArrayList;
import java.util.List;

public class XDB {

	private static XDB sInstance;
	
	/**
	 * The user the current instance was opened for; each getInstance call compares it with the
	 * local user.
	 */
	private static String sUser;
	
	private final SQLiteDatabase mDatabase;
	
	/** the logged-in user's database */
	public static synchronized XDB getInstance(){
		String user = IMKernel.getLocalUser();
		// On a user change the old database is closed before the new one opens. A null user maps
		// to "xdb.db", and user "u1" maps to "xdb_u1.db".
		if(sInstance == null || !TextUtils.equals(user, sUser)){
			sUser = user;
			if(sInstance != null){
				sInstance.mDatabase.close();
			}
			sInstance = new XDB(user == null ? "xdb.db" : "xdb_" + user + ".db");
		}
		return sInstance;
	}
	
	private XDB(String name){
		mDatabase = XApplication.getApplication().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
	}
	
	public SQLiteDatabase getDatabase(){
		return mDatabase;
	}
	
	public synchronized <T> T readItem(String table,String where,XDBObjectCreator<T> creator){
		// A missing table yields null instead of running the query.
		if(!DBUtils.tabbleIsExist(table, mDatabase)){
			return null;
		}
		// The limit "1" fetches only the first matching row; a null where clause matches all rows.
		Cursor c = mDatabase.query(table, null, where, null, null, null, null, "1");
		try{
			return c.moveToFirst() ? creator.createObject(c) : null;
		}finally{
			c.close();
		}
	}
	
	/**
	 * likePattern uses SQL LIKE wildcards, so "msg_%" lists every table whose name starts with msg
	 * followed by any character.
	 */
	public synchronized List<String> readTableNamesLike(String likePattern){
		Cursor c = mDatabase.rawQuery("select name from sqlite_master where type='table' and name like ?", 
				new String[]{likePattern});
		try{
			List<String> names = new ArrayList<String>();
			while(c.moveToNext()){
				names.add(c.getString(0));
			}
			return names;
		}finally{
			c.close();
		}
	}
	
	public synchronized void deleteWhere(String table,String where,boolean bCheckTable){
		// With bCheckTable false the existence check is skipped and the delete runs directly.
		if(!bCheckTable || DBUtils.tabbleIsExist(table, mDatabase)){
			mDatabase.delete(table, where, null);
		}
	}
}
