/*
 * Send plugin whose label and icon come from a string and a drawable resource, resolved through
 * the application context.
 */
package com.garbenor.tongxiang.im.ui;

import com.zenravio.cichu.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.SendPlugin;

/**
 * 单聊"更多"中的语音通话
 */
public class CallSendPlugin extends SendPlugin{

	public CallSendPlugin() {
		super(XApplication.getApplication().getString(R.string.chat_btn_plugin_call), R.drawable.tab_chat_phone);
	}
}
