/*
 * Maps a recent chat activity type to an activity class name and starts that activity with the id
 * and name extras that BaseChatActivity reads.
 */
package com.garbenor.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * 会话类型（最近会话的activityType）对应打开的界面
 */
public class ActivityType {
	
	private static SparseArray<String> sClassNames = new SparseArray<String>();
	
	public static void registerActivityClassName(int activityType,String className){
		sClassNames.put(activityType, className);
	}
	
	public static void launchChatActivity(Activity activity,int activityType,String id,String name){
		String className = sClassNames.get(activityType);
		// An unregistered type starts nothing.
		if(className != null){
			Intent i = new Intent();
			i.setClassName(activity, className);
			i.putExtra("id", id);
			i.putExtra("name", name);
			activity.startActivity(i);
		}
	}
}
