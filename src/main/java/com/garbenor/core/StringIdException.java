/*
 * An exception that carries a string resource id, which Event.getFailMessage looks up to show as
 * the failure text.
 */
package com.garbenor.core;

public class StringIdException extends Exception{
	private static final long serialVersionUID = 1L;
	
	private final int mStringId;

	public StringIdException(int stringId) {
		mStringId = stringId;
	}
	
	public int getStringId(){
		return mStringId;
	}
}
