/*
 * A single shared registry that runs numbered events through registered runners and reports when
 * they end. pushEvent runs the runner on a cached thread pool, runEvent on the calling thread;
 * either way the event stays in mRunningEvents from start until its runner returns. The end is
 * then delivered on the main thread to the listeners for the event's code and to those attached to
 * the event. cancelEvent only takes the event off the running list, which suppresses its end
 * notice; the manager does not interrupt the runner.
 */
package com.garbenor.core;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidEventManager extends EventManager{

	private static AndroidEventManager sInstance = new AndroidEventManager();
	
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	
	/**
	 * One runner per code; registering a code again replaces its runner.
	 */
	private final SparseArray<OnEventRunner> mRunners = new SparseArray<OnEventRunner>();
	private final SparseArray<List<OnEventListener>> mListeners = new SparseArray<List<OnEventListener>>();
	private final List<Event> mRunningEvents = new ArrayList<Event>();
	
	public static AndroidEventManager getInstance(){
		return sInstance;
	}
	
	private AndroidEventManager(){
	}
	
	public void registerEventRunner(int code,OnEventRunner runner){
		synchronized (mRunners) {
			mRunners.put(code, runner);
		}
	}
	
	public void addEventListener(int code,OnEventListener l){
		synchronized (mListeners) {
			List<OnEventListener> ls = mListeners.get(code);
			if(ls == null){
				ls = new ArrayList<OnEventListener>();
				mListeners.put(code, ls);
			}
			// A listener is added at most once per code.
			if(!ls.contains(l)){
				ls.add(l);
			}
		}
	}
	
	public void removeEventListener(int code,OnEventListener l){
		synchronized (mListeners) {
			List<OnEventListener> ls = mListeners.get(code);
			if(ls != null){
				ls.remove(l);
			}
		}
	}
	
	public Event pushEvent(int code,Object... params){
		return pushEventEx(code, null, params);
	}
	
	public Event pushEventEx(int code,OnEventListener listener,Object... params){
		final Event e = startEvent(code, listener, params);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				runAndNotify(e);
			}
		});
		return e;
	}
	
	public Event runEvent(int code,Object... params){
		Event e = startEvent(code, null, params);
		runAndNotify(e);
		return e;
	}
	
	private Event startEvent(int code,OnEventListener listener,Object[] params){
		Event e = new Event(code, params);
		if(listener != null){
			e.addEventListener(listener);
		}
		// Tracked before the runner starts, so hasEventRunning sees the event as soon as it is
		// pushed.
		synchronized (mRunningEvents) {
			mRunningEvents.add(e);
		}
		return e;
	}
	
	private void runAndNotify(final Event e){
		OnEventRunner runner;
		synchronized (mRunners) {
			runner = mRunners.get(e.getEventCode());
		}
		// With no runner registered, the event skips running and goes straight to the end notice.
		if(runner != null){
			try{
				runner.onEventRun(e);
			}catch(Exception ex){
				ex.printStackTrace();
				e.setFailException(ex);
				e.setSuccess(false);
			}
		}
		synchronized (mRunningEvents) {
			// remove returns false once cancelEvent has run, so a cancelled event is never
			// reported.
			if(!mRunningEvents.remove(e)){
				return;
			}
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				notifyEventRunEnd(e);
			}
		});
	}
	
	private void notifyEventRunEnd(Event e){
		// Listener lists are copied under their locks, so listeners may change registrations while
		// being called; the set calls each one once, code listeners first.
		Set<OnEventListener> ls = new LinkedHashSet<OnEventListener>();
		synchronized (mListeners) {
			List<OnEventListener> global = mListeners.get(e.getEventCode());
			if(global != null){
				ls.addAll(global);
			}
		}
		synchronized (e.mEventListeners) {
			ls.addAll(e.mEventListeners);
		}
		for(OnEventListener l : ls){
			l.onEventRunEnd(e);
		}
	}
	
	void notifyEventProgress(final Event e){
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				List<OnEventProgressListener> ls;
				synchronized (e.mProgressListeners) {
					ls = new ArrayList<OnEventProgressListener>(e.mProgressListeners);
				}
				for(OnEventProgressListener l : ls){
					l.onEventProgress(e, e.getProgress());
				}
			}
		});
	}
	
	private void runOnMainThread(Runnable r){
		// On the main thread the code runs inline, so runEvent called from the main thread
		// notifies before it returns.
		if(Looper.myLooper() == Looper.getMainLooper()){
			r.run();
		}else{
			XApplication.getMainThreadHandler().post(r);
		}
	}
	
	public boolean hasEventRunning(int code){
		// Null params match any running event with this code.
		return getRuningEvent(code, (Object[])null) != null;
	}
	
	public Event getRuningEvent(int code,Object... params){
		synchronized (mRunningEvents) {
			for(Event e : mRunningEvents){
				if(e.getEventCode() == code 
						&& (params == null || Arrays.equals(params, e.getParams()))){
					return e;
				}
			}
		}
		return null;
	}
	
	public boolean isEventRunning(Event e){
		synchronized (mRunningEvents) {
			return mRunningEvents.contains(e);
		}
	}
	
	public void cancelEvent(Event e){
		e.setCancel();
		synchronized (mRunningEvents) {
			mRunningEvents.remove(e);
		}
	}
	
	public void addEventProgressListener(Event e,OnEventProgressListener l){
		synchronized (e.mProgressListeners) {
			e.mProgressListeners.add(l);
		}
	}
	
	public void removeEventProgressListener(Event e,OnEventProgressListener l){
		synchronized (e.mProgressListeners) {
			e.mProgressListeners.remove(l);
		}
	}
}
