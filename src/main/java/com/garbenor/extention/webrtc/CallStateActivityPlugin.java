/*
 * Drives a call screen from the WebRtcPlugin call state. On attach it keeps the screen on,
 * subscribes to call-event, call-state and random-call-ready events, and reads the launch intent
 * to choose between an incoming call, an already running call, a random call and a new outgoing
 * call. Later state changes arrive in onHandleEventEnd and are forwarded to the StateListener,
 * while a looping waiting tone plays until CALL_IN_CALLING. mNeedCallUserId links two steps: a
 * running call is terminated first, and the requested user is called once CALL_CLOSED arrives.
 */
package com.garbenor.extention.webrtc;

import android.text.TextUtils;

import com.zenravio.cichu.R;
import com.garbenor.common.SoundPlayManager;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.rtcclient.XBRTCClient;
import com.garbenor.tongxiang.SpeakerManager;

public class CallStateActivityPlugin extends ActivityPlugin<XBaseActivity> implements XBaseActivity.ActivityEventHandler{
	
	/**
	 * Callbacks the hosting screen implements; this plugin invokes them from setActivity and from
	 * observed events.
	 */
	public interface StateListener{
		public void onRandomCallReadyed();
		public void onCalling();
		public void onCall(String userId);
		public void onCalled(String userId);
		public void onCallConnecting();
		public void onCallEnd(WebRtcPlugin.CallInfo callInfo);
	}
	
	private SoundPlayManager.SoundPlayer mWaitingSoundPlayer;
	private StateListener mStateListener;
	/**
	 * User to call once the current call closes; set only when a different user is requested while
	 * a call is running.
	 */
	private String mNeedCallUserId;
	
