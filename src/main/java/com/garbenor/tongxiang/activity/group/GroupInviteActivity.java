/*
 * Lets the user pick people from a paged friend list to invite to a group, up to a maximum the
 * caller passes in. Intent extras give the group info under "group", the cap under "num" and
 * optionally existing ids under "list", which are used both by the adapter and to filter the
 * picks. The title-right button collects the checked rows, filters them and sends an invite
 * request. On success each invitee gets a local group-notify message run through the receive, save
 * and recent-chat events, then the group chat opens and this screen finishes.
 */
package com.garbenor.tongxiang.activity.group;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zenravio.cichu.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.tongxiang.TXScreen;
import com.garbenor.tongxiang.adapter.GroupInviteListAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.SimpleGetListRunner;
import com.garbenor.tongxiang.utils.TXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupInviteActivity extends PullToRefreshActivity {

	private GroupHttpInfo mGroupHttpInfo;
	private int mMaxSelectedCount;
	private GroupInviteListAdapter mGroupInviteListAdapter;
	private ArrayList<User> mSelectedUsers = new ArrayList<User>();
	private ArrayList<String> mFilter = new ArrayList<String>();
	private StringBuilder mSelectedUserIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read and the adapter built before super.onCreate, so onCreateAdapter has the
		// adapter whenever the base class calls it.
		Bundle b = getIntent().getExtras();
		mGroupHttpInfo = (GroupHttpInfo) b.getSerializable("group");
		mMaxSelectedCount = b.getInt("num");
		if(b.containsKey("list")){
			mFilter = b.getStringArrayList("list");
		}
		mGroupInviteListAdapter = new GroupInviteListAdapter(this,mFilter);
		super.onCreate(savedInstanceState);
		addTextButtonWithImageInTitleRight(R.string.btn_sure, R.drawable.nav_done);
		setNoResultText(getString(R.string.group_toast_invite_empty));
		// Registers the runner for the friend-list event; refresh and load-more both push it with
		// the empty map from buildHttpValues.
		mEventManager.registerEventRunner(TXEventCode.HTTP_GetFriendList, new SimpleGetListRunner("http://api.service.example/tongxiangapi/user/myfollow",User.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.group_invite_title;
		baseAttribute.mActivityLayoutId = R.layout.activity_common_list;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Each press starts from an empty selection and a new id string, so earlier presses leave
		// nothing behind.
		mSelectedUsers.clear();
		mSelectedUserIds = new StringBuilder();
		SparseBooleanArray array = mGroupInviteListAdapter.getChecked();
		for(int i=0;i<array.size();i++){
			int position = array.keyAt(i);
			// Checked keys are positions into getAllItem.
			mSelectedUsers.add(mGroupInviteListAdapter.getAllItem().get(position));
		}
		List<User> filteredUsers = TXUtils.getFilteredUsers(mSelectedUsers, mFilter);
		if(!filteredUsers.isEmpty()){
			for(User u:filteredUsers){
				// Ids are joined with a trailing comma, for example "12,34,".
				mSelectedUserIds.append(u.getId()+",");
			}
		}
		// 人数上限已除去群里已有的人，-1为不限
		if(mMaxSelectedCount!=-1 && filteredUsers.size()>mMaxSelectedCount){
			mToastManager.show(R.string.group_invite_toast_maxcount);
		}else{
			if(filteredUsers.size() != 0){
				mGroupHttpInfo.setUser_ids(mSelectedUserIds.toString());
				// The info and filtered users become the event's parameters, which onEventRunEnd
				// reads back by index on success.
				pushEvent(TXEventCode.HTTP_Group_Invite, mGroupHttpInfo,filteredUsers);
			}else{
				mToastManager.show(R.string.group_invite_toast_none);
			}
		}
	}
	
	protected View addTextButtonWithImageInTitleRight(int stringId, int resId) {
		TXScreen screen = (TXScreen) mBaseScreen;
		View v = screen.addTextButtonWithImageInTitleRight(stringId, resId);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleRightButtonClicked(v);
			}
		});
		return v;
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		pushEventLoad(TXEventCode.HTTP_GetFriendList,buildHttpValues());
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mGroupInviteListAdapter;
	}

	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(TXEventCode.HTTP_GetFriendList,buildHttpValues());
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.getEventCode()==TXEventCode.HTTP_GetFriendList){
			// A refresh replaces the whole list, while load-more appends only when it succeeds.
			mGroupInviteListAdapter.replaceAll(event.findReturnParam(List.class));
		}
	}
	
	@Override
	public void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.getEventCode()==TXEventCode.HTTP_GetFriendList){
			if(event.isSuccess()){
				mGroupInviteListAdapter.addAll(event.findReturnParam(List.class));
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == TXEventCode.HTTP_Group_Invite){
			if(event.isSuccess()){
				GroupHttpInfo groupHttpInfo = ((GroupHttpInfo)event.getParamAtIndex(0));
				List<User> selectedUsers = (List<User>) event.getParamAtIndex(1);
				for(User u:selectedUsers){
					// The same GroupHttpInfo is updated on each pass and set as the ext object of
					// every message, so all the messages share one instance.
					groupHttpInfo.setReason(getString(R.string.group_status_invite));
					groupHttpInfo.setFromGroup(false);
					groupHttpInfo.setStatus("7");
					XMessage xm = IMGlobalSetting.msgFactory.createXMessage(
							XMessage.buildMessageId(), 12);
					xm.setFromType(2);
					xm.setGroupId("GroupNotify");
					xm.setUserId(u.getId());
					xm.setUserName(u.getName());
					xm.setContent(getString(R.string.message_record_group_tip_invite_me,u.getName()));
					xm.setSendTime(System.currentTimeMillis());
					xm.setExtObj(groupHttpInfo);
					xm.setExtString(groupHttpInfo.getGroup_id());
					xm.setReaded(true);
					// An earlier group-notify message for this group and user is deleted and
					// reported as changed, so the new invite message takes its place.
					XMessage oldGroupMessage = TXUtils.getOldUserXMessageWithoutStatus(xm.getGroupId(), groupHttpInfo.getGroup_id(), xm.getUserId());
					if(oldGroupMessage != null && oldGroupMessage.getExtObj() != null){
						mEventManager.runEvent(
								EventCode.DB_DeleteMessage, xm.getGroupId(),oldGroupMessage.getId());
						mEventManager.pushEvent(TXEventCode.LOCAL_GroupRecordChanged, oldGroupMessage,true);
					}
					receiveMessage(xm);
				}
				// Runs once after the loop, opening the group chat with type 2 and the group's id
				// and name.
				ActivityType.launchChatActivity(this, 2, groupHttpInfo.getGroup_id(), groupHttpInfo.getName());
				pushEventNoProgress(TXEventCode.LOCAL_GroupInvited);
				finish();
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item != null && item instanceof User){
			User user = (User)item;
			if(mGroupInviteListAdapter.isSelected(user)){
				mGroupInviteListAdapter.removeSelectItem(user);
			}else{
				// Uses >= so selection stops at exactly the cap; with a cap of 3 and 3 already
				// selected, a fourth pick is refused. A cap of -1 means no limit.
				if(mMaxSelectedCount!=-1 && mGroupInviteListAdapter.getAllSelectItem().size()>=mMaxSelectedCount){
					mToastManager.show(R.string.group_invite_toast_maxcount);
				}else{
					mGroupInviteListAdapter.addSelectItem(user);
				}
			}
		}
	}
	
	/**
	 * Returns an empty map, so friend-list requests carry no extra parameters; it is protected, so
	 * a subclass can supply them.
	 */
	protected HashMap<String, String> buildHttpValues() {
		HashMap<String, String> values = new HashMap<String, String>();
		return values;
	}
	
	/**
	 * Passes the message through receive, database save and recent-chat handling, in that order.
	 */
	protected void receiveMessage(XMessage xm){
		mEventManager.runEvent(EventCode.IM_ReceiveMessage,xm);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
	}

}
