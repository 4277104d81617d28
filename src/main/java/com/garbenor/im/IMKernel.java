package com.garbenor.im;

import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

public class IMKernel {

	private static final String PREFS = "imkernel";
	private static final String KEY_USER = "user";
	private static final String KEY_PWD = "pwd";
	
	private static IMKernel sInstance = new IMKernel();
	
	private IMLoginInfo mLoginInfo;
	
	public static IMKernel getInstance(){
		return sInstance;
	}
	
	private static SharedPreferences getPrefs(){
		return XApplication.getApplication().getSharedPreferences(PREFS, 0);
	}
	
	public static String getLocalUser(){
		IMLoginInfo info = sInstance.getLoginInfo();
		return info == null ? null : info.getUser();
	}
	
	public static boolean canLogin(){
		return sInstance.getLoginInfo() != null;
	}
	
	public synchronized IMLoginInfo getLoginInfo(){
		if(mLoginInfo == null){
			SharedPreferences sp = getPrefs();
			String user = sp.getString(KEY_USER, null);
			String pwd = sp.getString(KEY_PWD, null);
			if(user != null && pwd != null){
				mLoginInfo = XApplication.getApplication().createIMLoginInfo(user, pwd);
			}
		}
		return mLoginInfo;
	}
	
	public void login(String userId,String pwd){
		synchronized (this) {
			getPrefs().edit().putString(KEY_USER, userId).putString(KEY_PWD, pwd).commit();
			mLoginInfo = XApplication.getApplication().createIMLoginInfo(userId, pwd);
		}
		XApplication.getApplication().notifyUserInitial();
	}
	
	public synchronized void logout(){
		getPrefs().edit().clear().commit();
		mLoginInfo = null;
	}
}
