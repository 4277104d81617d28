/*
 * Callback interface that reports whether a given object counts as checked.
 */
package com.garbenor.im.ui.friend;

public interface OnCheckCallBack {

	public boolean isCheck(Object obj);
	
}
