/*
 * Adapter that always shows one fixed text row, inflated once in the constructor with the given
 * text.
 */
package com.garbenor.tongxiang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.HideableAdapter;

/** 标签列表上方的一行提示 */
public class TagTextAdapter extends HideableAdapter {

	private View mConvertView;

	public TagTextAdapter(Activity context, String text) {
		mConvertView = context.getLayoutInflater().inflate(R.layout.adapter_tag, null, false);
		((TextView) mConvertView.findViewById(R.id.tv_tag_tip)).setText(text);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The same view is returned for every position and convertView is ignored, so the row is
		// never inflated again or rebound.
		return mConvertView;
	}
}
