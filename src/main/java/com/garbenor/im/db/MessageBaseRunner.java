/*
 * Stores chat messages in SQLite, with one table per conversation named "msg" plus the other
 * side's id. As an event runner, DB_SaveMessage creates the table on first use and inserts the
 * message; any other event code deletes either one message or a whole conversation. Static helpers
 * rewrite a message's mutable columns and read pages back from the newest message. Every table
 * check and write locks the shared database object, as VCardProvider does.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.db.DBUtils;
import com.garbenor.core.db.XDB;
import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息表的读写：每个会话一张表"msg"+对方id；DB_SaveMessage(XMessage)、DB_DeleteMessage(会话id[,消息id])
 */
public class MessageBaseRunner implements EventManager.OnEventRunner{

	public static String getTableName(String otherSideId){
		return "msg" + otherSideId;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		// Any other code is treated as a delete, with parameters conversation id and an optional
		// message id.
		if(event.getEventCode() == EventCode.DB_SaveMessage){
			XMessage xm = (XMessage)event.getParamAtIndex(0);
			SQLiteDatabase db = getDatabase();
			String table = getTableName(xm.getOtherSideId());
			synchronized (db) {
				if(!DBUtils.tabbleIsExist(table, db)){
					db.execSQL("CREATE TABLE " + table + " (msgid TEXT PRIMARY KEY, type INTEGER, userid TEXT, "
							+ "username TEXT, groupname TEXT, content TEXT, fromself INTEGER, sendtime INTEGER, "
							+ "extstring TEXT, extobj BLOB, url TEXT, filesize INTEGER, flags INTEGER)");
				}
				ContentValues cv = toContentValues(xm);
				// Id, type and fromself are written only on insert; toContentValues holds only the
				// columns updateMessage rewrites.
				cv.put("msgid", xm.getId());
				cv.put("type", xm.getType());
				cv.put("fromself", xm.isFromSelf() ? 1 : 0);
				// SQLiteDatabase.insert returns -1 rather than throwing on a duplicate msgid, so
				// saving twice keeps the first row.
				db.insert(table, null, cv);
			}
		}else{
			String id = (String)event.getParamAtIndex(0);
			String msgId = (String)event.getParamAtIndex(1);
			// A null or empty message id deletes every row; otherwise single quotes are doubled
			// inside the quoted id.
			XDB.getInstance().deleteWhere(getTableName(id), 
					TextUtils.isEmpty(msgId) ? null : "msgid='" + msgId.replace("'", "''") + "'", true);
		}
		// Success is set even when the insert added no row.
		event.setSuccess(true);
	}
	
	public static void updateMessage(XMessage xm){
		SQLiteDatabase db = getDatabase();
		synchronized (db) {
			String table = getTableName(xm.getOtherSideId());
			if(DBUtils.tabbleIsExist(table, db)){
				db.update(table, toContentValues(xm), "msgid=?", new String[]{xm.getId()});
			}
		}
	}
	
	/**
	 * 读取一页消息，按时间先后排列
	 * @param nEnd 从最新一条往前数，已读取的条数
	 */
	public static List<XMessage> readMessages(String otherSideId,int fromType,int nEnd,int nCount){
		List<XMessage> xms = new ArrayList<XMessage>();
		SQLiteDatabase db = getDatabase();
		String table = getTableName(otherSideId);
		MessageCreator creator = new MessageCreator(otherSideId, fromType);
		synchronized (db) {
			if(DBUtils.tabbleIsExist(table, db)){
				// The limit is "offset,count": with nEnd 20 and nCount 10, the newest 20 are
				// skipped and the next 10 read, newest first; rowid orders messages with equal
				// send times.
				Cursor c = db.query(table, null, null, null, null, null, "sendtime DESC, rowid DESC", nEnd + "," + nCount);
				try{
					while(c.moveToNext()){
						xms.add(creator.createObject(c));
					}
				}finally{
					c.close();
				}
			}
		}
		// Reversed so the page is returned oldest first.
		Collections.reverse(xms);
		return xms;
	}
	
	static SQLiteDatabase getDatabase(){
		return XDB.getInstance().getDatabase();
	}
	
	private static ContentValues toContentValues(XMessage xm){
		ContentValues cv = new ContentValues();
		cv.put("userid", xm.getUserId());
		cv.put("username", xm.getUserName());
		cv.put("groupname", xm.getGroupName());
		cv.put("content", xm.getContent());
		cv.put("sendtime", xm.getSendTime());
		cv.put("extstring", xm.getExtString());
		try{
			// If serialization fails, extobj is left out of the values, so an update keeps the old
			// blob and an insert stores null.
			cv.put("extobj", xm.getExtObj() == null ? null : SystemUtils.objectToByteArray(xm.getExtObj()));
		}catch(Exception e){
			e.printStackTrace();
		}
		cv.put("url", xm.getUrl());
		cv.put("filesize", xm.getFileSize());
		cv.put("flags", xm.getFlags());
		return cv;
	}
	
	public static Object byteArrayToObject(byte[] data){
		// Null data, or any error while reading, returns null.
		if(data == null){
			return null;
		}
		try{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try{
				return ois.readObject();
			}finally{
				ois.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
