/*
 * Shows prompt messages (type 10) in the centred time layout, using the message content instead of
 * a formatted time.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;

import com.garbenor.im.XMessage;

/**
 * 提示（类型10）：与时间一样居中显示内容
 */
public class PromptViewProvider extends TimeViewProvider{

	@Override
	public boolean acceptHandle(XMessage msg) {
		return msg.getType() == 10;
	}
	
	@Override
	protected CharSequence getText(Context context, XMessage msg) {
		return msg.getContent();
	}
}
