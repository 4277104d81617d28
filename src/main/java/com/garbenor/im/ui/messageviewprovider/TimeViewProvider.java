/*
 * Shows the centred time separator for type 0 messages. getText picks a format from the send time,
 * and getView puts the result into a reused TextView. Subclasses override getText to show other
 * text in the same layout.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.library.R;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 消息之间的时间（类型0，聊天界面加入，不保存）
 */
public class TimeViewProvider extends IMMessageViewProvider{
	
	private boolean mUseYesterdayTime;
	
	/** 昨天的时间显示为"昨天 H:mm" */
	public TimeViewProvider setUseYesterdayTime(boolean bUse){
		mUseYesterdayTime = bUse;
		return this;
	}

	@Override
	public boolean acceptHandle(XMessage msg) {
		return msg.getType() == 0;
	}
	
	protected CharSequence getText(Context context,XMessage msg){
		long time = msg.getSendTime();
		String format = context.getString(R.string.dateformat_mdhm);
		// Today shows only H:mm. Yesterday, when enabled, shows a quoted word plus the time. Other
		// years show the year-month-day format plus the time. Anything else this year uses the
		// month-day-time resource format.
		if(DateUtils.isToday(time)){
			format = "H:mm";
		}else if(mUseYesterdayTime && DateUtils.isDateDayEqual(time, DateUtils.getTimePrevDay(System.currentTimeMillis()))){
			// The quotes stop SimpleDateFormat from reading the word's letters as pattern letters.
			format = "'" + context.getString(R.string.yesterday) + "' H:mm";
		}else if(!DateUtils.isInCurrentYear(time)){
			format = context.getString(R.string.dateformat_ymd) + " H:mm";
		}
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}

	@Override
	public View getView(XMessage msg, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.message_time);
		}
		((TextView)convertView).setText(getText(parent.getContext(), msg));
		return convertView;
	}
}
