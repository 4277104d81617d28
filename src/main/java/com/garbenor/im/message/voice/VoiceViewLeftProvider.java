/*
 * Renders received voice messages of type 2. onSetViewHolder inflates the voice layout into the
 * common content frame and keeps its progress bar, icon and text views. onUpdateView shows the
 * progress bar while the message downloads and shows the duration in seconds.
 */
package com.garbenor.im.message.voice;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * 对方的语音消息（类型2，fileSize为秒数）
 */
public class VoiceViewLeftProvider extends CommonViewProvider<VoiceViewLeftProvider.VoiceViewHolder>{
	
	public static class VoiceViewHolder extends CommonViewProvider.CommonViewHolder{
		public View mProgressBar;
		public ImageView mImageViewVoice;
		public TextView mTextViewVoice;
	}
	
	protected final Context mContext;
	
	public VoiceViewLeftProvider(Context context){
		mContext = context;
	}

	@Override
	public boolean acceptHandle(XMessage msg) {
		return msg.getType() == 2 && !msg.isFromSelf();
	}

	@Override
	protected VoiceViewHolder onCreateViewHolder() {
		return new VoiceViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(View convertView, VoiceViewHolder holder, XMessage msg) {
		super.onSetViewHolder(convertView, holder, msg);
		// The layout follows the message's own side, not this provider's filter, so an
		// acceptHandle override that admits sent messages gets the right-hand layout.
		View v = SystemUtils.inflate(mContext, 
				msg.isFromSelf() ? R.layout.message_content_voice_right : R.layout.message_content_voice_left);
		holder.mContentView.addView(v, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		holder.mProgressBar = v.findViewById(R.id.pbDownload);
		holder.mImageViewVoice = (ImageView)v.findViewById(R.id.ivVoice);
		holder.mTextViewVoice = (TextView)v.findViewById(R.id.tvVoice);
	}

	@Override
	protected void onUpdateView(VoiceViewHolder holder, XMessage msg) {
		// isDownloading is set and cleared by VoicePlayProcessor around a download, and that class
		// redraws the adapter when the download ends.
		holder.mProgressBar.setVisibility(msg.isDownloading() ? View.VISIBLE : View.GONE);
		showSeconds(holder.mTextViewVoice, msg);
	}
	
	protected void showSeconds(TextView tv,XMessage msg){
		// fileSize holds seconds, so a value of 5 is shown as 5".
		tv.setText(msg.getFileSize() + "\"");
	}
}
