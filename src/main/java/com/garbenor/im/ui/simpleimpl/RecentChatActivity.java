/*
 * Lists recent conversations in a pull-to-refresh screen. Each refresh replaces the adapter
 * content with the list from RecentChatManager and ends the load. An UnreadMessageCountChanged
 * event triggers the same refresh. Tapping a RecentChat opens its chat screen by activity type, id
 * and name. Plugins receive the adapter during onCreate.
 */
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.library.R;

/**
 * 最近会话列表：随最近会话的变化（EventCode.UnreadMessageCountChanged）刷新，点击打开会话的界面
 */
public class RecentChatActivity extends PullToRefreshActivity implements OnChildViewClickListener{
	
	public interface RecentChatAdapterPlugin{
		public void onRecentChatAdapterCreated(RecentChatAdapter adapter);
	}
	
	protected RecentChatAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultText(getString(R.string.no_result_recentchat));
		// Plugins receive whatever mAdapter holds at this point, which onCreateAdapter sets.
		for(RecentChatAdapterPlugin p : getPlugins(RecentChatAdapterPlugin.class)){
			p.onRecentChatAdapterCreated(mAdapter);
		}
		addAndManageEventListener(EventCode.UnreadMessageCountChanged);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Subclasses swap the adapter through onCreateRecentChatAdapter, and the result is kept in
		// mAdapter.
		return mAdapter = onCreateRecentChatAdapter();
	}
	
	protected RecentChatAdapter onCreateRecentChatAdapter(){
		return new RecentChatAdapter(this);
	}
	
	/** 行中显示未读条数 */
	protected void useReadMessageValueLoader(){
		// Without this call the unread badge stays hidden.
		mAdapter.mShowUnreadCount = true;
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPullDownToRefresh() {
		mAdapter.replaceAll(RecentChatManager.getInstance().getRecentChats());
		mPullToRefreshPlugin.getEndlessAdapter().endLoad(true, false);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// super runs first so the inherited event handling still happens.
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.UnreadMessageCountChanged){
			onPullDownToRefresh();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		// Other item kinds are ignored.
		if(item instanceof RecentChat){
			RecentChat rc = (RecentChat)item;
			ActivityType.launchChatActivity(this, rc.getActivityType(), rc.getId(), rc.getName());
		}
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int childViewId, View v) {
	}
}
