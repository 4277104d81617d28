/*
 * Shows call messages sent by the local user. It reuses the parent's type test and layout, but
 * accepts only messages where isFromSelf is true. It also makes the text white and uses a
 * different phone icon.
 */
package com.garbenor.extention.webrtc;

import android.view.View;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.utils.SystemUtils;

public class CallMessageRightViewProvider extends CallMessageLeftViewProvider{

	public CallMessageRightViewProvider(int msgType) {
		super(msgType);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && isCallType(message);
	}

	@Override
	protected void onSetViewHolder(View convertView, TextViewHolder viewHolder,
			XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
		// Must run after super, because super is what inflates mTextView and attaches it.
		SystemUtils.setTextColorResId(viewHolder.mTextView, R.color.white);
	}

	@Override
	protected void onUpdateView(TextViewHolder viewHolder, XMessage m) {
		TextView tv = viewHolder.mTextView;
		// Does not call super; it repeats the text loading but uses the own-side phone icon.
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_chat_icon_phone, 0, 0, 0);
		String content = XMessageRecentChatProvider.getContentByProvider(m);
		tv.setText(content);
	}
}
