/*
 * Runs a random voice-call matching screen inside a tab host. When idle, it fetches a base number
 * and swaps a randomised number into the info text every 2 seconds. Random calling starts on
 * resume or when the status image is tapped. It then stops the number cycling, registers call
 * event and state observers, and starts a repeating countdown, cloud animations and a wave. It
 * also asks the server for a match, and the reply status decides whether to retry, wait or place a
 * call. Call timeouts, rejections, busy lines and closed calls ask again. mIsRandomCalling gates
 * which server replies are acted on, and stopRandomCall undoes every listener, posted callback and
 * animation.
 */
package com.garbenor.tongxiang.activity;

import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.john.waveview.WaveView;
import com.garbenor.core.BaseActivity.BaseAttribute;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.extention.webrtc.CallMessagePluginConfig;
import com.garbenor.extention.webrtc.WebRtcPlugin;
import com.garbenor.extention.webrtc.WebRtcPlugin.RandomCalledHandler;
import com.garbenor.rtcclient.XBRTCClient.CallEvent;
import com.garbenor.rtcclient.XBRTCClient.CallState;
import com.garbenor.tongxiang.activity.call.CallActivity;
import com.garbenor.tongxiang.adapter.CallTagViewAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.TagViewCenterGroup;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * The Runnable side is the 2-second random-call retry posted on mTextViewCallInfo, so
 * removeCallbacks(this) on that view cancels it.
 */
public class TabContactCallActivity extends XBaseActivity implements Runnable,OnClickListener, RandomCalledHandler{
	
	@ViewInject(id = R.id.ivAvatar)
	ImageView mImageAvatar;
	@ViewInject(id = R.id.ivCallStatus)
	ImageView mImageViewCallStatus;
	@ViewInject(id = R.id.tvCallInfo)
	TextView mTextViewCallInfo;	
	@ViewInject(id = R.id.tvTime)
	TextView mTextViewTime;	
	
	@ViewInject(id = R.id.vg_tag)
	TagViewCenterGroup mTagViewCenterGroup;
	
	@ViewInject(id = R.id.ivMatchAll)
	ImageView mImageMatchAll;
	@ViewInject(id = R.id.ivMatchSex)
	ImageView mImageMatchSex;
	
	@ViewInject(id = R.id.viewWave)
	WaveView mWaveView;
	
	@ViewInject(id = R.id.ivCloud)
	ImageView mImageViewCloud1;
	@ViewInject(id = R.id.ivCloud1)
	ImageView mImageViewCloud2;

	/**
	 * True from startRandomCall until stopRandomCall. Random-call replies are ignored while false,
	 * and base-number replies are ignored while true.
	 */
	private boolean mIsRandomCalling;
	
	/**
	 * Sent as the only argument of every random-call request; false means match everyone.
	 */
	private boolean mIsMatchOppositeSex;
	
	/**
	 * Set from the HTTP_GetCallNumber reply and passed to TXUtils.getRandomUserNumber on each
	 * 2-second number change.
	 */
	private String mBaseNumber;
	private final int mRequestCodeCall = 300;
	
	private long mCountdownStartTime;
	
	/**
	 * 3 * 70 * 1000 = 210000 ms; once elapsed time exceeds it, a busy toast shows and the
	 * countdown restarts from zero.
	 */
	private long mCountdownMilliseconds = 3 * 70 * 1000L;
	
	/**
	 * Each match-mode toast shows only on the first tap of its button.
	 */
	private boolean mIsFirstMatchAll = true;
	private boolean mIsFirstMatchSex = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields; every view use below depends on this running first.
		FinalActivity.initInjectedView(this);
		
		mImageMatchAll.setOnClickListener(this);
		mImageMatchSex.setOnClickListener(this);
		// 默认匹配所有人，已选中的按钮不可再点
		mImageMatchAll.setClickable(false);
		mImageViewCallStatus.setOnClickListener(this);
		
		mImageViewCloud1.setVisibility(View.GONE);
		mImageViewCloud2.setVisibility(View.GONE);
		
		// Registered once for the activity's lifetime, unlike the call observers, which are added
		// and removed with each random-calling session.
		addAndManageEventListener(TXEventCode.HTTP_UpdateUserInfo);
		loadView(TXUtils.getLocalUser());
		
