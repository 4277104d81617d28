/*
 * Splits a list into ViewPager pages, each page a new GridView whose adapter holds that page's
 * slice of the items. Subclasses build cells through getItemView, which receives the item's index
 * in the whole list. Every grid forwards its clicks to the shared listener. Pages are added in
 * instantiateItem and removed in destroyItem, and the grid itself serves as the page key.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garbenor.adapter.SetBaseAdapter;

import java.util.List;

/**
 * 分页的格子：每页一个GridView
 */
abstract class GridPagerAdapter<T> extends PagerAdapter{
	
	private final List<T> mItems;
	
	private final int mPerPage;
	
	private final int mColumns;
	
	private final AdapterView.OnItemClickListener mListener;
	
	GridPagerAdapter(List<T> items,int perPage,int columns,AdapterView.OnItemClickListener listener){
		mItems = items;
		mPerPage = perPage;
		mColumns = columns;
		mListener = listener;
	}
	
	/**
	 * Hook for subclasses to style the grid; only the column count is set here.
	 */
	public GridView onCreateGridView(Context context){
		GridView gv = new GridView(context);
		gv.setNumColumns(mColumns);
		return gv;
	}
	
	/** @param index 在全部项中的位置 */
	abstract View getItemView(T item,int index,View convertView,ViewGroup parent);

	@Override
	public int getCount() {
		// Rounds up: 45 items at 21 per page gives (45+20)/21 = 3 pages, the last holding 3 items.
		return (mItems.size() + mPerPage - 1) / mPerPage;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int page) {
		GridView gv = onCreateGridView(container.getContext());
		SetBaseAdapter<T> adapter = new SetBaseAdapter<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Converts the position inside the page back to the index in the whole list.
				return getItemView((T)getItem(position), page * mPerPage + position, convertView, parent);
			}
		};
		// The slice end is clamped to the list size, so the last page may be short.
		adapter.addAll(mItems.subList(page * mPerPage, Math.min(mItems.size(), (page + 1) * mPerPage)));
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(mListener);
		container.addView(gv);
		return gv;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
