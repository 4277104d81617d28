package com.garbenor.im.recentchat;

import android.text.TextUtils;
import android.util.SparseArray;

import com.garbenor.core.XApplication;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.library.R;

/**
 * 消息的最近会话：id为对方（群）id，未读为收到且未读的消息
 */
public class XMessageRecentChatProvider implements RecentChatProvider{
	
	private static SparseArray<ContentProvider> sContentProviders = new SparseArray<ContentProvider>();
	
	public static void registerContentProvider(int messageType,ContentProvider cp){
		sContentProviders.put(messageType, cp);
	}
	
	public static String getContentByProvider(XMessage m){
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
	public void handleRecentChat(RecentChat rc, Object obj) {
		XMessage msg = (XMessage)obj;
		String name = msg.isFromGroup() ? msg.getGroupName() : msg.getUserName();
		if(TextUtils.isEmpty(name) && !msg.isFromGroup()){
			name = VCardProvider.getInstance().getCacheName(msg.getUserId());
		}
		if(!TextUtils.isEmpty(name)){
			rc.setName(name);
		}
		rc.setContent(getContent(msg));
		rc.setActivityType(msg.getFromType());
	}

	@Override
	public boolean isUnread(Object obj) {
		XMessage msg = (XMessage)obj;
		return !msg.isFromSelf() && !msg.isReaded();
	}
	
	protected String getContent(XMessage msg){
		return getContentByProvider(msg);
	}
}
