/*
 * Renders group notification messages as list rows with an avatar, name, reason text, send time
 * and a status button. getView inflates and binds a ViewHolder only for new rows and reuses it
 * from the view tag afterwards, then onUpdateView fills the row from the message's GroupHttpInfo
 * on every call. Taps on the menu area and the button are passed to the shared view-click
 * listener, which receives the message stored as the tapped view's tag together with the view id.
 */
package com.garbenor.tongxiang.im.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GroupNotifyViewProvider extends IMMessageViewProvider implements View.OnClickListener{

    /**
     * The hour-minute format is fixed; the other two come from string resources and are built
     * lazily on first use.
     */
    private static final SimpleDateFormat DATEFORMAT_HM = new SimpleDateFormat("H:mm", Locale.getDefault());
	
    private static SimpleDateFormat DATEFORMAT_MDHM;
    private static SimpleDateFormat DATEFORMAT_YMD;
    
	@Override
	public boolean acceptHandle(XMessage msg) {
		// Only messages of type 12 are handled by this provider.
		return msg.getType() == 12;
	}
	
	@Override
	public View getView(XMessage msg, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows get their views looked up and listeners attached once; recycled rows skip this
		// and take the holder from the tag.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_group_apply_item);
			holder = onCreateViewHolder(convertView);
			onSetViewHolder(convertView, holder, msg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Binding errors, such as a null status or an extra object that is not a GroupHttpInfo,
		// are printed and the row is still returned.
		try{
			onUpdateView(convertView, holder, msg);
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	protected ViewHolder onCreateViewHolder(View convertView) {
		return new ViewHolder();
	}
	
	protected void onSetViewHolder(View convertView, ViewHolder holder,
			XMessage msg) {
		holder.mLayoutMenu = (LinearLayout) convertView.findViewById(R.id.layout_menu);
		holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.img_user_headpic);
		holder.mTextViewName = (TextView) convertView.findViewById(R.id.tv_user_name);
		holder.mTextViewContent = (TextView) convertView.findViewById(R.id.tv_content);
		holder.mButtonStatus = (Button) convertView.findViewById(R.id.btn_controller);
		holder.mTextViewTime = (TextView) convertView.findViewById(R.id.tv_time);
		// The provider is the listener for both views, and onClick relies on the tag set in
		// onUpdateView.
		holder.mLayoutMenu.setOnClickListener(this);
		holder.mButtonStatus.setOnClickListener(this);
	}
	
	protected void onUpdateView(View convertView, ViewHolder holder,
			XMessage msg) {
		// The extra object must be a GroupHttpInfo or null, otherwise the cast throws and is
		// caught in getView.
		GroupHttpInfo info = (GroupHttpInfo) msg.getExtObj();
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		holder.mButtonStatus.setVisibility(info != null ? View.VISIBLE : View.INVISIBLE);
		if(info != null){
			holder.mTextViewContent.setText(info.getReason());
			holder.mTextViewTime.setText(getSendTimeShow(msg.getSendTime()));
			
			// the status code picks the avatar source and the button state
			String status = info.getStatus();
			// Statuses 3, 4, 5 and 6 show the avatar thumbnail and name from the info, while 1, 2,
			// 7 and 8 show the message sender through VCardProvider; only 1 and 5 make the button
			// clickable and tag it with the message.
			if(status.equals("3")){
				XApplication.setBitmap(holder.mImageViewAvatar, info.getAvatar_thumb(),R.drawable.avatar_user);
				holder.mTextViewName.setText(info.getName());
				holder.mButtonStatus.setBackgroundResource(R.drawable.gen_btn_mini_d);
				holder.mButtonStatus.setText(R.string.group_status_wait);
				holder.mButtonStatus.setClickable(false);
			}else if(status.equals("4")){
				XApplication.setBitmap(holder.mImageViewAvatar, info.getAvatar_thumb(),R.drawable.avatar_user);
				holder.mTextViewName.setText(info.getName());
				holder.mButtonStatus.setBackgroundResource(R.drawable.gen_btn_mini_d);
				holder.mButtonStatus.setText(R.string.group_status_passed);
				holder.mButtonStatus.setClickable(false);
			}else if(status.equals("1")){
				VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, msg.getUserId());
				holder.mTextViewName.setText(msg.getUserName());
				holder.mButtonStatus.setBackgroundResource(R.drawable.gen_btn_mini);
				holder.mButtonStatus.setText(R.string.group_status_pass);
				holder.mButtonStatus.setClickable(true);
				// onClick reads this tag to know which message the button belongs to.
				holder.mButtonStatus.setTag(msg);
			}else if(status.equals("2")){
				VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, msg.getUserId());
				holder.mTextViewName.setText(msg.getUserName());
				holder.mButtonStatus.setBackgroundResource(R.drawable.gen_btn_mini_d);
				holder.mButtonStatus.setText(R.string.group_status_passed);
				holder.mButtonStatus.setClickable(false);
			}else if(status.equals("7")){
				VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, msg.getUserId());
				holder.mTextViewName.setText(msg.getUserName());
				holder.mButtonStatus.setBackgroundResource(R.drawable.gen_btn_mini_d);
				holder.mButtonStatus.setText(R.string.group_status_wait);
				holder.mButtonStatus.setClickable(false);
			}else if(status.equals("8")){
				VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, msg.getUserId());
				holder.mTextViewName.setText(msg.getUserName());
				holder.mButtonStatus.setBackgroundResource(R.drawable.gen_btn_mini_d);
				holder.mButtonStatus.setText(R.string.group_status_joined);
				holder.mButtonStatus.setClickable(false);
			}else if(status.equals("5")){
				XApplication.setBitmap(holder.mImageViewAvatar, info.getAvatar_thumb(),R.drawable.avatar_user);
				holder.mTextViewName.setText(info.getName());
				holder.mButtonStatus.setBackgroundResource(R.drawable.gen_btn_mini);
				holder.mButtonStatus.setText(R.string.group_status_agree);
				holder.mButtonStatus.setClickable(true);
				holder.mButtonStatus.setTag(msg);
			}else if(status.equals("6")){
				XApplication.setBitmap(holder.mImageViewAvatar, info.getAvatar_thumb(),R.drawable.avatar_user);
				holder.mTextViewName.setText(info.getName());
				holder.mButtonStatus.setBackgroundResource(R.drawable.gen_btn_mini_d);
				holder.mButtonStatus.setText(R.string.group_status_joined);
				holder.mButtonStatus.setClickable(false);
			}
		}else{
			// 没有群信息的消息：不留复用行上一条消息的内容
			XApplication.setBitmap(holder.mImageViewAvatar, null, R.drawable.avatar_user);
			holder.mTextViewName.setText(null);
			holder.mTextViewContent.setText(null);
			holder.mTextViewTime.setText(null);
		}
		// The menu area is tagged on every path so a tap on it always reports the current message,
		// even on a recycled row.
		holder.mLayoutMenu.setTag(msg);
	}

	/**
	 * The view id lets the listener tell a menu tap from a button tap; without a listener the
	 * click is ignored.
	 */
	public void onClick(View v) {
		if(getOnViewClickListener() != null){
			getOnViewClickListener().onViewClicked((XMessage) v.getTag(), v.getId());
		}
	}
	
	/**
	 * A zero time gives "", a time today gives hour and minutes (e.g. 9:05), one in the current
	 * year uses the month-day format, and anything older uses the year format. If formatting
	 * throws, the result is null.
	 */
	public static String getSendTimeShow(long lSendTime){
		if(lSendTime == 0){
			return "";
		}
		
		String strSendTime = null;
		try{
			Date dSendTime = new Date( lSendTime);
			if(DateUtils.isToday(lSendTime)){
				strSendTime = DATEFORMAT_HM.format(dSendTime);
			}else if(DateUtils.isInCurrentYear(lSendTime)){
				// Created once and cached in the static field for later calls.
				if(DATEFORMAT_MDHM == null){
					DATEFORMAT_MDHM = new SimpleDateFormat(XApplication.getApplication().getString(R.string.dateformat_mdhm),Locale.getDefault());
				}
				strSendTime = DATEFORMAT_MDHM.format(dSendTime);
			}else{
				if(DATEFORMAT_YMD == null){
					DATEFORMAT_YMD = new SimpleDateFormat(XApplication.getApplication().getString(R.string.dateformat_ymd),Locale.getDefault());
				}
				strSendTime = DATEFORMAT_YMD.format(dSendTime);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return strSendTime;
	}
	
	/**
	 * Holds the row's views, looked up once in onSetViewHolder and reused on each update.
	 */
	protected static class ViewHolder{
		public LinearLayout mLayoutMenu;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewContent;
		public Button mButtonStatus;
		public TextView mTextViewTime;
	}
	
}
