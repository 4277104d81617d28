/*
 * Posts a status bar notification for each newly saved incoming message, subject to the
 * IMConfigManager switches and the per-peer setting in MessageNotifyManager. It registers for
 * DB_SaveMessage in onInitial and unregisters in onRelease. Each event carries the XMessage as its
 * first parameter. The most recently constructed instance is kept for static access, and the icon
 * and tap target come from setters.
 */
package com.garbenor.im.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.common.SoundPlayManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMModule;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.library.R;

/**
 * 收到新消息时在状态栏提醒（按IMConfigManager、MessageNotifyManager的开关）。
 * 听DB_SaveMessage：它在IM_ReceiveMessage之后，打开的会话已把消息改为已读
 */
public class StatusBarManager extends IMModule implements EventManager.OnEventListener{
	
	/**
	 * A single fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFY_ID = 1001;
	
	private static StatusBarManager sInstance;
	
	public static StatusBarManager getInstance(){
		return sInstance;
	}
	
	private Class<?> mJumpActivityClass;
	
	private int mIconResId;
	
	/**
	 * Each construction overwrites the static instance, so getInstance returns the latest one, or
	 * null before any exists.
	 */
	protected StatusBarManager(){
		sInstance = this;
	}
	
	public void setJumpActivityClass(Class<?> cls){
		mJumpActivityClass = cls;
	}
	
	public void setIconResId(int resId){
		mIconResId = resId;
	}

	@Override
	protected void onInitial(IMKernel kernel) {
		mEventManager.addEventListener(EventCode.DB_SaveMessage, this);
	}

	@Override
	protected void onRelease() {
		mEventManager.removeEventListener(EventCode.DB_SaveMessage, this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		XMessage xm = (XMessage)event.getParamAtIndex(0);
		IMConfigManager cm = IMConfigManager.getInstance();
		// Skips own messages, messages already read, and peers whose notifications are switched
		// off globally or individually.
		if(xm.isFromSelf() || xm.isReaded() || !cm.isReceiveNewMessageNotify()
				|| !MessageNotifyManager.getInstance().isNotify(xm.getOtherSideId())){
			return;
		}
		Context c = IMKernel.getInstance().getContext();
		NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b = new Notification.Builder(c);
		// Group messages are titled by group name. A one-to-one message with no name tries the
		// cached vCard name, and the app name is the last fallback.
		String name = xm.isFromGroup() ? xm.getGroupName() : xm.getUserName();
		if(TextUtils.isEmpty(name) && !xm.isFromGroup()){
			name = VCardProvider.getInstance().getCacheName(xm.getUserId());
		}
		b.setSmallIcon(mIconResId).setContentTitle(TextUtils.isEmpty(name) ? c.getString(R.string.app_name) : name)
			.setContentText(XMessageRecentChatProvider.getContentByProvider(xm)).setWhen(xm.getSendTime())
			.setAutoCancel(true).setDefaults(cm.isReceiveNewMessageVibrateNotify() ? Notification.DEFAULT_VIBRATE : 0);
		// Sound is played directly here rather than through the notification defaults.
		if(cm.isReceiveNewMessageSoundNotify()){
			SoundPlayManager.playSound();
		}
		// Without a jump class the notification has no content intent, so a tap only dismisses it.
		if(mJumpActivityClass != null){
			Intent i = new Intent(c, mJumpActivityClass);
			// NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
			// clears activities above an existing instance of the target.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
			// PendingIntent, with its extras updated.
			b.setContentIntent(PendingIntent.getActivity(c, 0, i, 
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
		nm.notify(NOTIFY_ID, b.build());
	}
}
