/*
 * Holds one event's code, its input parameters, the results a runner adds, and its success,
 * failure, progress and cancel state. Parameters and results can be read by position or as the
 * first value of a requested type. The listener list is guarded by synchronizing on the list
 * itself. Each setProgress call is passed on to the shared AndroidEventManager, and getFailMessage
 * turns the stored exception into text for the user.
 */
package com.garbenor.core;

import com.zenravio.cichu.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Event {

	private final int mEventCode;
	private final Object[] mParams;
	private final List<Object> mReturnParams = new ArrayList<Object>();
	
	private boolean mIsSuccess;
	private Exception mFailException;
	/**
	 * Both fields are volatile, so a value written on one thread is seen by a runner that polls it
	 * on another.
	 */
	private volatile int mProgress;
	private volatile boolean mIsCancel;
	
	final List<EventManager.OnEventListener> mEventListeners = new ArrayList<EventManager.OnEventListener>();
	final List<EventManager.OnEventProgressListener> mProgressListeners = new ArrayList<EventManager.OnEventProgressListener>();
	
	Event(int code,Object[] params){
		mEventCode = code;
		// A null array becomes an empty one, so getParamAtIndex and findParam never need a null
		// check.
		mParams = params == null ? new Object[0] : params;
	}
	
	public int getEventCode(){
		return mEventCode;
	}
	
	Object[] getParams(){
		return mParams;
	}
	
	public Object getParamAtIndex(int index){
		// An index out of range gives null instead of throwing; with two params, index 2 returns
		// null.
		return index >= 0 && index < mParams.length ? mParams[index] : null;
	}
	
	public <T> T findParam(Class<T> c){
		return find(c, mParams);
	}
	
	public void addReturnParam(Object o){
		mReturnParams.add(o);
	}
	
	public Object getReturnParamAtIndex(int index){
		return index >= 0 && index < mReturnParams.size() ? mReturnParams.get(index) : null;
	}
	
	public <T> T findReturnParam(Class<T> c){
		return find(c, mReturnParams.toArray());
	}
	
	@SuppressWarnings("unchecked")
	private static <T> T find(Class<T> c,Object[] objs){
		for(Object o : objs){
			if(c.isInstance(o)){
				return (T)o;
			}
		}
		return null;
	}
	
	public boolean isSuccess(){
		return mIsSuccess;
	}
	
	public void setSuccess(boolean success){
		mIsSuccess = success;
	}
	
	public void setFailException(Exception e){
		mFailException = e;
	}
	
	/**
	 * Checks in a fixed order. A StringIdException gives its string resource, and any IOException
	 * gives the disconnect text. Otherwise the exception's own message is used, and the
	 * server-error text covers no exception or no message.
	 */
	public String getFailMessage(){
		XApplication app = XApplication.getApplication();
		if(mFailException instanceof StringIdException){
			return app.getString(((StringIdException)mFailException).getStringId());
		}
		if(mFailException instanceof IOException){
			return app.getString(R.string.toast_disconnect);
		}
		if(mFailException != null && mFailException.getMessage() != null){
			return mFailException.getMessage();
		}
		return app.getString(R.string.toast_server_error);
	}
	
	public int getProgress(){
		return mProgress;
	}
	
	public void setProgress(int progress){
		mProgress = progress;
		// Notifies on every call, even when the value is unchanged; callers such as the download
		// runner compare first.
		AndroidEventManager.getInstance().notifyEventProgress(this);
	}
	
	public boolean isCancel(){
		return mIsCancel;
	}
	
	void setCancel(){
		mIsCancel = true;
	}
	
	public void addEventListener(EventManager.OnEventListener l){
		synchronized (mEventListeners) {
			mEventListeners.add(l);
		}
	}
	
	public void removeEventListener(EventManager.OnEventListener l){
		synchronized (mEventListeners) {
			mEventListeners.remove(l);
		}
	}
}
