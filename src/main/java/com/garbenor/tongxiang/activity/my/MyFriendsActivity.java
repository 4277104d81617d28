/*
 * Lists the users the current user follows, loaded through a pull-to-refresh plugin by a list
 * runner registered here. Tapping a row opens that user's profile. Tapping a row's menu view asks
 * for confirmation, then unfollows the user and clears their stored messages and recent chat
 * entry.
 */
package com.garbenor.tongxiang.activity.my;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zenravio.cichu.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.tongxiang.activity.UserInfoActivity;
import com.garbenor.tongxiang.adapter.MyFriendsAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

public class MyFriendsActivity extends PullToRefreshActivity implements View.OnClickListener{

	private MyFriendsAdapter mMyFriendsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Maps the friend-list load event to a runner that fetches User items from the follow
		// endpoint; the plugin registered below pushes this event code to load.
		mEventManager.registerEventRunner(TXEventCode.HTTP_GetFriendList, new SimpleGetListRunner("http://api.example/tongxiangapi/user/myfollow", User.class));
		setNoResultText(getString(R.string.group_toast_invite_empty));
		// The plugin loads with the event code registered above and is bound to the unfollow event
		// code that onClick pushes.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mMyFriendsAdapter)
				.setLoadEventCode(TXEventCode.HTTP_GetFriendList)
				.bindTriggerDeleteEventCode(TXEventCode.HTTP_FollowUserCancel));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.my_friends_title;
		ba.mActivityLayoutId = R.layout.activity_common_list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		if(item instanceof User){
			SystemUtils.launchIDActivity(this, UserInfoActivity.class, 
					((User)item).getId());
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mMyFriendsAdapter = new MyFriendsAdapter(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layout_menu){
			// Unlike the blacklist, the tag here holds the whole User, not just its id.
			final User u = (User)v.getTag();
			showYesNoDialog(android.R.string.ok, R.string.friends_delete_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button acts; declining or dismissing the dialog leaves
					// everything unchanged.
					if(which == DialogInterface.BUTTON_POSITIVE){
						// The unfollow request, the stored-message delete and the recent chat
						// removal all use the same user id.
						pushEvent(TXEventCode.HTTP_FollowUserCancel, u.getId());
						pushEvent(EventCode.DB_DeleteMessage, u.getId());
						RecentChatManager.getInstance().deleteRecentChat(u.getId());
						// Collapses any rows left open after the deletion steps.
						mMyFriendsAdapter.closeAll();
					}
				}
			});
		}
		
	}
	
}
