package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.Event;

public class RecentChatClearUnreadCountRunner extends RecentChatSaveRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String id = (String) event.getParamAtIndex(0);
		ContentValues cv = new ContentValues();
		cv.put("unreadcount", 0);
		if(TextUtils.isEmpty(id)){
			db.update("recentchat", cv, null, null);
		}else{
			db.update("recentchat", cv, "userid=?", new String[]{id});
		}
	}
}
