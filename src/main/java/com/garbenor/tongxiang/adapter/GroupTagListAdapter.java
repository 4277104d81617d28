package com.garbenor.tongxiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
		tagLayout.setBackgroundColor(Color.parseColor(tag.color));
		XApplication.setBitmap(tagImageView, tag.icon, R.drawable.icon_lol);
		tagTextView.setText(tag.name);
		
        //将已选中按钮加入已选中数组
        if(tag.has_check){
        	mSelectedPosition = position;
        }
        if (mSelectedPosition == position) {
        	tagCheckBox.setChecked(true);
        	mChecked.put(position, true);
        } else {
        	tagCheckBox.setChecked(false);
        	mChecked.delete(position);
        }
        
        tagCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox)view).isChecked()) {
                    mSelectedPosition = position;
                } else {
                    mSelectedPosition = -1;
                }
                notifyDataSetChanged();
            }
        });
		tagCheckBox.setChecked(mChecked.get(position) ? true : false);
		return mView;
	}

}
