/*
 * Base for event runners that write the recentchat table. It locks the shared message database,
 * creates the table if it is missing, hands the open database to onExecute, then marks the event
 * successful.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.db.DBUtils;

/**
 * 最近会话表recentchat的写入
 */
public abstract class RecentChatSaveRunner implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		SQLiteDatabase db = MessageBaseRunner.getDatabase();
		// Locking on the database object keeps table creation and the subclass write from
		// interleaving with other code that holds the same lock.
		synchronized (db) {
			if(!DBUtils.tabbleIsExist("recentchat", db)){
				db.execSQL(createTableSql());
			}
			onExecute(db, event);
		}
		event.setSuccess(true);
	}
	
	protected abstract void onExecute(SQLiteDatabase db,Event event);
	
	/**
	 * These columns are the ones RecentChatManager.checkLoad reads back by name.
	 */
	protected String createTableSql(){
		return "CREATE TABLE recentchat (userid TEXT PRIMARY KEY, name TEXT, content TEXT, activitytype INTEGER, "
				+ "updatetime INTEGER, unreadcount INTEGER DEFAULT 0, extraobj BLOB)";
	}
}
