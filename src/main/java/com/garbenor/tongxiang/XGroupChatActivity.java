/*
 * Chat screen variant that returns from-type 2, reports itself as a group chat, and hides the
 * title-bar text button as soon as it is created.
 */
package com.garbenor.tongxiang;

import android.view.View;

import com.garbenor.im.ui.ChatActivity;

/**
 * 群聊：id为群id；标题右边的按钮先隐藏，知道与群的关系后再显示
 */
public class XGroupChatActivity extends ChatActivity{
	
	protected View mViewTitleRight;

	@Override
	protected int getFromType() {
		return 2;
	}

	@Override
	protected boolean isGroupChat() {
		return true;
	}
	
	@Override
	public View addTextButtonInTitleRight(int textId) {
		// The button is kept in mViewTitleRight and set GONE right after creation, so any later
		// code that shows it must go through this field.
		mViewTitleRight = super.addTextButtonInTitleRight(textId);
		mViewTitleRight.setVisibility(View.GONE);
		return mViewTitleRight;
	}
}
