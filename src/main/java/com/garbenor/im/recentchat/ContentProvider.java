/*
 * Gives the recent-chat text for one message type, registered by type.
 */
package com.garbenor.im.recentchat;

import android.content.Context;

import com.garbenor.im.XMessage;

/**
 * 某类消息显示的文字
 */
public interface ContentProvider {
	public String getContent(Context context,XMessage m);
}
