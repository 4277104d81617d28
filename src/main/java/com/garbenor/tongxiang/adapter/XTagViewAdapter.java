/*
 * Supplies tag chip views to a TagViewGroup from its own list of Tag objects. replaceAll swaps the
 * whole list, treats null as empty and notifies the group. Each chip gets a background tinted from
 * the tag's color string, an icon loaded through XApplication.setBitmap with icon_lol as
 * placeholder, and the tag's name.
 */
package com.garbenor.tongxiang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.model.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XTagViewAdapter extends TagViewAdapter {

	protected Context mContext;
	protected List<Tag> mListObject;
	
	public XTagViewAdapter(Context context) {
		mContext = context;
		mListObject = new ArrayList<Tag>();
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions out of range return null instead of throwing.
		if (position >= mListObject.size() || position < 0)
			return null;
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell tags apart.
		return 0;
	}

	public void replaceAll(Collection<Tag> datas) {
		mListObject.clear();
		if (datas != null) {
			mListObject.addAll(datas);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.view_tag, null, false);
		}
		LinearLayout tagLayout = (LinearLayout) mView.findViewById(R.id.layout_tag);
		ImageView tagImageView = (ImageView) mView.findViewById(R.id.img_tag_icon);
		TextView tagTextView = (TextView) mView.findViewById(R.id.tv_tag);
		// mutate() gives this view its own drawable state, so setColor does not recolor other
		// views that share the same background resource.
		GradientDrawable gradientDrawable = (GradientDrawable) tagLayout.getBackground().mutate();
		// tags without a color keep the layout's default background
		if (!TextUtils.isEmpty(mListObject.get(position).color)) {
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException on text it cannot parse.
			gradientDrawable.setColor(Color.parseColor(mListObject.get(position).color));
		} else {
			tagLayout.setBackgroundResource(R.drawable.gen_tag_bg_blue);
		}
		XApplication.setBitmap(tagImageView, mListObject.get(position).icon, R.drawable.icon_lol);
		tagTextView.setText(mListObject.get(position).name);
		return mView;
	}

}
