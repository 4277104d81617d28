/*
 * Screen where the user writes a short reason and applies to join a group. The group's
 * GroupHttpInfo comes from the intent, gets the reason and request fields, and is pushed as an
 * apply event. The same object then goes into a local notice message under the "GroupNotify" group
 * id. Any older notice for that group is deleted, and the new one is then received, saved and
 * added to recent chats. The screen closes only when the apply event reports success.
 */
package com.garbenor.tongxiang.activity.group;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.edit.EditTextNumPrompt;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GroupApplyActivity extends TXBaseActivity{
	/**
	 * Cap for the reason, used by both the counter prompt and the LengthFilter.
	 */
	private final int maxLength = 20;
	@ViewInject(id = R.id.et_apply) EditText mEditApply;
	@ViewInject(id = R.id.tv_num) TextView mTextNum;
	private GroupHttpInfo mGroupHttpInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		addTextButtonWithImageInTitleRight(R.string.btn_send, R.drawable.nav_send);
		// getExtras() must be non-null and hold a GroupHttpInfo under "group"; this one object
		// serves both the request and the local notice.
		mGroupHttpInfo = (GroupHttpInfo) getIntent().getExtras().getSerializable("group");
		initView();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.group_apply_title;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String apply = mEditApply.getText().toString().trim();
		if(TextUtils.isEmpty(apply)){
			apply = "";
		}
		mGroupHttpInfo.setReason(apply);
		mGroupHttpInfo.setFromGroup(true);
		mGroupHttpInfo.setStatus("3");
		pushEvent(TXEventCode.HTTP_Group_Apply, mGroupHttpInfo);

		// 发送一条申请加入群消息
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 12);
		// The notice is built and stored right after pushEvent, without waiting for the request
		// result, so it is in place even when the apply event later fails.
		xm.setFromType(2);
		xm.setGroupId("GroupNotify");
		xm.setUserId(IMKernel.getLocalUser());
		// 显示内容
		xm.setContent(getString(R.string.message_record_group_tip_me, mGroupHttpInfo.getName()));
		xm.setSendTime(System.currentTimeMillis());
		// 设置申请的消息内容
		if(TextUtils.isEmpty(mGroupHttpInfo.getReason())){
			// Only a blank reason is replaced, with a default text built from the group name; a
			// typed reason is kept as it is.
			mGroupHttpInfo.setReason(getString(R.string.group_apply_default_me, mGroupHttpInfo.getName()));
		}
		xm.setExtObj(mGroupHttpInfo);
		// 设置扩展字段
		xm.setExtString(mGroupHttpInfo.getGroup_id());
		xm.setReaded(true);
		// 删除该群之前的加群申请消息
		XMessage oldXm = TXUtils.getOldGroupXMessageWithoutStatus(xm.getGroupId(), mGroupHttpInfo.getGroup_id());
		// The older notice for this group is deleted and its change announced before
		// receiveMessage saves the new one, so the old notice does not remain beside it.
		if(oldXm != null && oldXm.getExtObj() != null){
			mEventManager.runEvent(EventCode.DB_DeleteMessage, xm.getGroupId(), oldXm.getId());
			mEventManager.pushEvent(TXEventCode.LOCAL_GroupRecordChanged, oldXm, true);
		}
		receiveMessage(xm);
	}

	private void initView(){
		registerEditTextForClickOutSideHideIMM(mEditApply);
		new EditTextNumPrompt(mEditApply, mTextNum, maxLength);
		mEditApply.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == TXEventCode.HTTP_Group_Apply){
			// Success shows a toast and closes; failure shows the event's own message and keeps
			// the screen open for a retry.
			if(event.isSuccess()){
				mToastManager.show(R.string.group_apply_toast_send_success);
				finish();
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}

	protected void receiveMessage(XMessage xm){
		// All three steps take the same message object, each through runEvent.
		mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
	}
}
