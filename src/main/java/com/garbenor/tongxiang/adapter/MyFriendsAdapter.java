/*
 * Swipeable list of User objects whose rows share the blacklist row layout and its updateUI
 * filler. The menu area of every row gets the one click listener, and fillValues tags it with the
 * row's User itself rather than an id, so the listener can act on the whole object.
 */
package com.garbenor.tongxiang.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenravio.cichu.R;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.view.swipe.adapter.BaseSwipeAdapter;
import com.garbenor.utils.SystemUtils;

public class MyFriendsAdapter extends BaseSwipeAdapter<User>{
	private OnClickListener mClickListener;
	
	public MyFriendsAdapter(OnClickListener clickListener){
		mClickListener = clickListener;
	}
	
	
	@Override
	public View generateView(int position, ViewGroup parent) {
		// Takes the parent's context, so no Context is kept in a field.
		View mView = SystemUtils.inflate(parent.getContext(),R.layout.adapter_user_item_swipe);
		LinearLayout layoutMenu = (LinearLayout) mView.findViewById(R.id.layout_menu);
		layoutMenu.setOnClickListener(mClickListener);
		return mView;
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
	
	@Override
	public void fillValues(int position, View convertView) {
		User u = (User) getItem(position);
		convertView.findViewById(R.id.layout_menu).setTag(u);
		BlackListAdapter.updateUI(convertView, u);
	}
}
