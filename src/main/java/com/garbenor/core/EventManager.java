/*
 * Declares the callbacks of the event system: one does an event's work and may throw, one hears
 * when an event ends, one hears its progress.
 */
package com.garbenor.core;

public abstract class EventManager {

	public interface OnEventListener{
		public void onEventRunEnd(Event event);
	}
	
	public interface OnEventRunner{
		public void onEventRun(Event event) throws Exception;
	}
	
	public interface OnEventProgressListener{
		public void onEventProgress(Event e,int progress);
	}
}
