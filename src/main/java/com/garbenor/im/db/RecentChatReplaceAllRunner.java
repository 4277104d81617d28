package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.db.DBUtils;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.utils.SystemUtils;

import java.util.List;
import java.util.Map;

public class RecentChatReplaceAllRunner extends RecentChatSaveRunner{

	@SuppressWarnings("unchecked")
	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		List<RecentChat> rcs = (List<RecentChat>) event.getParamAtIndex(0);
		Map<String, RecentChat> mapUnreads = (Map<String, RecentChat>) event.getParamAtIndex(1);
		//插入数据
		if(!DBUtils.tabbleIsExist("recentchat", db)){
			db.execSQL(createTableSql());
		}
		db.beginTransaction();
		try{
			db.delete("recentchat", null, null);
			for(RecentChat rc : rcs){
				ContentValues cv = new ContentValues();
				cv.put("userid", rc.getId());
				cv.put("name", rc.getName());
				cv.put("content", rc.getContent());
				cv.put("activitytype", rc.getActivityType());
				cv.put("updatetime", rc.getTime());
				RecentChat unread = mapUnreads.get(rc.getId());
				if(unread != null){
					cv.put("unreadcount", unread.getUnreadMessageCount());
				}
				if(rc.isExtraObjChanged() && rc.getExtraObj() != null){
					try {
						cv.put("extraobj",
								SystemUtils.objectToByteArray(rc.getExtraObj()));
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						rc.setExtraObjChanged(false);
					}
				}
	
				db.insert("recentchat", null, cv);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
}
