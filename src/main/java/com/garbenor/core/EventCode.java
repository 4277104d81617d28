/*
 * Gives out distinct int event codes from one shared counter. The fixed constants get 1 to 9 in
 * declaration order, and generateEventCode hands out later ones at runtime.
 */
package com.garbenor.core;

public class EventCode {

	protected static int CODE_INC = 0;
	
	public final static int HTTP_Download = ++CODE_INC;
	public final static int HTTP_PostFile = ++CODE_INC;
	
	public final static int AppForceground = ++CODE_INC;
	public final static int LoginActivityLaunched = ++CODE_INC;
	public final static int UnreadMessageCountChanged = ++CODE_INC;
	
	public final static int DB_DeleteMessage = ++CODE_INC;
	public final static int DB_SaveMessage = ++CODE_INC;
	public final static int IM_ReceiveMessage = ++CODE_INC;
	public final static int HandleRecentChat = ++CODE_INC;
	
	/**
	 * Synchronized so two threads calling at once get different codes; each call returns one more
	 * than the last code given out.
	 */
	public static synchronized int generateEventCode(){
		return ++CODE_INC;
	}
}
