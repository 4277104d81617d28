/*
 * Recent-chat list adapter that adds a swipe-to-reveal delete button to each row built by the base
 * adapter. Every row's SwipeLayout is closed when bound and remembered in a set, so closeAll can
 * shut them all. A delete tap forwards the row's RecentChat and the view id to the activity's
 * onChildViewClicked.
 */
package com.garbenor.tongxiang.im.recentchat;

import android.view.View;
import android.view.ViewGroup;

import com.zenravio.cichu.R;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.ui.simpleimpl.RecentChatActivity;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;
import com.garbenor.tongxiang.groupavatar.GroupAvatarLoader;
import com.garbenor.tongxiang.groupavatar.GroupNameLoader;
import com.garbenor.tongxiang.view.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 左滑出"删除"的最近会话；群的头像、名字按群资料
 */
public class TXRecentChatAdapter extends RecentChatAdapter implements View.OnClickListener{
	
	private final RecentChatActivity mActivity;
	
	private final Set<SwipeLayout> mSwipeLayouts = new HashSet<SwipeLayout>();
	
	private final GroupAvatarLoader mGroupAvatarLoader = new GroupAvatarLoader();
	
	private final GroupNameLoader mGroupNameLoader = new GroupNameLoader();

	public TXRecentChatAdapter(RecentChatActivity activity) {
		super(activity);
		mActivity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		SwipeLayout swipe = (SwipeLayout)v.findViewById(R.id.swipe);
		// Recycled rows may come back still swiped open, so each binding starts closed.
		swipe.close();
		// A HashSet, so a recycled layout is stored once no matter how often it is rebound.
		mSwipeLayouts.add(swipe);
		RecentChat rc = (RecentChat)getItem(position);
		View delete = v.findViewById(R.id.tv_delete);
		// The tag carries the item so onClick knows which chat the tap belongs to.
		delete.setTag(rc);
		delete.setOnClickListener(this);
		// For activity type 2 the avatar and name views are rebound by chat id through the group
		// loaders.
		if(rc.getActivityType() == 2){
			RcViewHolder holder = (RcViewHolder)v.getTag();
			mGroupAvatarLoader.bindView(holder.mImageViewAvatar, rc.getId());
			mGroupNameLoader.bindView(holder.mTextViewName, rc.getId());
		}
		return v;
	}
	
	public void closeAll(){
		for(SwipeLayout swipe : mSwipeLayouts){
			swipe.close();
		}
	}

	@Override
	public void onClick(View v) {
		mActivity.onChildViewClicked(this, v.getTag(), v.getId(), v);
	}
}
