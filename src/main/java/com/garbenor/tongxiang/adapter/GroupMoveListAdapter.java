/*
 * Binds User rows with a checkbox that allows a single choice, held in mSelectedPosition (-1 for
 * none). A tap records or clears the choice and calls notifyDataSetChanged. Each redrawn row then
 * ticks itself only if it is the chosen one and syncs its mChecked entry, so getChecked holds at
 * most one true entry.
 */
package com.garbenor.tongxiang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.model.User;
import com.garbenor.view.RoundAngleImageView;

public class GroupMoveListAdapter extends SetBaseAdapter<User> {
	
	/**
	 * -1 means no row is chosen.
	 */
	protected int mSelectedPosition = -1;
	protected SparseBooleanArray mChecked = new SparseBooleanArray();
	protected Context mContext;
 	
	public GroupMoveListAdapter(Context context){
		mContext = context;
	}
	
	public  SparseBooleanArray getChecked() {
	    return mChecked;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if(mView==null){
			LayoutInflater sInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = sInflater.inflate(R.layout.adapter_user_item_check, null,false);
		}

		CheckBox cbUser = (CheckBox) mView.findViewById(R.id.cb_user);
		RoundAngleImageView imgHeadPic = (RoundAngleImageView) mView.findViewById(R.id.img_user_headpic);
		TextView tvUserName = (TextView) mView.findViewById(R.id.tv_user_name);
		TextView tvHometown = (TextView) mView.findViewById(R.id.tv_user_hometown);
		
		User user = mListObject.get(position);
		
		if(user.getAvatar()!=null&&!TextUtils.isEmpty(user.getAvatar().getThumb())){
			XApplication.setBitmap(imgHeadPic, user.getAvatar().getThumb(), R.drawable.avatar_user);
		}else{
			XApplication.setBitmap(imgHeadPic, null, R.drawable.avatar_user);
		}
		tvUserName.setText(user.getName());
		if(user.getSex().equals(Sex.MALE)){
			tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
		}else if(user.getSex().equals(Sex.FEMALE)){
			tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_female, 0);
		}
		tvHometown.setText(user.getAreaLevel2());
		
        // Rebuilds this row's entry from mSelectedPosition on every bind. This is how the old
        // choice gets unticked after a tap.
        if (mSelectedPosition == position) {
        	cbUser.setChecked(true);
        	mChecked.put(position, true);
        } else {
        	cbUser.setChecked(false);
        	mChecked.delete(position);
        }
        
        // An OnClickListener, unlike a checked-change listener, does not fire on the setChecked
        // calls above, so binding never alters the selection.
        cbUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CheckBox has already toggled when onClick runs. Tapping row 3 while row 1 is
                // chosen gives 3. Tapping the ticked row itself unticks it and gives -1.
                if (((CheckBox)view).isChecked()) {
                    mSelectedPosition = position;
                } else {
                    mSelectedPosition = -1;
                }
                //单选：滑出屏幕的旧选中行不会重画，先清掉
                mChecked.clear();
                notifyDataSetChanged();
            }
        });
		// Repeats the state set above, because mChecked holds this row only when it is the
		// selected one.
		cbUser.setChecked(mChecked.get(position) ? true : false);
		return mView;
	}

}
