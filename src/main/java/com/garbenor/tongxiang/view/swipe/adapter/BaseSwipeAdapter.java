package com.garbenor.tongxiang.view.swipe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.tongxiang.view.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

/** a list whose rows hold a SwipeLayout (found by getSwipeLayoutResourceId) that slides open a menu */
public abstract class BaseSwipeAdapter<T> extends SetBaseAdapter<T> {

	private Set<SwipeLayout> mSwipeLayouts = new HashSet<SwipeLayout>();

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
		}
		SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		// a row reused for another item starts closed
		swipeLayout.close();
		mSwipeLayouts.add(swipeLayout);
		fillValues(position, convertView);
		return convertView;
	}

	public void closeAll() {
		for (SwipeLayout swipeLayout : mSwipeLayouts) {
			swipeLayout.close();
		}
	}
}
