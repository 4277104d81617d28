/*
 * Shows the user's own text messages by reusing the incoming-text provider's view handling, with
 * the text drawn in white.
 */
package com.garbenor.tongxiang.im.ui;

import android.app.Activity;
import android.graphics.Color;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.TextViewLeftProvider;

public class TXTextViewRightProvider extends TextViewLeftProvider{

	public TXTextViewRightProvider(Activity activity) {
		super(activity);
	}
	
	@Override
	public boolean acceptHandle(XMessage msg) {
		// Only type 1 messages sent by the local user are accepted.
		return msg.getType() == 1 && msg.isFromSelf();
	}

	@Override
	protected void onUpdateView(TextViewHolder holder, XMessage msg) {
		// The base update runs first so the white colour set afterwards is not overwritten.
		super.onUpdateView(holder, msg);
		holder.mTextView.setTextColor(Color.WHITE);
	}
	
}
