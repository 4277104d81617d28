package com.garbenor.im;

import android.database.Cursor;

public interface XMessageFactory {
	public XMessage createXMessage(String uniqueId,int nType);
	public XMessage createXMessage(Cursor cursor);
}
