/*
 * Builds a header above the list that can grow and shrink, and wraps the list adapter in an
 * XEndlessAdapter whose load-more requests go back to the activity. Touches passed on by the
 * activity drive the header: a pull that starts with the list at its top grows the header by half
 * the finger's travel, and letting go past the threshold starts the activity's refresh.
 * showRefreshing and hideRefreshing open and close the header, while mRefreshEnabled and
 * mIsRefreshing block new pulls.
 */
package com.garbenor.common;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.utils.SystemUtils;

// the pull-down header and the load-more footer of a PullToRefreshActivity's list
public class PullToRefreshPlugin {
	
	public interface OnRefreshListener{
		public void onPullDownToRefresh();
		
		public void onStartLoadMore(XEndlessAdapter adapter);
	}

	private final PullToRefreshActivity mActivity;
	private final ListView mListView;
	private final XEndlessAdapter mEndlessAdapter;
	private final View mViewHeader;
	private final TextView mTextViewHeader;
	/**
	 * Threshold in pixels for 60dp; it is compared with half the finger's travel, so the finger
	 * must move 120dp.
	 */
	private final int mPullDistance;
	
	OnRefreshListener mOnRefreshListener;
	
	private boolean mRefreshEnabled = true;
	private boolean mIsRefreshing;
	private boolean mIsPulling;
	private float mDownY;
	
	PullToRefreshPlugin(PullToRefreshActivity activity,ListView listView,ListAdapter adapter){
		mActivity = activity;
		mListView = listView;
		mPullDistance = SystemUtils.dipToPixel(activity, 60);
		mViewHeader = LayoutInflater.from(activity).inflate(R.layout.refreshview, null);
		mTextViewHeader = (TextView)mViewHeader.findViewById(R.id.tvRefresh);
		FrameLayout header = new FrameLayout(activity);
		// The inner view starts at height 0 inside a FrameLayout; later height changes go to the
		// inner view's layout params.
		header.addView(mViewHeader, ViewGroup.LayoutParams.MATCH_PARENT, 0);
		setHeaderHeight(0);
		// Added before setAdapter; isSelectable false keeps the header from taking clicks.
		listView.addHeaderView(header, null, false);
		mEndlessAdapter = new XEndlessAdapter(adapter) {
			@Override
			public void onStartLoadMore() {
				mActivity.onStartLoadMore(this);
			}
		};
		listView.setAdapter(mEndlessAdapter);
	}
	
	public XEndlessAdapter getEndlessAdapter(){
		return mEndlessAdapter;
	}
	
	public void setOnRefreshListener(OnRefreshListener l){
		mOnRefreshListener = l;
	}
	
	void setRefreshEnabled(boolean enabled){
		mRefreshEnabled = enabled;
	}
	
	private void setHeaderHeight(int height){
		mViewHeader.getLayoutParams().height = height;
		// GONE at height 0 so the closed header takes no space.
		mViewHeader.setVisibility(height == 0 ? View.GONE : View.VISIBLE);
		mViewHeader.requestLayout();
	}
	
	void showRefreshing(){
		// With refresh disabled the header stays hidden, though startRefresh still runs the
		// refresh hook.
		if(mRefreshEnabled){
			mIsRefreshing = true;
			mViewHeader.findViewById(R.id.pbRefresh).setVisibility(View.VISIBLE);
			mTextViewHeader.setText(R.string.pull_to_refresh_refreshing_label);
			setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	void hideRefreshing(){
		mIsRefreshing = false;
		setHeaderHeight(0);
	}
	
	void onTouchEvent(MotionEvent ev){
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			View first = mListView.getChildAt(0);
			// A pull starts only when no refresh is running and the list is empty or its first row
			// sits flush with the top padding.
			mIsPulling = mRefreshEnabled && !mIsRefreshing && mListView.getFirstVisiblePosition() == 0
					&& (first == null || first.getTop() >= mListView.getPaddingTop());
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(mIsPulling){
				// Example: the finger moves 300px, so distance is 150; against a 120px threshold
				// the label switches to release. An upward move gives a negative value, which is
				// clamped to height 0.
				int distance = (int)(ev.getRawY() - mDownY) / 2;
				mViewHeader.findViewById(R.id.pbRefresh).setVisibility(View.GONE);
				mTextViewHeader.setText(distance >= mPullDistance ? 
						R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				setHeaderHeight(Math.max(distance, 0));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(mIsPulling){
				mIsPulling = false;
				// The same halved distance as during the move decides it; below the threshold the
				// header closes.
				if((ev.getRawY() - mDownY) / 2 >= mPullDistance){
					mActivity.startRefresh();
				}else{
					hideRefreshing();
				}
			}
			break;
		}
	}
}
