/*
 * Subclass of RecentChatManager that records the last constructed instance in a static field and
 * hands it out.
 */
package com.garbenor.tongxiang.im.recentchat;

import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;

public class TXRecentChatManager extends RecentChatManager{

	private static TXRecentChatManager sInstance;
	
	protected TXRecentChatManager(){
		// The singleton is only set once a constructor has run, so both getters return null before
		// that.
		sInstance = this;
	}
	
	/**
	 * Being static, this hides rather than overrides any base getInstance; which one runs depends
	 * on the class named at the call.
	 */
	public static RecentChatManager getInstance(){
		return getTXInstance();
	}
	
	public static TXRecentChatManager getTXInstance(){
		return sInstance;
	}
	
	@Override
	public RecentChat getRecentChat(String strId) {
		return super.getRecentChat(strId);
	}
	
}
