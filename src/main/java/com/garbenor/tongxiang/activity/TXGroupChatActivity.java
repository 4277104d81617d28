/*
 * Group chat screen built on the base group chat activity. On creation it injects views, adds a
 * "more" title button, subscribes to group events, shows a chat tip that a delayed handler message
 * hides after three seconds, and requests the group's info. The relation string from that
 * response, later changed by local events, decides where the title button leads and whether
 * outgoing messages are sent or marked failed.
 */
package com.garbenor.tongxiang.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.tongxiang.TXSharedPreferenceDefine;
import com.garbenor.tongxiang.XGroupChatActivity;
import com.garbenor.tongxiang.activity.group.GroupInfoActivity;
import com.garbenor.tongxiang.activity.group.GroupManageActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TXGroupChatActivity extends XGroupChatActivity{
	
	/**
	 * Same code is queued by sendHideTextViewMessage and removed in onDestroy, so a pending hide
	 * does not run after the activity is destroyed.
	 */
	private static final int MSG_WHAT_HIDE_TEXTVIEW = 1;

	/**
	 * Null until the first successful group info response. "1" opens the manage screen and is
	 * exempt from gag, "2" opens the info screen, and "3" is set locally after a kick or deletion
	 * and blocks sending.
	 */
	private String mRelation;
	
	@ViewInject(id=R.id.tv_chat_tip)
	TextView mTextChatTip;
	
	/**
	 * Keeps the gag toast to one showing per activity instance.
	 */
	private boolean mIsFirst = true;
	
	@SuppressLint("HandlerLeak")
	// 延时隐藏聊天提示的TextView.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_HIDE_TEXTVIEW) {
					if (mTextChatTip.getVisibility() == View.VISIBLE) {
						mTextChatTip.setVisibility(View.GONE);
					}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which uses the injected mTextChatTip.
		FinalActivity.initInjectedView(this);
		TXUtils.addTextButtonWithImageInTitleRight(this, R.string.more, R.drawable.nav_more);
		addAndManageEventListener(TXEventCode.HTTP_Group_ChangeInfo);
		addAndManageEventListener(TXEventCode.HTTP_Group_Quit);
		addAndManageEventListener(TXEventCode.HTTP_Group_Dissolve);
		addAndManageEventListener(TXEventCode.LOCAL_KickOuted);
		addAndManageEventListener(TXEventCode.LOCAL_GroupHostChanged);
		addAndManageEventListener(TXEventCode.LOCAL_GroupDeleted);
		initView();
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// While the relation is empty, or any value other than "1" or "2", the click only runs the
		// base handling.
		if(!TextUtils.isEmpty(mRelation)){
			if(mRelation.equals("1")){
				SystemUtils.launchIDActivity(this, GroupManageActivity.class, mId);
			}else if(mRelation.equals("2")){
				SystemUtils.launchIDActivity(this, GroupInfoActivity.class, mId);
			}
		}
	}
	
	
	private void initView(){
		mTextChatTip.setVisibility(View.VISIBLE);
		sendHideTextViewMessage();
		pushEventNoProgress(TXEventCode.HTTP_GetGroupInfo,mId);
	}
	
	private void sendHideTextViewMessage() {
		Message msg = new Message();
		msg.what = MSG_WHAT_HIDE_TEXTVIEW;
		// 3 * 1000 = 3000 ms.
		mHandler.sendMessageDelayed(msg, 3 * 1000);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == TXEventCode.HTTP_GetGroupInfo){
			if(event.isSuccess()){
				Group group = (Group) event.getReturnParamAtIndex(0);
				mRelation = group.getRelation();
				mTextViewTitle.setText(group.getName());
				// The title button is only shown for relation "1" or "2" and is never hidden in
				// this branch.
				if(mRelation.equals("2") || mRelation.equals("1")){
					mViewTitleRight.setVisibility(View.VISIBLE);
				}
			}
		}else if(event.getEventCode() == TXEventCode.HTTP_Group_ChangeInfo){
			if(event.isSuccess()){
				// The new name is read from the HashMap parameter of the change request, and only
				// a non-empty name replaces the title.
				Map<String, String> map = event.findParam(HashMap.class);	
				String name = map.get("name");
				if(!TextUtils.isEmpty(name)){
					mTextViewTitle.setText(name);
				}
			}
		}else if(event.getEventCode() == TXEventCode.HTTP_Group_Quit || event.getEventCode() == TXEventCode.HTTP_Group_Dissolve){
			if(event.isSuccess()){
				finish();
			}
		}else if(event.getEventCode() == TXEventCode.LOCAL_KickOuted || event.getEventCode() == TXEventCode.LOCAL_GroupDeleted){
			// Purely local: setting "3" makes onSendMessage mark every later message as failed.
			mViewTitleRight.setVisibility(View.GONE);
			mRelation = "3";
		}else if(event.getEventCode() == TXEventCode.LOCAL_GroupHostChanged){
			// A host change may change this user's relation, so group info is fetched again.
			pushEventNoProgress(TXEventCode.HTTP_GetGroupInfo,mId);
		}
	}
	
	@Override
	protected void onSendMessage(XMessage m) {
		// Order of checks: unknown relation, gag for anyone other than "1", relation "3",
		// otherwise a normal send.
		if(TextUtils.isEmpty(mRelation)){
			setXMessageDisable(m);
		}else{
			// The gag flag is read from shared preferences on every send, defaulting to false.
			boolean isGag = TXSharedPreferenceDefine.getBooleanValue(TXSharedPreferenceDefine.KEY_GAG, false);
			if(isGag && !mRelation.equals("1")){
				if(mIsFirst){
					mToastManager.show(R.string.group_gag_toast);
					mIsFirst = false;
				}
				setXMessageDisable(m);
			}else if(mRelation.equals("3")){
				setXMessageDisable(m);
			}else{
				super.onSendMessage(m);
			}			
		}
	}
	
	
	
	/**
	 * Marks the message as sent but failed and saves it, so it shows as failed instead of being
	 * transmitted.
	 */
	protected void setXMessageDisable(XMessage xm){
		xm.setSended();
		xm.setSendSuccess(false);
		xm.updateDB();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(MSG_WHAT_HIDE_TEXTVIEW);		
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// If the tag is not an XMessage, the menu stays empty.
		Object o = getTag();
		if(o != null && o instanceof XMessage){
			XMessage m = (XMessage) o;
			menu.setHeaderTitle(getContextMenuTitle(m));
			// Type 10 messages get no delete item; only type 1 messages get the copy item (id 2).
			if(m.getType() != 10){
				menu.add(0, 1, 0, R.string.deletemessage);
			}
			if(m.getType() == 1){
				menu.add(0, 2, 0, R.string.copymessage);
			}
		}	
	}
}