	public CallStateActivityPlugin(StateListener listener) {
		mStateListener = listener;
	}
	
	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		
		activity.getWindow().getDecorView().setKeepScreenOn(true);
		// The registered codes are delivered back to onHandleEventEnd.
		activity.registerActivityEventHandlerEx(WebRtcPlugin.RTC_CallEventObserver, this);
		activity.registerActivityEventHandlerEx(WebRtcPlugin.RTC_CallStateObserver, this);
		activity.registerActivityEventHandlerEx(WebRtcPlugin.RTC_RandomCallReadyed, this);
		// Incoming call: the caller id comes from the interface, not the intent, and without it
		// the screen closes.
		if(activity.getIntent().getBooleanExtra(WebRtcPlugin.Extra_IsCalled, false)){
			if(TextUtils.isEmpty(WebRtcPlugin.getInterface().getCallUserId())){
				XApplication.getLogger().info("called:emptyuserid");
				activity.finish();
			}else{
				String uid = WebRtcPlugin.getInterface().getCallUserId();
				this.mStateListener.onCalled(uid);
				playWaitSound(false);
			}
		}else{
			// The "id" extra is the user to call; empty means show the existing call or a random
			// call.
			String callId = activity.getIntent().getStringExtra("id");
			if(WebRtcPlugin.isCalling()){
				String curCallId = WebRtcPlugin.getInterface().getCallUserId();
				// Same user or no user requested just shows the running call; e.g. running with
				// "A" and id "B" terminates A and calls B on CALL_CLOSED.
				if(TextUtils.equals(curCallId, callId)){
					notifyCalling();
				}else{
					if(TextUtils.isEmpty(callId)){
						notifyCalling();
					}else{
						mNeedCallUserId = callId;
						System.out.println("NeedCall:"+mNeedCallUserId);
						activity.pushEvent(WebRtcPlugin.RTC_Terminate);
					}
				}
			}else{
				if(TextUtils.isEmpty(callId)){
					//搭讪
					if(WebRtcPlugin.getInterface().isRandomCall()){
						String uid = WebRtcPlugin.getInterface().getCallUserId();
						if(TextUtils.isEmpty(uid) == false){
							XBRTCClient.CallState cs = WebRtcPlugin.getInterface().getCallState();
							XApplication.getLogger().info("randomCall status:"+cs);
							if(XBRTCClient.CallState.CALL_IN_CALLING == cs){
								this.mStateListener.onRandomCallReadyed();
								playWaitSound(true);
							}else{
								if(XBRTCClient.CallState.CALL_CLOSED == cs){
									XApplication.getLogger().info("randomCallClose finish");
									activity.finish();
								}else{
									mStateListener.onCallConnecting();
								}
							}
						}else{
							XApplication.getLogger().info("randomCall uid empty");
							activity.finish();
						}
					}else{
						XApplication.getLogger().info("not randomcall");
						activity.finish();
					}
				}else{
					call(callId);
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		XBaseActivity activity = mActivity;
		// Only a real exit runs this, not a temporary pause.
		if(activity.isFinishing()){
			// Terminate is pushed only when isCalling reports false; the tone is released either
			// way, but the speaker is left on.
			if(WebRtcPlugin.isCalling() == false){
				XApplication.getLogger().info("onDestoryTerminate");
				activity.pushEventNoProgress(WebRtcPlugin.RTC_Terminate);
			}
			stopWaitSound(false);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		XApplication.getLogger().info("onBackPressed");
		// Back always ends the call before the default back handling runs.
		mActivity.pushEventNoProgress(WebRtcPlugin.RTC_Terminate);
		return super.onBackPressed();
	}

	@Override
	public void onHandleEventEnd(Event event,XBaseActivity activity) {
		int code = event.getEventCode();
		if(code == WebRtcPlugin.RTC_CallEventObserver){
			XBRTCClient.CallEvent ce = event.findParam(XBRTCClient.CallEvent.class);
			if(ce == XBRTCClient.CallEvent.CALL_EVENT_OCCUPIED || ce == XBRTCClient.CallEvent.CALL_EVENT_REJECTED || 
					ce == XBRTCClient.CallEvent.CALL_EVENT_TERMINATED || ce == XBRTCClient.CallEvent.CALL_EVENT_CALL_TIMEOUT){
			}
		}else if(code == WebRtcPlugin.RTC_CallStateObserver){
			XBRTCClient.CallState cs = event.findParam(XBRTCClient.CallState.class);
			if(XBRTCClient.CallState.CALL_IN_CALLING == cs){
				// Established: the tone stops and the speaker is switched off before the listener
				// is told.
				stopWaitSound(true);
				notifyCalling();
			}else if(cs == XBRTCClient.CallState.CALL_SIGNALING){
			}else if(cs == XBRTCClient.CallState.CALL_CONNECTING){
				mStateListener.onCallConnecting();
			}else if(cs == XBRTCClient.CallState.CALL_CLOSED){
				// With no queued user the end is reported with the event's CallInfo; otherwise the
				// queued user is called and the field cleared, so the next close is reported
				// normally.
				if(TextUtils.isEmpty(mNeedCallUserId)){
					WebRtcPlugin.CallInfo callInfo = event.findParam(WebRtcPlugin.CallInfo.class);
					mStateListener.onCallEnd(callInfo);
					SoundPlayManager.playSound(R.raw.call_terminate);
				}else{
					call(mNeedCallUserId);
					mNeedCallUserId = null;
				}
			}
		}else if(code == WebRtcPlugin.RTC_RandomCallReadyed){
			playWaitSound(true);
			this.mStateListener.onRandomCallReadyed();
		}
	}
	
	protected void notifyCalling(){
		mStateListener.onCalling();
	}
	
	/**
	 * Order: notify the listener, start the outgoing tone, then push RTC_Call with the user id.
	 */
	protected void call(String userId){
		mStateListener.onCall(userId);
		playWaitSound(true);
		mActivity.pushEvent(WebRtcPlugin.RTC_Call, userId);
	}
	
	/**
	 * Turns the speaker on and loops call_call for outgoing (true) or call_called for incoming
	 * (false); the player is created lazily and kept.
	 */
	public void playWaitSound(boolean bCall){
		SpeakerManager.setSpeakerEnable(true);
		int resId;
		if(bCall){
			resId = R.raw.call_call;
		}else{
			resId = R.raw.call_called;
		}
		if(mWaitingSoundPlayer == null){
			mWaitingSoundPlayer = new SoundPlayManager.SoundPlayer();
		}
		mWaitingSoundPlayer.playSound(resId, new SoundPlayManager.LoopPlayType());
	}
	
	/**
	 * With closeSpeaker false the speaker stays as playWaitSound set it; nothing is released if no
	 * tone was ever played.
	 */
	public void stopWaitSound(boolean closeSpeaker){
		if(closeSpeaker){
			SpeakerManager.setSpeakerEnable(false);	
		}
		if(mWaitingSoundPlayer != null){
			mWaitingSoundPlayer.release();
		}
	}
}
