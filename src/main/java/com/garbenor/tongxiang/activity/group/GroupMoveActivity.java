/*
 * Shows the members of one group as a checkable list and moves the group to the first member the
 * user checks. The group id comes from the launching intent's "id" extra. It is used both to load
 * members on pull-down refresh and as the first argument of the move request. When the move
 * succeeds, a local host-changed event is pushed so other screens can react, and the screen closes
 * with a slide-out transition.
 */
package com.garbenor.tongxiang.activity.group;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListAdapter;

import com.zenravio.cichu.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.tongxiang.adapter.GroupMoveListAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMoveActivity extends PullToRefreshActivity {

	/**
	 * Rebuilt from the adapter's checked positions on every confirm click.
	 */
	private ArrayList<User> mSelectedUsers = new ArrayList<User>();
	private String mGroupId;
	private GroupMoveListAdapter mGroupMoveListAdapter;
	
	public GroupMoveActivity(){
		// Created in the constructor so the adapter already exists when the base class asks for it
		// through onCreateAdapter.
		mGroupMoveListAdapter = new GroupMoveListAdapter(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so any member load started during base creation already has
		// the group id.
		mGroupId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		TXUtils.addTextButtonWithImageInTitleRight(this, R.string.btn_sure, R.drawable.nav_done);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.group_member_title;
		ba.mActivityLayoutId = R.layout.activity_common_list;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mSelectedUsers.clear();
		// The keys of the checked array are positions into the adapter's full item list. That list
		// is indexed directly to turn them back into users.
		SparseBooleanArray array = mGroupMoveListAdapter.getChecked();
		for(int i = 0;i < array.size();i++){
			int key = array.keyAt(i);
			mSelectedUsers.add(mGroupMoveListAdapter.getAllItem().get(key));
		}
		if(mSelectedUsers.isEmpty()){
			mToastManager.show(R.string.group_toast_move_none);
		}else{
			// Only the first collected user is sent, even if several rows are checked.
			String userId = mSelectedUsers.get(0).getId();
			pushEvent(TXEventCode.HTTP_Group_Move, mGroupId,userId);
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mGroupMoveListAdapter;
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {

	}

	@Override
	public void onPullDownToRefresh() {
		// The member list is fetched only through refresh; onStartLoadMore does nothing, so there
		// is no paging.
		pushEventRefresh(TXEventCode.HTTP_GetGroupMembers,mGroupId);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetGroupMembers) {
			List<User> list = event.findReturnParam(List.class);
			mGroupMoveListAdapter.replaceAll(list);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A failed move is not handled here, so the screen stays open.
		if (event.getEventCode() == TXEventCode.HTTP_Group_Move &&
				event.isSuccess()){
			pushEvent(TXEventCode.LOCAL_GroupHostChanged);
			finish();
			TXUtils.slidingOut(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}
	
}
