/*
 * Static registry mapping a conversation's activityType to a local avatar drawable.
 */
package com.garbenor.im.ui;

import android.util.SparseIntArray;

/**
 * 没有资料的会话（按activityType）使用的本地头像
 */
public class LocalAvatar {
	
	private static SparseIntArray sResIds = new SparseIntArray();
	
	public static void registerAvatarResId(int activityType,int resId){
		sResIds.put(activityType, resId);
	}
	
	/** 0为没有 */
	public static int getAvatarResId(int activityType){
		// SparseIntArray returns 0 for an unregistered type; registering the same type again
		// replaces its id.
		return sResIds.get(activityType);
	}
}
