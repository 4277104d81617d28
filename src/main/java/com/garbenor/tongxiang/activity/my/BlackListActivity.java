/*
 * Shows the user's blacklist in a pull-to-refresh list. A BlackListActivityPlugin drives loading
 * through the shared pull-to-refresh plugin and the adapter. Tapping a row's menu view pushes an
 * unblock event for that user.
 */
package com.garbenor.tongxiang.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.zenravio.cichu.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.extention.blacklist.BlackListActivityPlugin;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.tongxiang.adapter.BlackListAdapter;
import com.garbenor.tongxiang.utils.TXUtils;

public class BlackListActivity extends PullToRefreshActivity implements View.OnClickListener{

	private BlackListAdapter mBlackListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultText(TXUtils.buildNoResultByTitle(mTextViewTitle));
		// Needs mBlackListAdapter to have been assigned by onCreateAdapter before this point, or
		// the plugin receives null. With click launch turned off, tapping a row opens no user
		// detail page.
		registerPlugin(new BlackListActivityPlugin(mPullToRefreshPlugin, mBlackListAdapter).setIsClickLaunchUserDetail(false));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.blacklist_title;
		ba.mActivityLayoutId = R.layout.activity_common_list;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Passes this activity as the click listener, so taps on a row's menu view reach onClick.
		return mBlackListAdapter = new BlackListAdapter(this, this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layout_menu){
			// In this list, the row's tag holds the user id as a String.
			String user_id = (String) v.getTag();
			pushEvent(BlackListPlugin.IM_DeleteBlackList, user_id);
			// Collapses any rows still open once the unblock event is pushed.
			mBlackListAdapter.closeAll();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}
	
}
