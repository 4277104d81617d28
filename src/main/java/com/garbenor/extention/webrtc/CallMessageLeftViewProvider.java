/*
 * Shows incoming call messages as a centered text bubble with a phone icon on its left.
 * acceptHandle picks messages not sent by the local user whose type equals the type given to the
 * constructor. onSetViewHolder creates the text view and places it in the holder's content
 * container. onUpdateView then sets the icon and the text each time a message is bound, taking the
 * text from XMessageRecentChatProvider.getContentByProvider.
 */
package com.garbenor.extention.webrtc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;

public class CallMessageLeftViewProvider extends CommonViewProvider<CallMessageLeftViewProvider.TextViewHolder>{

	/**
	 * Compared with getType() in isCallType; the right-side subclass passes the same kind of
	 * value, so the two providers differ only by sender.
	 */
	private final int mMessageType;
	
	public CallMessageLeftViewProvider(int msgType){
		mMessageType = msgType;
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return !message.isFromSelf() && isCallType(message);
	}
	
	/**
	 * Public so the subclass can reuse this type test and pair it with the opposite isFromSelf
	 * check.
	 */
	public boolean isCallType(XMessage message){
		return message.getType() == mMessageType;
	}
	
	protected static class TextViewHolder extends CommonViewProvider.CommonViewHolder{
		TextView mTextView;
	}

	@Override
	protected TextViewHolder onCreateViewHolder() {
		return new TextViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, TextViewHolder viewHolder,
			XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
		Context context = convertView.getContext();
		// Inflated without a parent and then added by hand below, so the layout params set here
		// decide its size and centering.
		viewHolder.mTextView = (TextView)SystemUtils.inflate(context, R.layout.message_content_text);
		// The text view does not take clicks itself.
		viewHolder.mTextView.setClickable(false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		viewHolder.mContentView.addView(viewHolder.mTextView,lp);
		// Gap of 2 dp between the phone icon and the text, converted to pixels for the screen
		// density.
		viewHolder.mTextView.setCompoundDrawablePadding(SystemUtils.dipToPixel(context, 2));
	}

	@Override
	protected void onUpdateView(TextViewHolder viewHolder, XMessage m) {
		TextView tv = viewHolder.mTextView;
		// The icon is set on every update, in a method that the right-side subclass overrides with
		// its own drawable.
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_chat_icon_phone_opp, 0, 0, 0);
		String content = XMessageRecentChatProvider.getContentByProvider(m);
		tv.setText(content);
	}
}
