/*
 * Turns an Android database Cursor into an object of type T.
 */
package com.garbenor.core.db;

import android.database.Cursor;

public interface XDBObjectCreator<T> {
	
	public T createObject(Cursor cursor);
	
}
