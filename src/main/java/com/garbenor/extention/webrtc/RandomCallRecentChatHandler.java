/*
 * Keeps one pinned recent-chat entry that counts random calls and shows that count as its content,
 * keeping the count in a serializable extra object on the entry. The constructor registers the
 * class as the recent-chat provider for call-info objects and as the default creator for the fixed
 * id. It also listens for call-state events; when a call closes, it runs the HandleRecentChat
 * event with the call info, and handleRecentChat raises the count and may push an upload event. A
 * delete event lowers or resets the count. On the recent-chat screen, a view-value loader fetches
 * a CallStatus through another event and copies its count and time into the entry.
 */
package com.garbenor.extention.webrtc;

import android.content.Context;
import android.text.TextUtils;

import com.zenravio.cichu.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.im.recentchat.DefaultRecentChatCreator;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatEditCallback;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.RecentChatProvider;
import com.garbenor.im.ui.simpleimpl.RecentChatActivity;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;
import com.garbenor.rtcclient.XBRTCClient;

import java.io.Serializable;

public class RandomCallRecentChatHandler implements RecentChatProvider,
									DefaultRecentChatCreator,
									EventManager.OnEventListener,
									RecentChatActivity.RecentChatAdapterPlugin,
									ActivityCreateListener{
	
	/**
	 * last_time is in seconds, since the loader compares it with the entry time divided by 1000;
	 * number is the call count.
	 */
	public static class CallStatus{
		public long last_time;
		public int number;
	}
	
	/**
	 * The single entry id; getId returns it only for connected random calls.
	 */
	public static final String RecentChat_Id = "random_call";
	
	private int mActivityType;
	/**
	 * Zero, the default, turns off the upload push in handleRecentChat.
	 */
	private int mUploadEventCode;
	private int mLoadCallStatusEventCode;
	private int mDeleteEventCode;
	
	/**
	 * The delete-event listener is not added here; setDeleteEventCode adds it.
	 */
	public RandomCallRecentChatHandler(int activityType){
		mActivityType = activityType;
		RecentChatManager.getInstance().registerRecentChatProvider(WebRtcPlugin.CallInfo.class, this);
		RecentChatManager.getInstance().registerDefaultLoadRecentChat(RecentChat_Id, this);
		AndroidEventManager.getInstance().addEventListener(WebRtcPlugin.RTC_CallStateObserver, this);
	}
	
	public RandomCallRecentChatHandler setUploadEventCode(int uploadEventCode){
		mUploadEventCode = uploadEventCode;
		return this;
	}
	
	public RandomCallRecentChatHandler setLoadCallStatusEventCode(int loadEventCode){
		mLoadCallStatusEventCode = loadEventCode;
		return this;
	}
	
	public RandomCallRecentChatHandler setDeleteEventCode(int deleteEventCode){
		mDeleteEventCode = deleteEventCode;
		AndroidEventManager.getInstance().addEventListener(mDeleteEventCode, this);
		return this;
	}
	
	public static String formatCallTime(long time){
		Context c = XApplication.getApplication();
		String text;
		// Elapsed whole seconds, using the corrected system time; for example, 5400 s gives 90
		// minutes and then 1 hour, so the hour string is chosen.
		long disSeconds = (XApplication.getFixSystemTime() - time) / 1000;
		if(disSeconds < 60){
			text = c.getString(R.string.random_call_second, disSeconds);
		}else{
			long disMinute = disSeconds / 60;
			if(disMinute < 60){
				text = c.getString(R.string.random_call_minute, disMinute);
			}else{
				long disHour = disMinute / 60;
				if(disHour < 24){
					text = c.getString(R.string.random_call_hour, disHour);
				}else{
					// At 24 hours or more, this falls back to the adapter's send-time format.
					text = RecentChatAdapter.getSendTimeShow(time);
				}
			}
		}
		return text;
	}

	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(activity instanceof RecentChatActivity){
			activity.registerPlugin(this);
		}
	}

	@Override
	public void onRecentChatAdapterCreated(RecentChatAdapter adapter) {
		// The loader is keyed by mActivityType, which setCommonValue stamps on the entry, so it
		// serves only this entry.
		adapter.registerAdapterViewValueLoader(mActivityType, new RandomCallRecentChatAdapterViewValueLoader());
	}

	@Override
	public RecentChat createDefaultRecentChat(String id) {
		RecentChat rc = new RecentChat(id);
		setCommonValue(rc);
		// A new entry starts with the empty-record text, and addTopId pins it.
		rc.setContent(getContent(0));
		RecentChatManager.getInstance().addTopId(id);
		return rc;
	}

	@Override
	public String getId(Object obj) {
		WebRtcPlugin.CallInfo ci = (WebRtcPlugin.CallInfo)obj;
		// A null id leaves calls that never connected as random calls out of the entry.
		return ci.mIsRandomCallConnected ? RecentChat_Id : null;
	}

	@Override
	public long getTime(Object obj) {
		// The entry time is the moment of handling, not the call's start or end time.
		return XApplication.getFixSystemTime();
	}

	@Override
	public void handleRecentChat(RecentChat rc, Object obj) {
		WebRtcPlugin.CallInfo ci = (WebRtcPlugin.CallInfo)obj;
		setCommonValue(rc);
		RandomCallExtInfo ei = (RandomCallExtInfo) rc.getExtraObj();
		// On the first call there is no extra object yet, so the count goes from 0 to 1.
		if(ei == null){
			ei = new RandomCallExtInfo();
		}
		ei.count++;
		rc.setContent(getContent(ei.count));
		rc.setExtraObj(ei);
		if(mUploadEventCode > 0){
			// Call duration in whole seconds; for example, start 10000 ms and end 75500 ms give
			// 65.
			long time = (ci.mCallingEndTime - ci.mCallingStartTime)/1000;
			AndroidEventManager.getInstance().pushEvent(mUploadEventCode, ci.mCallUserId, time);
		}
	}
	
	public String getContent(int callCount){
		// A count of 0 shows the empty-record text; any other count is formatted into the count
		// string.
		return callCount == 0 ? XApplication.getApplication().getString(R.string.random_call_record_empty) : 
			XApplication.getApplication().getString(R.string.random_call_count,callCount);
	}
	
	public void setCommonValue(RecentChat rc){
		rc.setName(XApplication.getApplication().getString(R.string.random_call_record));
		rc.setActivityType(mActivityType);
	}

	@Override
	public boolean isUnread(Object obj) {
		return false;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == WebRtcPlugin.RTC_CallStateObserver){
			XBRTCClient.CallState cs = event.findParam(XBRTCClient.CallState.class);
			// Only CALL_CLOSED states are counted, so each finished call is counted once.
			if(XBRTCClient.CallState.CALL_CLOSED == cs){
				WebRtcPlugin.CallInfo ci = event.findParam(WebRtcPlugin.CallInfo.class);
				AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, ci);
			}
		}else if(event.getEventCode() == mDeleteEventCode){
			if(event.isSuccess()){
				final String id = (String) event.getParamAtIndex(0);
				RecentChatManager.getInstance().editRecentChat(RecentChat_Id, new RecentChatEditCallback() {
					@Override
					public boolean onEditRecentChat(RecentChat rc) {
						RandomCallExtInfo ei = (RandomCallExtInfo) rc.getExtraObj();
						if(ei == null){
							ei = new RandomCallExtInfo();
						}
						// An empty or null id resets the count to zero; any other id removes one
						// call.
						if(TextUtils.isEmpty(id)){
							ei.count = 0;
						}else{
							ei.count--;
						}
						rc.setExtraObj(ei);
						rc.setContent(getContent(ei.count));
						return true;
					}
				});
			}
		}
	}
	
	/**
	 * The count is kept with the entry through this Serializable holder.
	 */
	private static class RandomCallExtInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		int count;
	}
	
	private class RandomCallRecentChatAdapterViewValueLoader extends RecentChatAdapter.ActivityTypeAdapterViewValueLoader<CallStatus>{

		@Override
		protected CallStatus doInBackground(RecentChat item) {
			// Runs the load event synchronously on the background thread; cs is null if it
			// returned no CallStatus.
			Event event = AndroidEventManager.getInstance().runEvent(mLoadCallStatusEventCode);
			final CallStatus cs = event.findReturnParam(CallStatus.class);
			if(cs != null){
				RecentChatManager.getInstance().editRecentChat(item.getId(), new RecentChatEditCallback() {
					@Override
					public boolean onEditRecentChat(RecentChat rc) {
						try{
							RandomCallExtInfo ei = (RandomCallExtInfo) rc.getExtraObj();
							if(ei == null){
								ei = new RandomCallExtInfo();
							}
							// Entry time is in milliseconds and last_time in seconds, so they are
							// compared at second resolution; the callback returns true only when
							// the time or count differs.
							if(rc.getTime()/1000 != cs.last_time || 
									ei.count != cs.number){
								ei.count = cs.number;
								rc.setTime(cs.last_time * 1000);
								rc.setExtraObj(ei);
								rc.setContent(getContent(ei.count));
								return true;
							}
						}catch (Exception e) {}
						return false;
					}
				});
			}
			return cs;
		}

		@Override
		public void onUpdateView(RecentChatAdapter.RcViewHolder holder, RecentChat item,
				CallStatus result) {
		}
		
	}
}
