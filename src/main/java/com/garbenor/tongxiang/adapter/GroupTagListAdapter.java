/*
 * Binds Tag rows as colored badges with a checkbox that allows one choice at a time. Tags that
 * arrive with has_check set seed the initial choice. After that, a tap moves the choice: it
 * updates mSelectedPosition, clears mChecked and redraws, and each row then restores its own
 * entry.
 */
package com.garbenor.tongxiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.Tag;

public class GroupTagListAdapter extends SetBaseAdapter<Tag>{
	
	/**
	 * -1 means no tag is chosen.
	 */
	protected int mSelectedPosition = -1;
	protected SparseBooleanArray mChecked = new SparseBooleanArray();
	protected Activity mActivity;
 	
	public GroupTagListAdapter(Activity activity){
		mActivity = activity;
	}
	
	public  SparseBooleanArray getChecked() {
	    return mChecked;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if(mView==null){
			LayoutInflater sInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView =  sInflater.inflate(R.layout.adapter_tag_item, null,false); //根据布局文件获取view
		}
		LinearLayout tagLayout = (LinearLayout) mView.findViewById(R.id.layout_tag);
		ImageView tagImageView = (ImageView) mView.findViewById(R.id.img_tag_icon);
		TextView tagTextView = (TextView) mView.findViewById(R.id.tv_tag_name);
		CheckBox tagCheckBox = (CheckBox) mView.findViewById(R.id.cb_tag);
		
		Tag tag = mListObject.get(position);
		// A tag without a color falls back to white, so a recycled row does not keep another tag's
		// background. A non-empty color must parse with Color.parseColor, or it throws.
		if(!TextUtils.isEmpty(tag.color)){
			tagLayout.setBackgroundColor(Color.parseColor(tag.color));
		}else{
			tagLayout.setBackgroundColor(XApplication.getApplication().getResources().getColor(R.color.white));
		}
		XApplication.setBitmap(tagImageView, tag.icon, R.drawable.icon_lol);
		tagTextView.setText(tag.name);
		
        //将已选中按钮加入已选中数组（只取一次，不盖掉用户之后的选择）
        if(tag.has_check){
        	// Only the first flagged tag drawn while nothing is chosen gets selected. Tags flagged
        	// after that are cleared without being selected.
        	tag.has_check = false;
        	if(mSelectedPosition == -1){
        		mSelectedPosition = position;
        	}
        }
        if (mSelectedPosition == position) {
        	tagCheckBox.setChecked(true);
        	mChecked.put(position, true);
        } else {
        	tagCheckBox.setChecked(false);
        	mChecked.delete(position);
        }
        
        // onClick sees the state after the toggle. Tapping the ticked tag unticks it and sets -1,
        // while tapping another tag selects that one.
        tagCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
		// mChecked holds this position only when it is the chosen one, so this repeats the state
		// set above.
		tagCheckBox.setChecked(mChecked.get(position) ? true : false);
		return mView;
	}

}
