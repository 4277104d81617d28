/*
 * Shows the user's groups in a pull-to-refresh list and opens a group chat when a row is tapped.
 * onCreate ties the HTTP_GetGroupList event to a runner that fetches Group items from the mygroup
 * endpoint, and gives that same event code and the shared adapter to a pull-to-refresh plugin that
 * loads them. It also listens for group created, deleted and quit events and refreshes the list
 * when they end; a quit triggers a refresh only when it succeeded.
 */
package com.garbenor.tongxiang.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zenravio.cichu.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.Event;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.tongxiang.adapter.MyGroupsAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.runner.SimpleGetListRunner;
import com.garbenor.tongxiang.utils.TXUtils;

public class MyGroupsActivity extends PullToRefreshActivity{

	/**
	 * Created with the field so the plugin fills, and onCreateAdapter returns, one and the same
	 * adapter instance.
	 */
	private MyGroupsAdapter mMyGroupsAdapter = new MyGroupsAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The code registered here must match the plugin's load event code below, or the plugin's
		// load would reach a different runner.
		mEventManager.registerEventRunner(TXEventCode.HTTP_GetGroupList, 
				new SimpleGetListRunner("http://api.example/tongxiangapi/user/mygroup", Group.class));
		
		setNoResultText(TXUtils.buildNoResultByTitle(mTextViewTitle));
		
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mMyGroupsAdapter).
				setLoadEventCode(TXEventCode.HTTP_GetGroupList));
				
		addAndManageEventListener(TXEventCode.LOCAL_GroupCreated);
		addAndManageEventListener(TXEventCode.LOCAL_GroupDeleted);
		addAndManageEventListener(TXEventCode.HTTP_Group_Quit);
	}
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.my_groups_title;
		ba.mActivityLayoutId = R.layout.activity_common_list;
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Created and deleted events refresh whatever their outcome, while a quit refreshes only
		// on success.
		if(event.getEventCode() == TXEventCode.LOCAL_GroupCreated
				|| event.getEventCode() == TXEventCode.LOCAL_GroupDeleted){
			startRefresh();
		}else if(event.getEventCode() == TXEventCode.HTTP_Group_Quit){
			if(event.isSuccess()){
				startRefresh();
			}
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mMyGroupsAdapter;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Items that are not Group rows are ignored.
		if(item instanceof Group){
			Group group = (Group)item;
			// 2 is the group chat type
			ActivityType.launchChatActivity(this, 2, group.getId(), group.getName());
		}
	}
}
