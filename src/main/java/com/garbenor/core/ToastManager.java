/*
 * Shows one toast at a time through an app-wide singleton. Each show posts to the main thread,
 * cancels the previous toast, and builds the new one with the optional creator or else the
 * platform default. Only the application context is stored.
 */
package com.garbenor.core;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

	public interface ToastCreator{
		public Toast createToast(Context context,CharSequence text,int duration);
	}
	
	private static ToastManager sInstance;
	
	private final Context mContext;
	private ToastCreator mToastCreator;
	private Toast mToast;
	
	public static synchronized ToastManager getInstance(Context context){
		if(sInstance == null){
			// Only the application context is kept, so the singleton never holds on to the
			// caller's activity.
			sInstance = new ToastManager(context.getApplicationContext());
		}
		return sInstance;
	}
	
	private ToastManager(Context context){
		mContext = context;
	}
	
	public void setToastCreator(ToastCreator creator){
		mToastCreator = creator;
	}
	
	public void show(int resId){
		show(mContext.getString(resId));
	}
	
	public void show(final CharSequence text){
		// Posting lets show be called from any thread, and mToast is only read or written inside
		// the posted runnable on the main thread.
		XApplication.getMainThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mToast != null){
					mToast.cancel();
				}
				mToast = mToastCreator == null ? Toast.makeText(mContext, text, Toast.LENGTH_SHORT) 
						: mToastCreator.createToast(mContext, text, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}
}
