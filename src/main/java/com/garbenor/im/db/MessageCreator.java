/*
 * Turns one cursor row of a conversation's message table into an XMessage for XDB reads. The
 * factory builds the message, then fromType is set from the constructor value. For group messages
 * the group id is also set from the constructor value.
 */
package com.garbenor.im.db;

import android.database.Cursor;

import com.garbenor.core.db.XDBObjectCreator;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;

/**
 * 从某会话的消息表读出XMessage
 */
public class MessageCreator implements XDBObjectCreator<XMessage>{
	
	private final String mOtherSideId;
	private final int mFromType;
	
	public MessageCreator(String otherSideId,int fromType){
		mOtherSideId = otherSideId;
		mFromType = fromType;
	}

	@Override
	public XMessage createObject(Cursor cursor) {
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(cursor);
		xm.setFromType(mFromType);
		if(xm.isFromGroup()){
			xm.setGroupId(mOtherSideId);
		}
		return xm;
	}
}
