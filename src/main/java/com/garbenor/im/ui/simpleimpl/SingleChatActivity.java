/*
 * Chat screen variant that returns from-type 1 and reports itself as not a group chat.
 */
package com.garbenor.im.ui.simpleimpl;

import com.garbenor.im.ui.ChatActivity;

/**
 * 单聊：id为对方的用户id
 */
public class SingleChatActivity extends ChatActivity{

	@Override
	protected int getFromType() {
		return 1;
	}

	@Override
	protected boolean isGroupChat() {
		return false;
	}
}
