/*
 * Shows each tag item as an icon and a name in the view_tag_call layout, passing icon_lol to
 * XApplication.setBitmap as the drawable argument.
 */
package com.garbenor.tongxiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.XApplication;

public class CallTagViewAdapter extends XTagViewAdapter{

	
	public CallTagViewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused and inflation happens only when the list passes none; both
		// fields are set on every call so no old values remain.
		View mView = convertView;
		if(mView==null){
			LayoutInflater sInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = sInflater.inflate(R.layout.view_tag_call,null,false);
		}
		
		ImageView tagImageView = (ImageView) mView.findViewById(R.id.img_tag_icon);
		TextView tagTextView = (TextView) mView.findViewById(R.id.tv_tag);
		
		XApplication.setBitmap(tagImageView, mListObject.get(position).icon, R.drawable.icon_lol);
		tagTextView.setText(mListObject.get(position).name);
		
		return mView;
	}

}
