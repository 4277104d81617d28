/*
 * Chat list view that keeps both parent constructors and only overrides the pull-down beyond
 * height, returning minus 30 dp converted to pixels for the current screen.
 */
package com.garbenor.tongxiang.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garbenor.im.ui.XChatListView;
import com.garbenor.utils.SystemUtils;

public class TXChatListView extends XChatListView{

	public TXChatListView(Context context) {
		super(context);
	}
	
	public TXChatListView(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	@Override
	protected int getPullDownBeyondHeight() {
		return SystemUtils.dipToPixel(getContext(), -30);
	}
	
}
