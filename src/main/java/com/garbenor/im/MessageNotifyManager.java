/*
 * Lazily created singleton that stores a per-chat on/off switch for new-message notifications in a
 * SharedPreferences file named after the current local user; chats never set count as on.
 */
package com.garbenor.im;

import android.content.SharedPreferences;

/**
 * 每个会话是否提醒新消息（按用户保存）
 */
public class MessageNotifyManager {
	
	private static MessageNotifyManager sInstance;
	
	public static synchronized MessageNotifyManager getInstance(){
		if(sInstance == null){
			sInstance = new MessageNotifyManager();
		}
		return sInstance;
	}
	
	private SharedPreferences getPrefs(){
		return IMKernel.getInstance().getContext().getSharedPreferences("msgnotify_" + IMKernel.getLocalUser(), 0);
	}
	
	public boolean isNotify(String chatId){
		return getPrefs().getBoolean(chatId, true);
	}
	
	public void setNotify(String chatId,boolean bNotify){
		getPrefs().edit().putBoolean(chatId, bNotify).commit();
	}
}
