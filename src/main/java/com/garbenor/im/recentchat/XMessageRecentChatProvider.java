/*
 * Builds message-based recent chat rows keyed by the other side's id. Row text comes from per-type
 * ContentProviders shared by all instances.
 */
package com.garbenor.im.recentchat;

import android.util.SparseArray;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.library.R;

/**
 * 消息的最近会话：id为对方（群）id，未读为收到且未读的消息；行的内容由子类填写
 */
public abstract class XMessageRecentChatProvider implements RecentChatProvider{
	
	private static SparseArray<ContentProvider> sContentProviders = new SparseArray<ContentProvider>();
	
	public static void registerContentProvider(int messageType,ContentProvider cp){
		sContentProviders.put(messageType, cp);
	}
	
	public static String getContentByProvider(XMessage m){
		// Lookup order is a registered provider, then the built-in voice or photo string for types
		// 2 and 3, else the message content. E.g. an unregistered type 3 shows the photo string.
		ContentProvider cp = sContentProviders.get(m.getType());
		if(cp != null){
			return cp.getContent(XApplication.getApplication(), m);
		}
		if(m.getType() == 2){
			return XApplication.getApplication().getString(R.string.voice);
		}else if(m.getType() == 3){
			return XApplication.getApplication().getString(R.string.photo);
		}
		return m.getContent();
	}

	@Override
	public String getId(Object obj) {
		return ((XMessage)obj).getOtherSideId();
	}

	@Override
	public long getTime(Object obj) {
		return ((XMessage)obj).getSendTime();
	}

	@Override
	public boolean isUnread(Object obj) {
		XMessage msg = (XMessage)obj;
		// The user's own messages never count as unread.
		return !msg.isFromSelf() && !msg.isReaded();
	}
	
	protected String getContent(XMessage msg){
		return getContentByProvider(msg);
	}
}