		((TabActivity)getParent()).getTabWidget().getChildTabViewAt(0).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIsRandomCalling){
					showYesNoDialog(R.string.ok, R.string.cancel, R.string.call_exit_randomcall_dialog_msg, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								switchToContactListTab();
							}
						}
					});
				}else{
					switchToContactListTab();
				}
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}
	
	public void switchToContactListTab(){
		((TabActivity)getParent()).getTabHost().setCurrentTab(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The number reply is only displayed if random calling is not active when it arrives.
		requestBaseNumber();
		
		startRandomCall();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping both loops keeps posted callbacks and server requests from running while the
		// screen is hidden.
		stopRandomCall();
		stopChangeNumber();
	}
	
	/**
	 * Runs at creation and after each successful user-info update, so the avatar and tags follow
	 * the local user.
	 */
	private void loadView(User localUser){
		
		XApplication.setBitmap(mImageAvatar, localUser.getPicUrl(), R.drawable.avatar_user);
		
		CallTagViewAdapter adapter = new CallTagViewAdapter(this);
		mTagViewCenterGroup.setDividerWidth(SystemUtils.dipToPixel(this, 5));
		mTagViewCenterGroup.setDividerHeight(SystemUtils.dipToPixel(this, 5));
        mTagViewCenterGroup.setAdapter(adapter);
        
        adapter.replaceAll(localUser.getTags());
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == TXEventCode.HTTP_MakeRandomCall){
			if(mIsRandomCalling){
				if(event.isSuccess()){
					// One reply carries a JSONObject, an Integer status and possibly a User, and
					// each is looked up by its type.
					JSONObject jo = event.findReturnParam(JSONObject.class);
					mTextViewCallInfo.setText(getString(R.string.call_tip_use, TXUtils.safeGetString(jo, "online_number")));
					
					int status = event.findReturnParam(Integer.class);
					if(status == 1){
						// 2秒后从服务器重新请求随机通话
						mTextViewCallInfo.postDelayed(this, 2000);
					}else if(status == 2){
						// 有随机用户,等待20秒还没有请求用户通话,从新请求
						startWaitingCall();
					}else if(status == 3){
						// Status 3 means a user was found; an RTC call to that user's id is
						// pushed.
						User u = event.findReturnParam(User.class);
						pushEventNoProgress(WebRtcPlugin.RTC_Call, u.getId(),true);
					}
				}else{
					// On failure the request retries after 2 s if the network is up; otherwise the
					// whole search stops.
					if(SystemUtils.isNetworkAvailable(this)){
						mTextViewCallInfo.postDelayed(this, 2000);
					}else{
						stopRandomCall();
					}
				}
			}
		}else if(code == TXEventCode.HTTP_GetCallNumber){
			// 展示电话号码
			if(event.isSuccess() && !mIsRandomCalling){
				// The displayed number then starts changing every 2 s, based on this value.
				mBaseNumber = (String) event.getReturnParamAtIndex(0);
				mTextViewCallInfo.setText(getString(R.string.call_tip_use, mBaseNumber));
				startChangeNumber();
			}
		}else if(code == WebRtcPlugin.RTC_CallEventObserver){
			// A call that timed out, hit a busy line or was rejected sends a fresh match request.
			CallEvent ce = event.findParam(CallEvent.class);
			if(CallEvent.CALL_EVENT_CALL_TIMEOUT == ce 
					|| CallEvent.CALL_EVENT_OCCUPIED == ce
					|| CallEvent.CALL_EVENT_REJECTED == ce){
				requestRandomCall();
			}
		}else if(code == WebRtcPlugin.RTC_CallStateObserver){
			CallState cs = event.findParam(CallState.class);
			if(CallState.CALL_CLOSED == cs){
				// 通话结束后重新获得随机通话对象
				requestRandomCall();
			}else if(CallState.CALL_CONNECTING == cs){
				// A connecting random call opens CallActivity with request code 300, which
				// onActivityResult checks for.
				if(WebRtcPlugin.getInterface().isRandomCall()){
					// 随机查询到用户并通知接听电话后
					
					SystemUtils.launchActivityForResult(getParent(), CallActivity.class,mRequestCodeCall);
				}
			}
		}else if(event.getEventCode() == TXEventCode.HTTP_UpdateUserInfo){
			if(event.isSuccess()){
				loadView(TXUtils.getLocalUser());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a call screen returns OK, the tab switches to contacts if a call is still active.
		// Otherwise random calling restarts, posted so that it runs after this callback.
		if(requestCode == mRequestCodeCall && resultCode == RESULT_OK){
			// 返回界面
			if(WebRtcPlugin.isCalling()){
				switchToContactListTab();
			}else{
				mTextViewTime.post(new Runnable() {
					
					@Override
					public void run() {
						startRandomCall();
					}
				});		
			}
		}
	}

	@Override
	public boolean onHandleRandomCalled(String userId, String extInfo) {
		// 随机来电
		stopWaitingCall();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCallStatus:
			// The status image toggles the search. Stopping it also asks again for the base
			// number, so the number display resumes.
			if(mIsRandomCalling){
				stopRandomCall();
				
				// 重置电话号
				requestBaseNumber();
			}else{
				startRandomCall();
			}
			break;
		case R.id.ivMatchAll:
			// The selected button is made unclickable, so a click here always flips the mode away
			// from the other button's choice.
			changeSexStatus();
			
			if(mIsFirstMatchAll){
				mToastManager.show(R.string.call_match_toast_all);
				mIsFirstMatchAll = false;
			}
			break;
		case R.id.ivMatchSex:
			changeSexStatus();
			
			if(mIsFirstMatchSex){
				mToastManager.show(R.string.call_match_toast_opp);
				mIsFirstMatchSex = false;
			}
			break;
		}
	}

	/**
	 * Example: starting from false (match all), tapping ivMatchSex sets true, marks it selected
	 * and unclickable, and makes ivMatchAll clickable again.
	 */
	protected void changeSexStatus(){
		mIsMatchOppositeSex = !mIsMatchOppositeSex;
		mImageMatchSex.setBackgroundResource(mIsMatchOppositeSex?R.drawable.voicecall_marching_selected:R.drawable.voicecall_marching_unselected);
		mImageMatchAll.setBackgroundResource(mIsMatchOppositeSex?R.drawable.voicecall_allmarching_unselected:R.drawable.voicecall_allmarching_selected);
		
		if(mIsMatchOppositeSex){
			mImageMatchAll.setClickable(true);
			mImageMatchSex.setClickable(false);
		}else{
			mImageMatchSex.setClickable(true);
			mImageMatchAll.setClickable(false);
		}
	}
	
	public void startRandomCall(){
		// Nothing starts if a call is already in progress.
		if(!CallMessagePluginConfig.getInstance().checkIsCalling()){
			
			stopChangeNumber();
			addAndManageEventListener(WebRtcPlugin.RTC_CallEventObserver);
			addAndManageEventListener(WebRtcPlugin.RTC_CallStateObserver);
			
			// 动画开始
			mImageViewCallStatus.setImageResource(R.drawable.voicecall_online);
			
			// The flag is set before the first request, so its reply passes the mIsRandomCalling
			// check.
			startCountdown();
			mIsRandomCalling = true;
			requestRandomCall();
			
			mImageViewCallStatus.setKeepScreenOn(true);
			
			WebRtcPlugin.setRandomCalledHandler(this);
			
			mImageViewCloud1.setVisibility(View.VISIBLE);
			mImageViewCloud2.setVisibility(View.VISIBLE);
			
			// Cloud 1 slides from one own width left of its start to two parent widths right over
			// 10 s, repeating forever at constant speed.
			Animation cloudAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_PARENT, 2f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
			cloudAnimation1.setRepeatCount(Animation.INFINITE);
			cloudAnimation1.setInterpolator(new LinearInterpolator());
			cloudAnimation1.setDuration(10000);
			cloudAnimation1.setFillEnabled(true);
			cloudAnimation1.setFillAfter(true);
			mImageViewCloud1.startAnimation(cloudAnimation1);
			
			// 设置动画效果
			Animation cloudAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, -10f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
			cloudAnimation2.setRepeatCount(Animation.INFINITE);
			cloudAnimation2.setInterpolator(new LinearInterpolator());
			cloudAnimation2.setDuration(15000);
			cloudAnimation2.setFillEnabled(true);
			cloudAnimation2.setFillAfter(true);
			mImageViewCloud2.startAnimation(cloudAnimation2);
			
			mWaveView.startWave();
		}
	}
	
	public void stopRandomCall(){
		// Also runs from onPause when no search is active; removing callbacks that were never
		// posted has no effect.
		removeEventListener(WebRtcPlugin.RTC_CallEventObserver);
		removeEventListener(WebRtcPlugin.RTC_CallStateObserver);
		
		mImageViewCallStatus.setImageResource(R.drawable.voicecall_calling);
		mTextViewTime.setText(null);
		mIsRandomCalling = false;
		
		mTextViewCallInfo.removeCallbacks(this);
		mTextViewTime.removeCallbacks(mCountDownRunnable);
		stopWaitingCall();
		
		mImageViewCallStatus.setKeepScreenOn(false);
		
		WebRtcPlugin.setRandomCalledHandler(null);
		
		mImageViewCloud1.setVisibility(View.GONE);
		mImageViewCloud2.setVisibility(View.GONE);
		mImageViewCloud1.clearAnimation();
		mImageViewCloud2.clearAnimation();
		
		mWaveView.stopWave();
	}
	
	public void requestRandomCall(){
		pushEventNoProgress(TXEventCode.HTTP_MakeRandomCall, mIsMatchOppositeSex);
	}
	
	public void startWaitingCall(){
		// If no call is placed within 20 s after a status-2 reply, the runnable below requests a
		// new match.
		mImageViewCallStatus.postDelayed(mWaitCallTimeoutRunnable, 20 * 1000);
	}
	
	public void stopWaitingCall(){
		mImageViewCallStatus.removeCallbacks(mWaitCallTimeoutRunnable);
	}
	
	public void requestBaseNumber(){
		pushEventNoProgress(TXEventCode.HTTP_GetCallNumber);
	}
	
	public void startChangeNumber(){
		// Removing first keeps repeated calls from stacking two change loops.
		mTextViewCallInfo.removeCallbacks(mChangeNumberRunnable);
		mTextViewCallInfo.postDelayed(mChangeNumberRunnable, 2000);
	}
	
	public void stopChangeNumber(){
		mTextViewCallInfo.removeCallbacks(mChangeNumberRunnable);
	}
	
	Runnable mWaitCallTimeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			// Clears the pending timeout before re-requesting, in case this runnable is still
			// queued.
			stopWaitingCall();
			
			requestRandomCall();
		}
	};
	
	@Override
	public void onBackPressed() {
		// 返回键回到手机桌面
		SystemUtils.launchHome(this);
	}

	@Override
	public void run() {
		// 从服务器请求随机到用户的ID
		requestRandomCall();
	}
	
	public void startCountdown(){
		// Resets the start time, drops any pending tick and ticks at once, so only one tick chain
		// runs.
		mCountdownStartTime = SystemClock.elapsedRealtime();
		mTextViewTime.removeCallbacks(mCountDownRunnable);
		updateCountdownTime();
	}

	public void updateCountdownTime(){
		
		long elapsedTime = SystemClock.elapsedRealtime() - mCountdownStartTime;
		// Ticks every 500 ms. The tick whose elapsed time falls in 30000–30499 ms gives 60 and
		// shows the busy toast; for example, 30200 / 500 = 60.
		if(elapsedTime <= mCountdownMilliseconds){
			mTextViewTime.setText(R.string.call_status_search);
			
			// 每500毫秒一次，30秒时只提示一次
			if((elapsedTime / 500) == 60){
				mToastManager.show(R.string.call_toast_busy);
			}
			mTextViewTime.postDelayed(mCountDownRunnable, 500);
		}else{
			mToastManager.show(R.string.call_toast_busy);
			startCountdown();
		}
	}

	Runnable mChangeNumberRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Reposts itself every 2 s until stopChangeNumber removes it.
			mTextViewCallInfo.setText(getString(R.string.call_tip_use, TXUtils.getRandomUserNumber(mBaseNumber)));
			mTextViewCallInfo.postDelayed(this, 2000);
		}
	};
	
	Runnable mCountDownRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Each tick either posts the next one or restarts the countdown, so the chain stops
			// only through removeCallbacks.
			updateCountdownTime();
		}
	};
}
