/*
 * Single chat screen with a settings button, a call send plugin and a follow prompt driven by the
 * follow relation with the other user. On create it fetches the relation quietly with type "1",
 * then shows either the follow layout for 60 seconds or the chat tip for 3 seconds, each hidden
 * later by mHandler. Starting a call refetches the relation with type "2", and only relation "1"
 * launches CallActivity.
 */
package com.garbenor.tongxiang.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.simpleimpl.SingleChatActivity;
import com.garbenor.tongxiang.activity.call.CallActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.im.ui.CallSendPlugin;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TXSingleChatActivity extends SingleChatActivity implements
		View.OnClickListener {

	private static final int MSG_WHAT_HIDE_TEXTVIEW = 1;
	private static final int MSG_WHAT_HIDE_LAYOUT = 2;

	@ViewInject(click="onClick",id = R.id.btn_follow)
	Button mBtnFollow;
	@ViewInject(id = R.id.tv_chat_tip)
	TextView mTextChatTip;
	@ViewInject(id = R.id.layout_chat_tip)
	LinearLayout mLayoutChatTip;
	
	/**
	 * Last relation code from the server or from local events, compared against "0", "1" and "3".
	 */
	private String mRelation;

	@SuppressLint("HandlerLeak")
	// 延时隐藏聊天提示的TextView和关注提示布局.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_HIDE_TEXTVIEW) {
				if (mTextChatTip.getVisibility() == View.VISIBLE) {
					mTextChatTip.setVisibility(View.GONE);
				}
			} else if (msg.what == MSG_WHAT_HIDE_LAYOUT) {
				if (mLayoutChatTip.getVisibility() == View.VISIBLE) {
					mLayoutChatTip.setVisibility(View.GONE);
					showTip();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and wires the follow button click; the tip views stay null
		// until this runs.
		FinalActivity.initInjectedView(this);
		setIsXProgressFocusable(true);
		TXUtils.addTextButtonWithImageInTitleRight(this,
				R.string.btn_setting, R.drawable.nab_setting);
		addAndManageEventListener(TXEventCode.LOCAL_FollowEachOther);
		addAndManageEventListener(TXEventCode.LOCAL_RelationChanged);
		requestRelation("1");
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}

	private void requestRelation(String type) {
		// The type travels as event param 1 so onEventRunEnd knows the purpose: "1" runs without
		// progress UI, "2" shows progress, and any other value sends nothing.
		if (type.equals("1"))
			pushEventNoProgress(TXEventCode.HTTP_GetFollowRelation, mId, type);
		else if (type.equals("2"))
			pushEvent(TXEventCode.HTTP_GetFollowRelation, mId, type);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchIDActivity(this, ChatSettingActivity.class, mId);
		TXUtils.slidingIn(this);
	}

	@Override
	protected void onInitEditViewSendPlugin() {

		// Adds the call plugin before the base setup runs; skipped when there is no edit view.
		if (mEditView != null) {
			mEditView.addSendPlugin(new CallSendPlugin());
		}
		super.onInitEditViewSendPlugin();
	}
	
	@Override
	public void openMessage(XMessage m) {		
		if(m.getType() == 0x80){
			checkLaunchCall();
		}else{
			super.openMessage(m);
		}
	}

	@Override
	public void onSendPlugin(SendPlugin sp) {
		if (sp != null) {
			if (sp instanceof CallSendPlugin) {
				checkLaunchCall();
			}
			else {
				super.onSendPlugin(sp);
			}
		}
	}

	public void checkLaunchCall() {
		requestRelation("2");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_follow)
			pushEvent(TXEventCode.HTTP_FollowUser, mId);
	}

	public void showTip() {
		mTextChatTip.setVisibility(View.VISIBLE);
		sendHideTextViewMessage();
	}

	public void launchCallActivity(String id) {

		Bundle b = new Bundle();
		b.putString("id", id);
		SystemUtils.launchActivity(this, CallActivity.class, b);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetFollowRelation) {
			if (event.isSuccess()) {
				// Return param 0 is the relation code; param 1 echoes the type passed to
				// requestRelation.
				mRelation = (String) event.getReturnParamAtIndex(0);
				final String type = (String) event.getParamAtIndex(1);

				if (type.equals("1")) 
				{
					// Relation "3" or "0" shows the follow prompt, auto-hidden after 60 seconds;
					// any other relation shows only the chat tip.
					if (mRelation.equals("3") || mRelation.equals("0"))
					{
						mLayoutChatTip.setVisibility(View.VISIBLE);
						sendHideLayoutMessage();
					}
					else {
						showTip();
					}
				} else if (type.equals("2")) {
					// Only relation "1" launches the call; for example, relation "3" shows the
					// unfollow toast instead.
					if (mRelation.equals("1"))
						launchCallActivity(mId);
					else
						mToastManager
								.show(R.string.message_call_relation_unfollow);
				}
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_FollowUser) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.chat_tip_follow_success);
				if (BlackListPlugin.getInterface().isInBlackList(mId)) {
					pushEvent(BlackListPlugin.IM_DeleteBlackList, mId);
				}
				// Cancels the pending 60-second hide so it cannot call showTip a second time.
				if(mLayoutChatTip.getVisibility() == View.VISIBLE){
					mLayoutChatTip.setVisibility(View.GONE);
					mHandler.removeMessages(MSG_WHAT_HIDE_LAYOUT);
				}
				 showTip();
			} else {
				mToastManager.show(event.getFailMessage());
			}
		} else if (event.getEventCode() == TXEventCode.LOCAL_FollowEachOther)
			mRelation = "1";
		else if (event.getEventCode() == TXEventCode.LOCAL_RelationChanged) {
			// Relation changes raised elsewhere replace the cached code with event param 0.
			mRelation = (String) event.getParamAtIndex(0);
		}
	}

	private void sendHideTextViewMessage() {
		Message msg = new Message();
		msg.what = MSG_WHAT_HIDE_TEXTVIEW;
		mHandler.sendMessageDelayed(msg, 3 * 1000);
	}

	private void sendHideLayoutMessage() {
		Message msg = new Message();
		msg.what = MSG_WHAT_HIDE_LAYOUT;
		mHandler.sendMessageDelayed(msg, 60 * 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages keeps the handler from touching views of a destroyed activity.
		mHandler.removeMessages(MSG_WHAT_HIDE_TEXTVIEW);
		mHandler.removeMessages(MSG_WHAT_HIDE_LAYOUT);
	}
}
