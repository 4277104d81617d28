/*
 * Stores three new-message alert switches (notify, sound and vibrate), each true by default, in a
 * preferences file named after the logged-in user, so each user keeps their own settings. The file
 * is looked up again on every call, so values follow whoever is logged in at that moment.
 */
package com.garbenor.im;

import android.content.SharedPreferences;

/**
 * 新消息提醒的开关（按用户保存）
 */
public class IMConfigManager {
	
	private static IMConfigManager sInstance;
	
	public static synchronized IMConfigManager getInstance(){
		if(sInstance == null){
			sInstance = new IMConfigManager();
		}
		return sInstance;
	}
	
	private SharedPreferences getPrefs(){
		// With no one logged in, string concatenation makes the file name "imconfig_null".
		return IMKernel.getInstance().getContext().getSharedPreferences("imconfig_" + IMKernel.getLocalUser(), 0);
	}
	
	public boolean isReceiveNewMessageNotify(){
		return getPrefs().getBoolean("notify", true);
	}
	
	public void setReceiveNewMessageNotify(boolean bNotify){
		// commit writes synchronously before returning.
		getPrefs().edit().putBoolean("notify", bNotify).commit();
	}
	
	public boolean isReceiveNewMessageSoundNotify(){
		return getPrefs().getBoolean("sound", true);
	}
	
	public void setReceiveNewMessageSoundNotify(boolean bNotify){
		getPrefs().edit().putBoolean("sound", bNotify).commit();
	}
	
	public boolean isReceiveNewMessageVibrateNotify(){
		return getPrefs().getBoolean("vibrate", true);
	}
	
	public void setReceiveNewMessageVibrateNotify(boolean bNotify){
		getPrefs().edit().putBoolean("vibrate", bNotify).commit();
	}
}
