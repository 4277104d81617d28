package com.garbenor.tongxiang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenravio.cichu.R;

/** one row showing a hint above a tag list */
public class TagTextAdapter extends BaseAdapter {

	private View mConvertView;

	public TagTextAdapter(Activity context, String text) {
		mConvertView = context.getLayoutInflater().inflate(R.layout.adapter_tag, null, false);
		((TextView) mConvertView.findViewById(R.id.tv_tag_tip)).setText(text);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
}
