package com.garbenor.tongxiang.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.tongxiang.TXVCardProvider;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.toggle.ToggleButton;
import com.garbenor.view.RoundAngleImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChatSettingActivity extends XBaseActivity
								 implements View.OnClickListener,
								 			ToggleButton.OnToggleChangedListener{
	
	@ViewInject(id = R.id.img_user_headpic)
	RoundAngleImageView mImgHeadPic;
	@ViewInject(id = R.id.tv_user_name)
	TextView mTextName;
	@ViewInject(id = R.id.tv_user_hometown)
	TextView mTextHometown;
	@ViewInject(id = R.id.tv_user_id)
	TextView mTextUserId;
	@ViewInject(id = R.id.tb_set_top)
	ToggleButton mTBSetTop;
	@ViewInject(id = R.id.tb_message_notify)
	ToggleButton mTBMessageNotify;
	@ViewInject(click = "onClick",id = R.id.tv_clear_record)
	TextView mTextClearRecord;
	@ViewInject(click = "onClick",id = R.id.tv_add_to_blacklist)
	TextView mTextAddToBlacklist;
	@ViewInject(click = "onClick",id = R.id.tv_report)
	TextView mTextReport;
	
	private String mUserId;
	private User mUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		mUserId = getIntent().getStringExtra("id");
		
		initView();
		
		registerPlugin(new ReportPlugin());
		registerPlugin(new AddBlackPlugin());
		
		addAndManageEventListener(BlackListPlugin.IM_BlackListChanged);
		addAndManageEventListener(BlackListPlugin.IM_AddBlackList);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.chat_setting_title;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.getEventCode() == TXEventCode.HTTP_GetUserInfo){
			if(event.isSuccess()){
				mUser = (User)event.getReturnParamAtIndex(0);
				loadView(mUser);
			}
		}else if(event.getEventCode() == BlackListPlugin.IM_BlackListChanged){
			updateBlackListUI();
		}
		else if(event.getEventCode() == BlackListPlugin.IM_AddBlackList){
			String userId = (String)event.getParamAtIndex(0);
			pushEvent(TXEventCode.HTTP_GetFollowRelation,userId);
		}
		else if(event.getEventCode() == TXEventCode.HTTP_GetFollowRelation){
			if(event.isSuccess()){
				String userId = (String)event.getParamAtIndex(0);
				String relation = (String)event.getReturnParamAtIndex(0);
				if(relation.equals("1") || relation.equals("2")){
					pushEvent(TXEventCode.HTTP_FollowUserCancel,userId);
				}
			}
		}
		else if(event.getEventCode() == TXEventCode.HTTP_FollowUserCancel){
			if(event.isSuccess()){
				String userId = (String)event.getReturnParamAtIndex(0);
				pushEvent(TXEventCode.LOCAL_RelationChanged,userId);
			}
		}
	}
	
	private void initView(){
		setTheme(R.style.ActionSheetStyleIOS7);
		if(RecentChatManager.getInstance().isTopId(mUserId)){
			mTBSetTop.setToggleOn();
		}else{
			mTBSetTop.setToggleOff();
		}
		
		if(MessageNotifyManager.getInstance().isNotify(mUserId)){
			mTBMessageNotify.setToggleOn();
		}else{
			mTBMessageNotify.setToggleOff();
		}
		
		mTBSetTop.setOnToggleChangedListener(this);
		mTBMessageNotify.setOnToggleChangedListener(this);
		
		updateBlackListUI();
		
		mUser = TXVCardProvider.getTXInstance().loadUser(mUserId, false);
		if(mUser != null){
			loadView(mUser);
		}else{
			pushEvent(TXEventCode.HTTP_GetUserInfo, mUserId);
		}
	}
	
	private void loadView(User user){
		if(user.getAvatar() != null){
			XApplication.setBitmap(mImgHeadPic, user.getAvatar().getThumb(), R.drawable.avatar_user);
		}
		mTextName.setText(user.getName());
		if(user.getSex().equals(Sex.MALE)){
			mTextName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
		}else if(user.getSex().equals(Sex.FEMALE)){
			mTextName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_female, 0);
		}
		mTextHometown.setText(user.getAreaLevel2());
		mTextUserId.setText(getString(R.string.my_id,user.getId()));
	}
	
	public void updateBlackListUI(){
		if(BlackListPlugin.getInterface().isInBlackList(mUserId)){
			mTextAddToBlacklist.setText(R.string.chat_setting_remove_blacklist);
		}else{
			mTextAddToBlacklist.setText(R.string.chat_setting_add_to_blacklist);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tv_clear_record){
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE ){
						AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteMessage, mUserId);
						mToastManager.show(R.string.clear_success);
					}
				}
			};
			showYesNoDialog(android.R.string.ok, R.string.chat_setting_clear_record_sure, listener);
		}
		
		else if(id == R.id.tv_add_to_blacklist){
			AddBlackPlugin.toggleBlack(this,mUserId);
		}
		
		else if(id == R.id.tv_report){
			ReportPlugin.reportUser(this, mUserId);
		}
	}

	@Override
	public void onToggle(ToggleButton toggleButton, boolean on) {
		if(toggleButton == mTBSetTop){
			if(on){
				RecentChatManager.getInstance().addTopId(mUserId);
			}else{
				RecentChatManager.getInstance().removeTopId(mUserId);
			}
		}else if(toggleButton == mTBMessageNotify){
			MessageNotifyManager.getInstance().setNotify(mUserId, on);
		}
	}
}
