/*
 * Base class for bubble-style message rows. getView inflates a left or right layout and builds and
 * tags a holder once per row. On every bind it fills the avatar, the sender name, the sending
 * spinner and the failure marker, then hands the content to the subclass. The warning view carries
 * its message as its tag, and clicks on it reach the provider's listener with the warning's view
 * id. Subclasses supply the holder type, may extend onSetViewHolder, and draw their content in
 * onUpdateView.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * 气泡消息：头像、群聊中对方的名字、内容（子类加入mContentView）、发送中和失败的标志。
 * 自己的消息在右边（message_common_right），对方的在左边
 */
public abstract class CommonViewProvider<T extends CommonViewProvider.CommonViewHolder> extends IMMessageViewProvider implements View.OnClickListener{
	
	public static class CommonViewHolder{
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public FrameLayout mContentView;
		public View mViewWarning;
		public View mViewSending;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(XMessage msg, View convertView, ViewGroup parent) {
		T holder;
		if(convertView == null){
			// The side is fixed only when a row is first inflated, and a recycled row keeps it;
			// TextViewLeftProvider accepts a single side.
			convertView = SystemUtils.inflate(parent.getContext(), 
					msg.isFromSelf() ? R.layout.message_common_right : R.layout.message_common_left);
			holder = onCreateViewHolder();
			onSetViewHolder(convertView, holder, msg);
			convertView.setTag(holder);
		}else{
			holder = (T)convertView.getTag();
		}
		VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, 
				msg.isFromSelf() ? IMKernel.getLocalUser() : msg.getUserId());
		boolean showName = msg.isFromGroup() && !msg.isFromSelf();
		holder.mTextViewName.setVisibility(showName ? View.VISIBLE : View.GONE);
		holder.mTextViewName.setText(showName ? msg.getUserName() : null);
		// The spinner shows for own messages not yet sent, and the warning for own messages sent
		// but failed; neither shows for received messages.
		holder.mViewSending.setVisibility(msg.isFromSelf() && !msg.isSended() ? View.VISIBLE : View.GONE);
		setShowWarningView(holder.mViewWarning, msg.isFromSelf() && msg.isSended() && !msg.isSendSuccess());
		// The tag is reset on every bind, so a click reports the message the recycled row now
		// shows.
		holder.mViewWarning.setTag(msg);
		onUpdateView(holder, msg);
		return convertView;
	}
	
	protected abstract T onCreateViewHolder();
	
	protected void onSetViewHolder(View convertView,T holder,XMessage xm){
		holder.mImageViewAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView)convertView.findViewById(R.id.tvNickname);
		holder.mContentView = (FrameLayout)convertView.findViewById(R.id.viewContent);
		holder.mViewWarning = convertView.findViewById(R.id.ivWarning);
		holder.mViewWarning.setOnClickListener(this);
		holder.mViewSending = convertView.findViewById(R.id.pbSending);
	}
	
	protected abstract void onUpdateView(T holder,XMessage m);
	
	public void setShowWarningView(View v,boolean bShow){
		v.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored.
		if(getOnViewClickListener() != null){
			getOnViewClickListener().onViewClicked((XMessage)v.getTag(), v.getId());
		}
	}
}
