/*
 * Drives the call screen from the call-state callbacks that CallStateActivityPlugin delivers:
 * incoming, outgoing, connecting, talking, random-call ready and ended. The caller's profile comes
 * first from the call's ext-info JSON, then from the vCard cache, and then from an
 * HTTP_GetUserInfo event that onEventRunEnd applies. The activity is its own Runnable, reposted
 * every 500 ms on the shared main-thread handler to refresh the time label. mRandomCallStartTime
 * chooses what that label shows: the talk duration when it is 0, or a countdown that ends the
 * activity once a random call stays unconnected too long. Clicks become RTC_Terminate or
 * RTC_Accept events.
 */
package com.garbenor.tongxiang.activity.call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.extention.webrtc.CallStateActivityPlugin;
import com.garbenor.extention.webrtc.WebRtcPlugin;
import com.garbenor.im.VCardProvider;
import com.garbenor.tongxiang.activity.MainActivity;
import com.garbenor.tongxiang.activity.ReportPlugin;
import com.garbenor.tongxiang.adapter.CallTagViewAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.TagViewCenterGroup;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class CallActivity extends XBaseActivity
		implements CallStateActivityPlugin.StateListener, Runnable, View.OnClickListener {

	@ViewInject(id = R.id.ivAvatar)
	ImageView mImageViewAvatar;
	@ViewInject(id = R.id.tvName)
	TextView mTextViewName;
	@ViewInject(id = R.id.tvRegion)
	TextView mTextViewRegion;
	@ViewInject(id = R.id.vg_tag)
	TagViewCenterGroup mTagViewCenterGroup;

	@ViewInject(id = R.id.viewHangup)
	View mViewHangup;
	@ViewInject(id = R.id.tvHangup)
	TextView mTextViewHangup;
	/**
	 * Not injected in onCreate. showCallingView inflates it on first use, so it stays null until a
	 * calling state is reached.
	 */
	View mViewCalling;
	@ViewInject(id = R.id.tvTime)
	TextView mTextViewTime;
	@ViewInject(id = R.id.btnHandsFree)
	TextView mBtnHandsFree;
	@ViewInject(id = R.id.btnPackup)
	View mBtnPackup;

	@ViewInject(id = R.id.viewWave)
	View mViewWave;

	// 被叫
	@ViewInject(id = R.id.layoutTip)
	View mLayoutTip;
	@ViewInject(id = R.id.tvCalled)
	View mViewCalled;
	@ViewInject(id = R.id.btnAccept)
	View mBtnAccept;

	@ViewInject(id = R.id.tvConnecting)
	View mViewConnecting;
	@ViewInject(id = R.id.viewWait)
	View mViewWait;
	@ViewInject(id = R.id.btnTerminate)
	View mBtnTerminate;

	/**
	 * 0 means talking, or no countdown running. Non-zero is the elapsedRealtime at which an
	 * unconnected random call began its countdown. isRandomCallConnected and updateTime both
	 * branch on it.
	 */
	private long mRandomCallStartTime;
	/**
	 * Countdown window of 6000 ms before an unconnected random call gives up.
	 */
	private final long mRandomCallSwitchUserWaitTime = 6 * 1000;
	/**
	 * When true, updateUserUI(User) rewrites the title with the loaded user's name. onCalling
	 * clears it so late profile loads don't replace the "on the phone" title.
	 */
	private boolean mUpdateTitle;

	private static final int MSG_WHAT_HIDE_LAYOUT = 1;
	/**
	 * Hides the tip layout with an animation, and only if it is still visible. onCalling schedules
	 * the message 60 s ahead, and finish and onDestroy both cancel it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_HIDE_LAYOUT) {
				if (mLayoutTip.getVisibility() == View.VISIBLE) {
					TXUtils.startHideTopAnimation(mLayoutTip);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XApplication.getLogger().info(
				"onCreate:" + mRandomCallStartTime + " this:" + this);
		// Fields are null until injection runs, so this must come before any listener or
		// visibility call below.
		FinalActivity.initInjectedView(this, CallActivity.class,
				getWindow().getDecorView());
		findViewById(R.id.btnTerminate).setOnClickListener(this);
		findViewById(R.id.btnAccept).setOnClickListener(this);

		mViewCalled.setVisibility(View.GONE);
		mViewConnecting.setVisibility(View.GONE);

		setTheme(R.style.ActionSheetStyleIOS7);
		registerPlugin(new CallStateActivityPlugin(this));
		registerPlugin(new ReportPlugin());
		mLayoutTip.setVisibility(View.GONE);
		// The back button may not exist, because onInitAttribute only requests it for random
		// calls, so it is guarded here.
		if (getBaseScreen().getButtonBack() != null) {
			getBaseScreen().getButtonBack().setOnClickListener(this);
		}
		initButtonView();
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
		// The main-thread handler belongs to the application and outlives this activity, so the
		// ticking callback must be removed here.
		XApplication.getMainThreadHandler().removeCallbacks(this);
		mHandler.removeMessages(MSG_WHAT_HIDE_LAYOUT);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("CallOnNewIntent");
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Random calls get a back button. initButtonView relabels it "quit", and onClick treats it
		// as terminate and finish.
		if (WebRtcPlugin.getInterface().isRandomCall()) {
			ba.mAddBackButton = true;
		}
		ba.mActivityLayoutId = R.layout.activity_call;
	}

	private void initButtonView() {
		if (WebRtcPlugin.getInterface().isRandomCall()) {
			((TextView) mBaseScreen.getButtonBack()).setText(R.string.quit);
		}
	}

	@Override
	public void onBackPressed() {

		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Stops the 500 ms tick and the pending hide message before finishing. This also covers
		// updateTime calling finish on timeout.
		XApplication.getMainThreadHandler().removeCallbacks(this);
		mHandler.removeMessages(MSG_WHAT_HIDE_LAYOUT);
		super.finish();
	}

	@Override
	public void onCalled(String userid) {
		// Incoming call: it shows the called view and sets a title with the caller's name, which a
		// later profile load may refresh.
		updateUserUI(userid);
		mViewCalled.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getString(R.string.call_called_title,
				getUserName(userid)));
		mUpdateTitle = true;
	}

	@Override
	public void onRandomCallReadyed() {
		updateUserUI(WebRtcPlugin.getInterface().getCallUserId());
		mUpdateTitle = true;
		System.out.println("onRandomCallReadyed:" + mRandomCallStartTime);
		showCallingView();
		mTextViewTitle.setText(getString(R.string.call_title_randomphone,
				getUserName(WebRtcPlugin.getInterface().getCallUserId())));
		// If the random call is already connected, the hang-up button becomes "change". Otherwise
		// a countdown starts: the start time is recorded, talking controls are hidden, the wave
		// shows, and updateTime starts ticking.
		if (WebRtcPlugin.getInterface().isRandomCallConnected()) {
			mTextViewHangup.setText(R.string.call_btn_change);
		} else {
			mTextViewHangup.setText(R.string.call_btn_connect);
			mRandomCallStartTime = SystemClock.elapsedRealtime();
			mBtnHandsFree.setVisibility(View.GONE);
			mBtnPackup.setVisibility(View.GONE);
			mViewWave.setVisibility(View.VISIBLE);
			updateTime();
		}
	}

	@Override
	public void onCall(String userid) {
		mBtnAccept.setVisibility(View.GONE);
		// Outgoing call: with Accept hidden, the terminate button is recentred at the bottom.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBtnTerminate.getLayoutParams();
		lp.leftMargin = 0;
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		mBtnTerminate.setLayoutParams(lp);

		updateUserUI(userid);
		mTextViewTitle.setText(R.string.call_title);
	}

	@Override
	public void onCallConnecting() {
		if (WebRtcPlugin.getInterface().isRandomCall()) {
			updateUserUI(WebRtcPlugin.getInterface().getCallUserId());
			mUpdateTitle = true;
		}
		mViewWait.setVisibility(View.GONE);
		mViewConnecting.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCalling() {
		XApplication.getLogger().info("onCalling");
		showCallingView();
		// For random calls this restores the talking controls. Resetting the start time to 0
		// switches updateTime from countdown to talk duration.
		if (WebRtcPlugin.getInterface().isRandomCall()) {
			mBtnHandsFree.setVisibility(View.VISIBLE);
			mBtnPackup.setVisibility(View.VISIBLE);
			mTextViewHangup.setText(R.string.call_btn_change);
			mRandomCallStartTime = 0;
			updateTime();
			mViewWave.setVisibility(View.GONE);
		}
		updateHandsFreeBtn();
		mLayoutTip.setVisibility(View.VISIBLE);
		// The tip shows now and is hidden 60 s later by mHandler.
		sendHideLayoutMessage();
		TXUtils.addTextButtonWithImageInTitleRight(this,
				R.string.user_info_actionsheet_report, R.drawable.nav_more);
		mTextViewTitle.setText(R.string.call_title_onthephone);
		mUpdateTitle = false;
		updateUserUI(WebRtcPlugin.getInterface().getCallUserId());
	}

	protected void showCallingView() {
		// The first call inflates the speaking controls, injects fields against them and adds them
		// 37 dp above the bottom. Later calls only make them visible again.
		if (mViewCalling == null) {
			mViewCalling = SystemUtils.inflate(this,
					R.layout.call_speaking_control);
			// Injection is run again against the inflated view so that fields whose ids live in
			// call_speaking_control get bound before listeners are set on them.
			FinalActivity.initInjectedView(this, CallActivity.class,
					mViewCalling);
			mBtnHandsFree.setOnClickListener(this);
			mViewHangup.setOnClickListener(this);
			mBtnPackup.setOnClickListener(this);
			updateHandsFreeBtn();
			mViewWave.setVisibility(View.GONE);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			lp.bottomMargin = SystemUtils.dipToPixel(this, 37);
			addContentView(mViewCalling, lp);
			updateTime();
		} else {
			mViewCalling.setVisibility(View.VISIBLE);
		}
		mViewConnecting.setVisibility(View.GONE);
		mViewWait.setVisibility(View.GONE);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String id = WebRtcPlugin.getInterface().getCallUserId();
		if (!TextUtils.isEmpty(id)) {
			ReportPlugin.reportUser(this, id);
		}
	}

	/**
	 * Prefers the name from the call's ext-info JSON. If there is no ext info, or building a User
	 * from it throws, it falls back to the vCard cache name.
	 */
	public String getUserName(String userid) {
		String cacheName;
		String extInfo = WebRtcPlugin.getInterface().getCallExtInfo();
		if (TextUtils.isEmpty(extInfo)) {
			cacheName = VCardProvider.getInstance().getCacheName(userid);
		} else {
			JSONObject jo = TXUtils.safeToJsonObject(extInfo);
			try {
				User u = new User(jo);
				cacheName = u.getName();
			} catch (Exception e) {
				e.printStackTrace();
				cacheName = VCardProvider.getInstance().getCacheName(userid);
			}
		}
		return cacheName;
	}

	public void updateUserUI(String userid) {
		// An empty id does nothing. Otherwise the ext-info user is shown if it parses, and the
		// cached vCard is shown too if present. It then listens for HTTP_GetUserInfo so a fresh
		// profile can arrive through onEventRunEnd.
		if (!TextUtils.isEmpty(userid)) {
			String extInfo = WebRtcPlugin.getInterface().getCallExtInfo();
			JSONObject jo = TXUtils.safeToJsonObject(extInfo);
			boolean bNeedLoad = true;
			// Missing or malformed ext info throws, and that is ignored here, leaving the vCard
			// path to fill the view.
			try {
				User u = new User(jo);
				updateUserUI(u);
			} catch (Exception e) {

			}

			if (bNeedLoad) {
				User u = (User) VCardProvider.getInstance().loadVCard(userid,
						true);
				if (u != null) {
					updateUserUI(u);
				}
				addAndManageEventListener(TXEventCode.HTTP_GetUserInfo);
			}
		}
	}

	public void updateUserUI(User u) {
		XApplication.setBitmap(mImageViewAvatar, u.getPicUrl(),
				R.drawable.avatar_user);
		TXUtils.setNameAndSex(mTextViewName, u);
		mTextViewRegion.setText(u.getAreaLevel2());

		// A new adapter on each call replaces all tags, so repeated loads don't stack them.
		CallTagViewAdapter adapter = new CallTagViewAdapter(this);
		mTagViewCenterGroup.setDividerWidth(SystemUtils.dipToPixel(this, 5));
		mTagViewCenterGroup.setDividerHeight(SystemUtils.dipToPixel(this, 5));
		mTagViewCenterGroup.setAdapter(adapter);
		adapter.replaceAll(u.getTags());
		if (mUpdateTitle) {
			if (WebRtcPlugin.getInterface().isRandomCall()) {
				mTextViewTitle.setText(getString(R.string.call_title_randomphone,
						u.getName()));
			} else {
				mTextViewTitle.setText(getString(R.string.call_called_title,
						u.getName()));
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetUserInfo
				&& event.isSuccess()) {
			User u = event.findReturnParam(User.class);
			// Profiles for any user other than the current call partner are ignored.
			if (u.getId().equals(WebRtcPlugin.getInterface().getCallUserId())) {
				updateUserUI(u);
			}
		}
	}

	public void updateTime() {
		// Removing any pending tick first keeps a single 500 ms chain, even when updateTime is
		// called from several callbacks.
		XApplication.getMainThreadHandler().removeCallbacks(this);
		if (mRandomCallStartTime == 0) {
			mTextViewTime.setText(TXUtils.formatDurationToHm(WebRtcPlugin
					.getInterface().getCurrentSpeakDuration()));
		} else {
			// Example: a start at 10000 ms and now at 12500 give 6000 - 2500 = 3500, shown as "3"
			// by integer division. At 16001 the value is -1, so the activity finishes with
			// RESULT_OK. Exactly 0 still displays.
			long remainTime = mRandomCallSwitchUserWaitTime
					- (SystemClock.elapsedRealtime() - mRandomCallStartTime);
			if (remainTime < 0){// 超过指定时间，直接退出
				setResult(RESULT_OK);
				System.out.println("remainTime:" + remainTime + "start:"
						+ mRandomCallStartTime + " cur:"
						+ SystemClock.elapsedRealtime());
				XApplication.getLogger().info("Activity RandomCallTimeOut");
				finish();
				return;
			}
			mTextViewTime
					.setText(getString(R.string.call_connect_tip_change,
							String.valueOf(remainTime / 1000)));
		}
		// run calls updateTime again, forming the refresh loop until finish or onDestroy removes
		// it.
		XApplication.getMainThreadHandler().postDelayed(this, 500);
	}

	@Override
	public void run() {
		System.out.println("updateTime");
		updateTime();
	}

	@Override
	public void onCallEnd(WebRtcPlugin.CallInfo ci) {
		// Random calls report RESULT_OK to the caller. Other calls just close.
		if (ci.mIsRandomCall) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnHandsFree) {
			WebRtcPlugin.toggleLoudSpeakerEnabled();
			updateHandsFreeBtn();
		} else if (id == R.id.viewHangup) {
			if (WebRtcPlugin.getInterface().isRandomCall()) {
				// A connected random call is terminated and the activity closes. If it was opened
				// from the status bar, MainActivity is relaunched with launch_randomcall;
				// otherwise RESULT_OK is set. An unconnected one is asked to connect and the
				// screen stays.
				if (isRandomCallConnected()) {
					pushEventNoProgress(WebRtcPlugin.RTC_Terminate);
					if (WebRtcPlugin.isFromStatusbar(this)) {
						Intent i = SystemUtils.createSingleTaskIntent(this,
								MainActivity.class);
						i.putExtra("launch_randomcall", true);
						startActivity(i);
					} else {
						setResult(RESULT_OK);
					}
					finish();
				} else {
					WebRtcPlugin.getInterface().connectRandomCall();
				}
			} else {
				pushEventNoProgress(WebRtcPlugin.RTC_Terminate);
				finish();
			}
		} else if (id == R.id.btnPackup) {
			// Closes the screen without pushing a terminate event.
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.btnTerminate) {
			// Pushes terminate but does not finish the activity here.
			pushEventNoProgress(WebRtcPlugin.RTC_Terminate);
		} else if (id == R.id.btnAccept) {
			pushEvent(WebRtcPlugin.RTC_Accept);
		} else if (v == getBaseScreen().getButtonBack()) {
			pushEventNoProgress(WebRtcPlugin.RTC_Terminate);
			finish();
		}
	}

	public void updateHandsFreeBtn() {
		if (WebRtcPlugin.getInterface().isLoudSpeakerEnabled()) {
			mBtnHandsFree.setText(R.string.call_btn_telephone);
		} else {
			mBtnHandsFree.setText(R.string.call_btn_hands_free);
		}
	}

	public boolean isRandomCallConnected() {
		// Valid only because onCalling resets the start time to 0 and onRandomCallReadyed sets it
		// when not yet connected.
		return mRandomCallStartTime == 0;
	}

	private void sendHideLayoutMessage() {
		Message msg = new Message();
		msg.what = MSG_WHAT_HIDE_LAYOUT;
		mHandler.sendMessageDelayed(msg, 60 * 1000);
	}

}
