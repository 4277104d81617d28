/*
 * Binds each Tag to a row showing its background color, icon, name and a checkbox, and records the
 * checked rows in a SparseBooleanArray keyed by list position. At most three rows can be checked.
 * Each click updates both the array and the tag's has_check flag, then rebinds every row so the
 * checkboxes match the array.
 */
package com.garbenor.tongxiang.adapter;

import android.app.Activity;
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
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.Tag;

public class TagListAdapter extends SetBaseAdapter<Tag> {

	/* 显示标签选择控件的Activity */
	protected Activity mActivity;

	/* 记录选择项 */
	protected SparseBooleanArray mChecked = new SparseBooleanArray();

	public TagListAdapter(Activity context) {
		mActivity = context;
	}

	/**
	 * Returns the live array, so callers read the current selection.
	 */
	public SparseBooleanArray getChecked() {
		return mChecked;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.adapter_tag_item, null, false);
		}
		LinearLayout tagLayout = (LinearLayout) mView.findViewById(R.id.layout_tag);
		ImageView tagImageView = (ImageView) mView.findViewById(R.id.img_tag_icon);
		TextView tagTextView = (TextView) mView.findViewById(R.id.tv_tag_name);
		CheckBox tagCheckBox = (CheckBox) mView.findViewById(R.id.cb_tag);

		final Tag tag = mListObject.get(position);
		// An empty or null color falls back to white.
		if (TextUtils.isEmpty(tag.color)) {
			tagLayout.setBackgroundColor(XApplication.getApplication()
					.getResources().getColor(R.color.white));
		} else {
			tagLayout.setBackgroundColor(Color.parseColor(tag.color));
		}
		XApplication.setBitmap(tagImageView, tag.icon, R.drawable.icon_lol);
		tagTextView.setText(tag.name);
		// A tag already flagged as checked is recorded on bind. getView never removes an entry, so
		// only the click handler clears one.
		if (tag.has_check) {
			mChecked.put(position, true);
		}
		// A new listener replaces the old one on each bind, so a recycled view always acts on its
		// current position.
		tagCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				if (checkBox.isChecked()) {
					// With three already checked, a fourth is refused. The click has toggled the
					// box on, but mChecked is unchanged, so the rebind below turns it back off.
					if (mChecked.size() >= 3) {
						ToastManager.getInstance(mActivity).show(R.string.tag_toast_num_most);
					} else {
						mChecked.put(position, true);
						mListObject.get(position).has_check = true;
					}
				} else {
					mChecked.delete(position);
					mListObject.get(position).has_check = false;
				}
				// Rebinding every row makes each checkbox match mChecked again.
				notifyDataSetChanged();
			}
		});
		// SparseBooleanArray.get returns false for a missing key, so unrecorded rows show as
		// unchecked.
		tagCheckBox.setChecked(mChecked.get(position) ? true : false);
		return mView;
	}
}
