/*
 * Lists tags for selection with a checkbox per row and allows at most three to be checked at once.
 * Checked positions live in mChecked from the parent adapter. Each checkbox click updates mChecked
 * and then calls notifyDataSetChanged, so every row is redrawn and its checkbox is reset from
 * mChecked.
 */
package com.garbenor.tongxiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.Tag;

public class RegTagListAdapter extends TagListAdapter{
	
	public RegTagListAdapter(Activity activity){
		super(activity);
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
		// An empty or null colour falls back to white; a non-empty value must be a format
		// Color.parseColor accepts, or it throws.
		if(!TextUtils.isEmpty(tag.color)){
			tagLayout.setBackgroundColor(Color.parseColor(tag.color));
		}else{
			tagLayout.setBackgroundColor(XApplication.getApplication().getResources().getColor(R.color.white));
		}
		XApplication.setBitmap(tagImageView, tag.icon, R.drawable.icon_lol);
		tagTextView.setText(tag.name);
		
        // A new listener is set on each bind because it captures this call's position and the view
        // may be recycled from another row.
        tagCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox)view).isChecked()) {
                	// With three already stored, the toast shows and nothing is added; the redraw
                	// below then unticks the box again.
                	if(mChecked.size()>=3){
                		ToastManager.getInstance(mActivity).show(R.string.tag_toast_num_most);
                	}else{
                		mChecked.put(position, true);
                	}
                } else {
                	mChecked.delete(position);
                }
                notifyDataSetChanged();
            }
        });
		// setChecked does not fire an OnClickListener, so binding never changes mChecked.
		tagCheckBox.setChecked(mChecked.get(position) ? true : false);
		return mView;
	}

}
