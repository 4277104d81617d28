/*
 * Creates the screen object for an activity by reflection from a replaceable class, ActivityScreen
 * by default, which must have a public constructor taking an Activity and a
 * BaseActivity.BaseAttribute.
 */
package com.garbenor.core;

import android.app.Activity;

public class XScreenFactory {

	private static Class<? extends ActivityScreen> sScreenClass = ActivityScreen.class;
	
	public static void registerImplementation(Class<? extends ActivityScreen> cls){
		sScreenClass = cls;
	}
	
	static ActivityScreen createScreen(Activity activity,BaseActivity.BaseAttribute ba){
		try {
			return sScreenClass.getConstructor(Activity.class, BaseActivity.BaseAttribute.class)
					.newInstance(activity, ba);
		} catch (Exception e) {
			// Any reflection failure, such as a missing constructor, is rethrown as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}
}
