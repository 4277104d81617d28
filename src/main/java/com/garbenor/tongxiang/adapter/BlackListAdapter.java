/*
 * Backs a swipeable list whose items are user id strings. Each row is inflated from the swipe item
 * layout, with one shared click listener on its menu area. fillValues tags that menu with the
 * row's id and then asks the user loader to bind the row. The loader's callbacks either fill the
 * row through the static updateUI, which MyFriendsAdapter also calls, or blank it.
 */
package com.garbenor.tongxiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.common.AdapterViewValueLoader;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.swipe.adapter.BaseSwipeAdapter;
import com.garbenor.view.RoundAngleImageView;

public class BlackListAdapter extends BaseSwipeAdapter<String>{
	/**
	 * Binds a row view to a user id; of its callbacks below, onUpdateView also receives the User.
	 */
	protected AdapterViewValueLoader<View, String, User> mUserLoader;
	protected Context mContext;
	
	protected OnClickListener mClickListener;
	
	public BlackListAdapter(Context context,OnClickListener clickListener){
		this.mContext = context;
		mClickListener = clickListener;
		mUserLoader = new UserAdapterViewValueLoader<View, String>() {
			@Override
			public void onUpdateView(View v,String value,User u) {
				updateUI(v, u);
			}
			
			@Override
			public void onUpdateEmpty(View v, String t) {
				// Every field is reset because rows are recycled and would otherwise keep the
				// previous user's picture, name, drawables beside the name and hometown.
				super.onUpdateEmpty(v, t);
				RoundAngleImageView imgHeadPic = (RoundAngleImageView) v.findViewById(R.id.img_user_headpic);
				TextView tvUserName = (TextView) v.findViewById(R.id.tv_user_name);
				TextView tvHometown = (TextView) v.findViewById(R.id.tv_user_hometown);

				imgHeadPic.setImageResource(R.drawable.avatar_user);
				XApplication.setBitmap(imgHeadPic, null, R.drawable.avatar_user);
				
				tvUserName.setText(null);
				tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvHometown.setText(null);
			}
		};
	}
	
	public static void updateUI(View convertView,User user){
		RoundAngleImageView imgHeadPic = (RoundAngleImageView) convertView.findViewById(R.id.img_user_headpic);
		TextView tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
		TextView tvHometown = (TextView) convertView.findViewById(R.id.tv_user_hometown);
		
		// A user with no avatar skips this call, leaving the image view as it was.
		if(user.getAvatar()!=null){
			XApplication.setBitmap(imgHeadPic, user.getAvatar().getThumb(), R.drawable.avatar_user);
		}

		TXUtils.setNameAndSex(tvUserName, user);
		
		tvHometown.setText(user.getAreaLevel2());
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		LayoutInflater sInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout params are not taken from the list.
		View mView =  sInflater.inflate(R.layout.adapter_user_item_swipe, null,false);
		
		LinearLayout layoutMenu = (LinearLayout) mView.findViewById(R.id.layout_menu);
		layoutMenu.setOnClickListener(mClickListener);
		return mView;
	}

	@Override
	public void fillValues(int position, final View convertView) {
		String userId = mListObject.get(position);
		// The shared listener only gets the clicked view, so the row's id is stored on it as the
		// tag.
		convertView.findViewById(R.id.layout_menu).setTag(userId);
		mUserLoader.bindView(convertView, userId);
	}
}
