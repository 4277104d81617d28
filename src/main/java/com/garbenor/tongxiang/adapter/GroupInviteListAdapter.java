/*
 * Binds User rows with a checkbox for picking people to invite, and tracks ticks by list position
 * in mChecked, which callers read through getChecked. Users that TXUtils.checkUserIsInList finds
 * in the filter list are forced ticked and made unclickable, so they show as already included and
 * a tap cannot untick them.
 */
package com.garbenor.tongxiang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.view.RoundAngleImageView;

import java.util.ArrayList;

public class GroupInviteListAdapter extends SetBaseAdapter<User>{
	
	/**
	 * Ticks keyed by position. Only true entries are kept, because unticking deletes the key, so
	 * size() counts the ticked rows.
	 */
	protected SparseBooleanArray mChecked = new SparseBooleanArray();
	/**是否已在圈子里的用户列表
	 */
	protected ArrayList<String> mFilter;
	protected Context mContext;
	
	public GroupInviteListAdapter(Context context,ArrayList<String> filter){
		this.mContext = context;
		mFilter = filter;
	}
	
	public  SparseBooleanArray getChecked() {
        return mChecked;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		// A recycled row is reused as it is, so the fields below are reset because the view may
		// still show another user.
		if(mView==null){
			LayoutInflater sInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView =  sInflater.inflate(R.layout.adapter_user_item_check, null,false);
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
		
		//如果是已在圈子里的用户，设置状态
		if(TXUtils.checkUserIsInList(mFilter, user)){
			mChecked.put(position, true);
			cbUser.setClickable(false);
		}else{
			cbUser.setClickable(true);
		}
		
		// The listener is replaced before the setChecked call below. Otherwise a recycled CheckBox
		// still carrying the previous row's listener would write this row's state under the old
		// position.
		cbUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					mChecked.put(position, isChecked);
				}else{
					mChecked.delete(position);
				}
			}
		});
		
		// Absent keys read as false, so rows that were never ticked show unticked.
		cbUser.setChecked(mChecked.get(position) ? true : false);
		return mView;
	}
}
