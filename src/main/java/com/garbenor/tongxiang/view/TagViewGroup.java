/*
 * Rebuilds one child view per adapter item whenever the adapter reports a change. It then places
 * those children in rows that wrap at the available width. endOfRow does the packing and leaves
 * the row's size in mRowWidth and mRowHeight, and both onMeasure and onLayout walk the children
 * with it. getRowLeft lets subclasses shift each row.
 */
package com.garbenor.tongxiang.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.tongxiang.adapter.TagViewAdapter;

/** lays the adapter's tag views out in rows, left to right, wrapping at its width */
public class TagViewGroup extends ViewGroup {

	private int mDividerWidth;
	private int mDividerHeight;
	private TagViewAdapter mAdapter;
	/**
	 * Scratch results of the last endOfRow call, read right after it by onMeasure and onLayout.
	 */
	private int mRowWidth;
	private int mRowHeight;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			addTagViews();
		}
	};

	public TagViewGroup(Context context) {
		super(context);
	}

	public TagViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getDividerWidth() {
		return mDividerWidth;
	}

	public void setDividerWidth(int dividerWidth) {
		mDividerWidth = dividerWidth;
	}

	public int getDividerHeight() {
		return mDividerHeight;
	}

	public void setDividerHeight(int dividerHeight) {
		mDividerHeight = dividerHeight;
	}

	public void setAdapter(TagViewAdapter adapter) {
		// The old adapter is unregistered so its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		addTagViews();
	}

	private void addTagViews() {
		removeAllViews();
		// Every child is made fresh with no convertView, so views are never reused.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			addView(mAdapter.getView(i, null, this));
		}
	}

	/** finds the end of the row that starts at child start; sets mRowWidth and mRowHeight */
	private int endOfRow(int start, int width) {
		mRowWidth = 0;
		mRowHeight = 0;
		int i = start;
		for (; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// The first visible child of a row always fits, even when it is wider than the row.
			// With width 100, divider 10 and children 40, 40, 30, the row takes 40 and then 90;
			// 130 breaks, so the method returns 2.
			int rowWidth = mRowWidth == 0 ? child.getMeasuredWidth() : mRowWidth + mDividerWidth + child.getMeasuredWidth();
			if (mRowWidth > 0 && rowWidth > width) {
				break;
			}
			mRowWidth = rowWidth;
			mRowHeight = Math.max(mRowHeight, child.getMeasuredHeight());
		}
		return i;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Children are measured against this view's width spec with no height limit.
		measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int maxWidth = 0;
		int height = 0;
		// A width of 0 puts each visible child on its own row, since any second child overflows.
		for (int i = 0; i < getChildCount();) {
			i = endOfRow(i, width);
			maxWidth = Math.max(maxWidth, mRowWidth);
			height += mRowHeight + mDividerHeight;
		}
		if (height > 0) {
			// Each row added a divider below it, so the last one is taken back: rows of 20 and 30
			// with divider 5 give 55.
			height -= mDividerHeight;
		}
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int top = 0;
		for (int i = 0; i < getChildCount();) {
			int end = endOfRow(i, width);
			// The free space of the row is passed in; the base class ignores it and starts each
			// row at 0.
			int left = getRowLeft(width - mRowWidth);
			for (; i < end; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				left += child.getMeasuredWidth() + mDividerWidth;
			}
			top += mRowHeight + mDividerHeight;
		}
	}

	/** left of a row that leaves freeWidth unused */
	protected int getRowLeft(int freeWidth) {
		return 0;
	}
}
