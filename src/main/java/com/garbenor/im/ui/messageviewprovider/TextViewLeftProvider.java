/*
 * Draws text messages received from others. The content first passes through every
 * MessageTextPlugin the activity offers, if it is a BaseActivity, and then through every
 * registered image codec. When a URL jump activity is configured, web URLs are then turned into
 * links. Each link opens that activity with the URL in the "url" extra.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * 对方的文字消息：先经界面的MessageTextPlugin处理，表情编码显示为图片
 */
public class TextViewLeftProvider extends CommonViewProvider<TextViewLeftProvider.TextViewHolder>{
	
	public static class TextViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextView;
	}
	
	private final Activity mActivity;
	
	public TextViewLeftProvider(Activity activity){
		mActivity = activity;
	}

	@Override
	public boolean acceptHandle(XMessage msg) {
		return msg.getType() == 1 && !msg.isFromSelf();
	}

	@Override
	protected TextViewHolder onCreateViewHolder() {
		return new TextViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(View convertView, TextViewHolder holder, XMessage xm) {
		super.onSetViewHolder(convertView, holder, xm);
		// The text view is inflated once per row and placed centred in the bubble's content frame.
		holder.mTextView = (TextView)SystemUtils.inflate(mActivity, R.layout.message_content_text);
		holder.mContentView.addView(holder.mTextView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	protected void onUpdateView(TextViewHolder holder, XMessage msg) {
		CharSequence text = msg.getContent();
		if(mActivity instanceof BaseActivity){
			for(ChatActivity.MessageTextPlugin p : ((BaseActivity)mActivity).getPlugins(ChatActivity.MessageTextPlugin.class)){
				text = p.onHandleMessageText(text);
			}
		}
		for(IMGlobalSetting.TextMessageImageCodec c : IMGlobalSetting.textMsgImageCodeces){
			// Passing the line height makes codec images match the text size.
			text = c.decode(mActivity, text, holder.mTextView.getLineHeight());
		}
		SpannableString s = new SpannableString(text);
		// addLinks returns false when nothing matched, which leaves the text plain.
		if(IMGlobalSetting.textMsgUrlJumpActivity != null && Linkify.addLinks(s, Linkify.WEB_URLS)){
			for(final URLSpan u : s.getSpans(0, s.length(), URLSpan.class)){
				s.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// u is a fresh final variable on each pass, so each span opens its own
						// URL.
						mActivity.startActivity(new Intent(mActivity, IMGlobalSetting.textMsgUrlJumpActivity).putExtra("url", u.getURL()));
					}
				}, s.getSpanStart(u), s.getSpanEnd(u), 0);
				// Removing the URLSpan leaves only the ClickableSpan to act on a tap.
				s.removeSpan(u);
			}
			// Set only when links were added, and never cleared on later binds of the same
			// recycled view.
			holder.mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		holder.mTextView.setText(s);
	}
}
