/*
 * Ties an activity to the shared event manager. It pushes events with itself as their listener,
 * subscribes to event codes, and passes each finished event to the handlers registered for its
 * code. Events started with pushEvent also show a progress dialog, which is dismissed when that
 * event ends. onDestroy removes every code subscription and per-event listener the activity added.
 * Every activity finishes itself when LoginActivityLaunched runs.
 */
package com.garbenor.core;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class XBaseActivity extends BaseActivity implements EventManager.OnEventListener,
													EventManager.OnEventProgressListener{

	public interface ActivityEventHandler{
		public void onHandleEventEnd(Event event,XBaseActivity activity);
	}
	
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	protected boolean mIsShowChatRoomBar = true;
	
	private final SparseArray<List<ActivityEventHandler>> mActivityEventHandlers = new SparseArray<List<ActivityEventHandler>>();
	private final List<Integer> mManagedEventCodes = new ArrayList<Integer>();
	private final List<Event> mPushedEvents = new ArrayList<Event>();
	private final List<Event> mProgressEvents = new ArrayList<Event>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every activity subscribes to this code, so launching the login screen closes all the
		// others.
		addAndManageEventListener(EventCode.LoginActivityLaunched);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(Integer code : mManagedEventCodes){
			mEventManager.removeEventListener(code, this);
		}
		for(Event e : mPushedEvents){
			e.removeEventListener(this);
		}
	}
	
	/**
	 * The dialog is dismissed only in onEventRunEnd for this event, so it stays up until the event
	 * ends.
	 */
	public Event pushEvent(int code,Object... params){
		Event e = pushEventNoProgress(code, params);
		mProgressEvents.add(e);
		showXProgressDialog();
		return e;
	}
	
	public Event pushEventNoProgress(int code,Object... params){
		// The activity is this event's listener; the event is kept in mPushedEvents so onDestroy
		// can detach from events still running.
		Event e = mEventManager.pushEventEx(code, this, params);
		mPushedEvents.add(e);
		return e;
	}
	
	public void addAndManageEventListener(int code){
		// Codes already present are ignored, so the activity is registered at most once per code.
		if(!mManagedEventCodes.contains(code)){
			mManagedEventCodes.add(code);
			mEventManager.addEventListener(code, this);
		}
	}
	
	public void removeEventListener(int code){
		// Integer.valueOf selects remove(Object); remove(int) would treat the code as a list
		// index.
		mManagedEventCodes.remove(Integer.valueOf(code));
		mEventManager.removeEventListener(code, this);
	}
	
	public void registerActivityEventHandler(int code,ActivityEventHandler handler){
		List<ActivityEventHandler> hs = mActivityEventHandlers.get(code);
		if(hs == null){
			hs = new ArrayList<ActivityEventHandler>();
			mActivityEventHandlers.put(code, hs);
		}
		hs.add(handler);
	}
	
	public void registerActivityEventHandlerEx(int code,ActivityEventHandler handler){
		registerActivityEventHandler(code, handler);
		addAndManageEventListener(code);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.LoginActivityLaunched && !isFinishing()){
			finish();
		}
		mPushedEvents.remove(event);
		if(mProgressEvents.remove(event)){
			dismissXProgressDialog();
		}
		List<ActivityEventHandler> hs = mActivityEventHandlers.get(event.getEventCode());
		if(hs != null){
			// Loops over a copy, so a handler can register more handlers for the same code without
			// a concurrent modification error.
			for(ActivityEventHandler h : new ArrayList<ActivityEventHandler>(hs)){
				h.onHandleEventEnd(event, this);
			}
		}
	}

	@Override
	public void onEventProgress(Event e, int progress) {
	}
}
