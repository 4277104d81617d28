/*
 * Base adapter fixed at a single item that has no data object, so subclasses only supply its view.
 */
package com.garbenor.adapter;

import android.widget.BaseAdapter;

public abstract class HideableAdapter extends BaseAdapter{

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
		return position;
	}
}
