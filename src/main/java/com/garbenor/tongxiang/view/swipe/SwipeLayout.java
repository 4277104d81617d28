/*
 * A FrameLayout row that places its first child, the menu, against its right edge and slides its
 * last child, the surface, left over it. A closed row intercepts every touch. Any row takes over
 * once a sideways drag passes the touch slop, then moves the surface within the menu's width. On
 * release the surface snaps open or shut at half the menu width. A tap without a drag closes an
 * open row or clicks the list item of a closed one.
 */
package com.garbenor.tongxiang.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * a list row whose surface (the last child) slides left to uncover the menu (the first child) at its right
 * edge; a tap on a closed row clicks the list item, a tap on an open one closes it
 */
public class SwipeLayout extends FrameLayout {

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The surface offset when the finger went down, so a drag continues from an open row's
	 * position.
	 */
	private float mStartOffset;
	private boolean mDragging;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private int getMenuWidth() {
		return getChildAt(0).getWidth();
	}

	public boolean isOpen() {
		// Any offset counts as open, including part-way through a drag.
		return getSurfaceView().getTranslationX() != 0;
	}

	public void open() {
		getSurfaceView().setTranslationX(-getMenuWidth());
	}

	public void close() {
		getSurfaceView().setTranslationX(0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View menu = getChildAt(0);
		// The FrameLayout layout is replaced for the menu: it sits at the right edge, full height.
		menu.layout(getWidth() - menu.getMeasuredWidth(), 0, getWidth(), getHeight());
	}

	/** a closed row takes every touch, so that the covered menu gets none */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = getSurfaceView().getTranslationX();
			mDragging = false;
			// An open row lets the down event through, so the uncovered menu buttons can be
			// pressed; it takes over only if a drag starts.
			return !isOpen();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDragIfSideways(ev);
		}
		return mDragging;
	}

	private void startDragIfSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// The move must pass the slop and be more sideways than vertical, so vertical list
		// scrolling is left alone.
		if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			// This stops the list from intercepting, so it does not scroll and steal the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			startDragIfSideways(ev);
			if (mDragging) {
				float offset = mStartOffset + ev.getX() - mDownX;
				// The offset is clamped to between minus the menu width and 0. With a menu of 200
				// and a move of -250, it stops at -200.
				getSurfaceView().setTranslationX(Math.max(-getMenuWidth(), Math.min(0, offset)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle();
			} else if (isOpen()) {
				close();
			} else {
				performItemClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			break;
		}
		// All events are consumed, so this view keeps getting the rest of the gesture.
		return true;
	}

	private void settle() {
		mDragging = false;
		// The row opens past half the menu. With a menu of 200, an offset of -150 opens it and -80
		// closes it.
		if (-getSurfaceView().getTranslationX() > getMenuWidth() / 2) {
			open();
		} else {
			close();
		}
	}

	private void performItemClick() {
		View row = this;
		ViewParent parent = getParent();
		// The walk climbs to the direct child of the AdapterView, which is the row view the list
		// knows a position for.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
