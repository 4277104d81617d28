/*
 * Stores app settings in SharedPreferences, split across two preference files. The login display
 * value, login type and first-start flag always use the fixed file named "default". The generic
 * string, int, boolean and list accessors use a file named after the current local user, looked up
 * again on every call. When no user is logged in, that user file is also "default", so both groups
 * share one namespace. Boolean access for the beep, vibrate and notify keys goes to
 * IMConfigManager instead of either file, and every write uses commit(), which writes
 * synchronously.
 */
package com.garbenor.tongxiang;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;

import java.util.ArrayList;
import java.util.List;

public class TXSharedPreferenceDefine {

	public static final String KEY_SPEAKERON = "sperkeron";
	public static final String KEY_BEEPON = "beepon";
	public static final String KEY_VIBRATEON = "vibrateon";
	public static final String KEY_NOTIFYON = "notifyon";
	public static final String KEY_CHAT_BG = "chatbg";
	public static final String KEY_DEVICE_UUID = "deviceuuid";
	public static final String KEY_LOGIN_TYPE = "logintype";
	
	public static final String KEY_LOGIN_SHOW = "loginshow";
	
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_GAG = "gag";
	
	public static final String KEY_GROUP_NOTIFYON = "groupnotify";
	/**
	 * 第一次启动
	 */
	public static final String KEY_FIRST_START = "firststart";
	
	
	private static String getUserIdString() {
		// TextUtils.isEmpty treats both null and "" as empty, so a missing local user falls back
		// to the "default" file name.
		return TextUtils.isEmpty(IMKernel.getLocalUser())?"default":IMKernel.getLocalUser();
	}
	
	public static String getLoginValue() {
		// Uses the fixed "default" file rather than getUserIdString(), so the value stays the same
		// whichever user is logged in.
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
		return preferences.getString(KEY_LOGIN_SHOW, "");
	}
	
	public static void setLoginValue(String value) {
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
		preferences.edit().putString(KEY_LOGIN_SHOW, value).commit();
	}
	
	public static void removeLoginType(){
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
		// Removing the key makes getLoginType() return its "" default again.
		preferences.edit().remove(KEY_LOGIN_TYPE).commit();
	}
	
	public static String getLoginType() {
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
		return preferences.getString(KEY_LOGIN_TYPE, "");
	}
	
	public static void setLoginType(String value) {
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
		preferences.edit().putString(KEY_LOGIN_TYPE, value).commit();
	}
	
	/**
	 * 第一次启动
	 * 
	 */
	public static Boolean isFirstStart() {
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written, so a fresh install reports a first
		// start until setFirstStartOver() stores false.
		return preferences.getBoolean(KEY_FIRST_START, true);
	}
	
	public static void setFirstStartOver() {
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
		preferences.edit().putBoolean(KEY_FIRST_START, false).commit();
	}
	
	public static String getStringValue(String key,String defval) {
		// Per-user file: the same key read under a different logged-in user returns that user's
		// value, or defval.
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences(getUserIdString(), Context.MODE_PRIVATE);
		return preferences.getString(key, defval);
	}
	public static void setStringValue(String key,String value) {
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences(getUserIdString(), Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();
	}
	
	public static boolean getBooleanValue(String key,boolean defval) {
		// The beep, vibrate and notify keys ignore defval and the preference files, and return
		// IMConfigManager's current setting; any other key is read from the per-user file.
		if(KEY_BEEPON.equals(key)){
			return IMConfigManager.getInstance().isReceiveNewMessageSoundNotify();
		}else if(KEY_VIBRATEON.equals(key)){
			return IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify();
		}else if(KEY_NOTIFYON.equals(key)){
			return IMConfigManager.getInstance().isReceiveNewMessageNotify();
		}else{
			SharedPreferences preferences = XApplication.getApplication().getSharedPreferences(getUserIdString(), Context.MODE_PRIVATE);
			return preferences.getBoolean(key, defval);
		}
	}
	public static void setBooleanValue(String key,boolean value) {
		// Routes keys the same way as getBooleanValue, so a value written here is read back from
		// the same store.
		if(KEY_BEEPON.equals(key)){
			IMConfigManager.getInstance().setReceiveNewMessageSoundNotify(value);
		}else if(KEY_VIBRATEON.equals(key)){
			IMConfigManager.getInstance().setReceiveNewMessageVibrateNotify(value);
		}else if(KEY_NOTIFYON.equals(key)){
			IMConfigManager.getInstance().setReceiveNewMessageNotify(value);
		}else{
			SharedPreferences preferences = XApplication.getApplication().getSharedPreferences(getUserIdString(), Context.MODE_PRIVATE);
			preferences.edit().putBoolean(key, value).commit();
		}
	}
	public static void setIntValue(String key,int value){
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences(getUserIdString(), Context.MODE_PRIVATE);
		preferences.edit().putInt(key, value).commit();
	}
	
	public static int getIntValue(String key,int defdata) {
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences(getUserIdString(), Context.MODE_PRIVATE);
		return preferences.getInt(key, defdata);
		
	}
	
	public static void setStringSetValue(String key,List<String> list){
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences(getUserIdString(), Context.MODE_PRIVATE);
		// Joins each element with a trailing comma, e.g. ["a","b"] becomes "a,b,". An empty list
		// becomes "". Elements must not contain commas, or they come back split into several
		// entries.
		StringBuffer sb= new StringBuffer();  
		for(String temp:list){  
			sb.append(temp).append(","); 
		}
		preferences.edit().putString(key, sb.toString()).commit();
	}
	
	public static List<String> getStringSetValue(String key,List<String> defdata) {
		SharedPreferences preferences = XApplication.getApplication().getSharedPreferences(getUserIdString(), Context.MODE_PRIVATE);
		// A null default separates "key absent" (return defdata) from a stored empty list ("").
		String value = preferences.getString(key, null);
		if(value!=null){
			// An empty string is special-cased because "".split(",") yields [""], not an empty
			// array. split also drops trailing empty strings, so "a,b," reads back as [a,b].
			String[] temps = value.length() == 0 ? new String[0] : value.split(",");// 分割  
			if(temps!=null){
				List<String> list = new ArrayList<String>();
				for(String temp:temps){
					list.add(temp);
				}
				return list;
			}
		}
		// Reached only when the key was never written for this user.
		return defdata;
	}
}
