/*
 * Renders type-3 messages for the one side of the chat chosen by the constructor flag. The holder
 * gets a 120dp square image inside the common content frame. Each update loads the local file when
 * it exists, else the url, with chat_img as placeholder.
 */
package com.garbenor.im.message.photo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * 图片消息（类型3）：本地有文件时显示文件，否则下载url
 */
public class PhotoViewProvider extends CommonViewProvider<PhotoViewProvider.PhotoViewHolder>{
	
	static class PhotoViewHolder extends CommonViewProvider.CommonViewHolder{
		ImageView mImageView;
	}
	
	private final boolean mFromSelf;
	
	public PhotoViewProvider(boolean bFromSelf){
		mFromSelf = bFromSelf;
	}

	@Override
	public boolean acceptHandle(XMessage msg) {
		// Two instances split the work: one accepts only sent photos, the other only received
		// ones.
		return msg.getType() == 3 && msg.isFromSelf() == mFromSelf;
	}

	@Override
	protected PhotoViewHolder onCreateViewHolder() {
		return new PhotoViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(View convertView, PhotoViewHolder holder, XMessage xm) {
		super.onSetViewHolder(convertView, holder, xm);
		holder.mImageView = (ImageView)SystemUtils.inflate(convertView.getContext(), R.layout.message_content_photo);
		holder.mContentView.addView(holder.mImageView, new FrameLayout.LayoutParams(
				SystemUtils.dipToPixel(convertView.getContext(), 120), SystemUtils.dipToPixel(convertView.getContext(), 120)));
	}

	@Override
	protected void onUpdateView(PhotoViewHolder holder, XMessage m) {
		XApplication.setBitmap(holder.mImageView, m.isFileExists() ? "file://" + m.getFilePath() : m.getUrl(), R.drawable.chat_img);
	}
}
