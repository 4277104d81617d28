/*
 * Binds the rows of the recent conversation list. A holder is built once per inflated row. Each
 * bind then fills the avatar, name, last message, time and unread badge from the RecentChat. After
 * that, a loader registered for the row's activity type may bind extra values into the same
 * holder; it runs after the defaults, so it can overwrite them. getSendTimeShow is static and uses
 * the application context, so it works without an adapter instance.
 */
package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.AdapterViewValueLoader;
import com.garbenor.core.XApplication;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.library.R;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 最近会话的行（adapter_recentchat）：头像、名字、最后的消息、时间、未读条数
 */
public class RecentChatAdapter extends SetBaseAdapter<RecentChat>{
	
	public static class RcViewHolder{
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewContent;
		public TextView mTextViewTime;
		public TextView mTextViewUnread;
	}
	
	/** 某种会话（activityType）的行在后台加载的内容 */
	public abstract static class ActivityTypeAdapterViewValueLoader<T> extends AdapterViewValueLoader<RcViewHolder, RecentChat, T>{
	}
	
	/**
	 * Today gives H:mm, yesterday gives just the word, other dates this year use the month-day
	 * format, and older dates the year-month-day format; a time two days ago this year shows only
	 * the date.
	 */
	public static String getSendTimeShow(long time){
		Context c = XApplication.getApplication();
		String format;
		if(DateUtils.isToday(time)){
			format = "H:mm";
		}else if(DateUtils.isDateDayEqual(time, DateUtils.getTimePrevDay(System.currentTimeMillis()))){
			return c.getString(R.string.yesterday);
		}else{
			format = c.getString(DateUtils.isInCurrentYear(time) ? R.string.dateformat_md : R.string.dateformat_ymd);
		}
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}
	
	protected final Context mContext;
	
	/**
	 * Package-private; RecentChatActivity turns it on through useReadMessageValueLoader.
	 */
	boolean mShowUnreadCount;
	
	/**
	 * Keyed by activityType; registering the same type again replaces its loader.
	 */
	private final SparseArray<ActivityTypeAdapterViewValueLoader<?>> mLoaders = new SparseArray<ActivityTypeAdapterViewValueLoader<?>>();
	
	public RecentChatAdapter(Context context){
		mContext = context;
	}
	
	public void registerAdapterViewValueLoader(int activityType,ActivityTypeAdapterViewValueLoader<?> loader){
		mLoaders.put(activityType, loader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RcViewHolder holder;
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_recentchat);
			holder = new RcViewHolder();
			holder.mImageViewAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
			holder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
			holder.mTextViewContent = (TextView)convertView.findViewById(R.id.tvMessage);
			holder.mTextViewTime = (TextView)convertView.findViewById(R.id.tvTime);
			holder.mTextViewUnread = (TextView)convertView.findViewById(R.id.tvNumber);
			convertView.setTag(holder);
		}else{
			holder = (RcViewHolder)convertView.getTag();
		}
		RecentChat rc = (RecentChat)getItem(position);
		// A LocalAvatar registered for the type wins; otherwise type 1 uses the vCard avatar for
		// the chat id, and every other type gets the generic user drawable.
		int resId = LocalAvatar.getAvatarResId(rc.getActivityType());
		if(resId != 0){
			holder.mImageViewAvatar.setImageResource(resId);
		}else if(rc.getActivityType() == 1){
			VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, rc.getId());
		}else{
			holder.mImageViewAvatar.setImageResource(R.drawable.avatar_user);
		}
		// A null name falls back to the id.
		holder.mTextViewName.setText(rc.getName() == null ? rc.getId() : rc.getName());
		holder.mTextViewContent.setText(rc.getContent());
		// A time of 0 leaves the time field empty.
		holder.mTextViewTime.setText(rc.getTime() == 0 ? null : getSendTimeShow(rc.getTime()));
		int count = rc.getUnreadMessageCount();
		// The badge hides when the flag is off or the count is 0 or below.
		holder.mTextViewUnread.setVisibility(mShowUnreadCount && count > 0 ? View.VISIBLE : View.GONE);
		// The text is set either way, so turning the flag on only needs a redraw.
		holder.mTextViewUnread.setText(String.valueOf(count));
		@SuppressWarnings("unchecked")
		ActivityTypeAdapterViewValueLoader<Object> loader = (ActivityTypeAdapterViewValueLoader<Object>)mLoaders.get(rc.getActivityType());
		// Types with no registered loader keep only the default binding.
		if(loader != null){
			loader.bindView(holder, rc);
		}
		return convertView;
	}
}
