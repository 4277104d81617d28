/*
 * Base for objects attached to a BaseActivity that receive its pause and back-press calls;
 * returning true from onBackPressed consumes the press.
 */
package com.garbenor.core;

public abstract class ActivityPlugin<T extends BaseActivity> {

	protected T mActivity;
	
	public void setActivity(T activity){
		mActivity = activity;
	}
	
	protected void onPause(){
	}
	
	public boolean onBackPressed(){
		return false;
	}
}
