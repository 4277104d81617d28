/*
 * Wraps another list adapter and adds at most one footer row: a load-more row while more data is
 * expected, or a no-result text when the wrapped adapter is empty after a load. Showing the
 * load-more row posts onStartLoadMore, and the subclass reports back through endLoad. endLoad
 * clears the loading flag and records the failure and whether more remains. A failed load shows a
 * retry state; tapping it clears the failure, so the next redraw starts another load.
 */
package com.garbenor.core;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenravio.cichu.R;

public abstract class XEndlessAdapter extends BaseAdapter{

	private final ListAdapter mAdapter;
	
	private boolean mUseLoadMore = true;
	private boolean mHasMore;
	private boolean mIsLoading;
	private boolean mIsLoadFail;
	
	private String mNoResultText;
	private boolean mShowNoResult;
	
	private View mViewLoad;
	private TextView mTextViewNoResult;
	
	public XEndlessAdapter(ListAdapter adapter){
		mAdapter = adapter;
		// Forwards the wrapped adapter's change and invalidation notices, so the list redraws when
		// the wrapped data changes.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
			
			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}
	
	public abstract void onStartLoadMore();
	
	public void setUseLoadMore(boolean bUse){
		mUseLoadMore = bUse;
		notifyDataSetChanged();
	}
	
	public void setNoResultText(String text){
		mNoResultText = text;
		notifyDataSetChanged();
	}
	
	public void endLoad(boolean bSuccess,boolean bHasMore){
		mIsLoading = false;
		// On failure mHasMore keeps its old value, so the footer stays visible for a retry.
		mIsLoadFail = !bSuccess;
		if(bSuccess){
			mHasMore = bHasMore;
		}
		// The no-result text can appear only after the first endLoad, so an empty list does not
		// show it before anything has loaded.
		mShowNoResult = true;
		notifyDataSetChanged();
	}
	
	private boolean isLoadMoreShown(){
		return mUseLoadMore && mHasMore;
	}
	
	private boolean isNoResultShown(){
		return mShowNoResult && mNoResultText != null && mAdapter.getCount() == 0;
	}

	@Override
	public int getCount() {
		// Adds at most one row. For example, 10 items with more to load gives 11, and 0 items
		// after a load with a no-result text set and nothing more gives 1.
		return mAdapter.getCount() + (isLoadMoreShown() || isNoResultShown() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
	}
	
	@Override
	public int getViewTypeCount() {
		// The footer gets a view type of its own, numbered right after the wrapped types; if the
		// wrapped adapter uses types 0 and 1, the footer uses 2.
		return mAdapter.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position < mAdapter.getCount() ? mAdapter.getItemViewType(position) 
				: mAdapter.getViewTypeCount();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The footer row is never enabled.
		return position < mAdapter.getCount() && mAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position < mAdapter.getCount()){
			return mAdapter.getView(position, convertView, parent);
		}
		// Past the wrapped rows, the only row that can be shown is the footer, so when load-more
		// is off it is the no-result row.
		if(!isLoadMoreShown()){
			if(mTextViewNoResult == null){
				mTextViewNoResult = (TextView)LayoutInflater.from(parent.getContext())
						.inflate(R.layout.view_no_search_result, parent, false);
			}
			mTextViewNoResult.setText(mNoResultText);
			return mTextViewNoResult;
		}
		if(mViewLoad == null){
			mViewLoad = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_bottomload, parent, false);
			mViewLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the failure and redrawing lets the next getView start a new load.
					if(mIsLoadFail){
						mIsLoadFail = false;
						notifyDataSetChanged();
					}
				}
			});
		}
		mViewLoad.findViewById(R.id.pb).setVisibility(mIsLoadFail ? View.GONE : View.VISIBLE);
		((TextView)mViewLoad.findViewById(R.id.tv)).setText(
				mIsLoadFail ? R.string.bottom_load_fail : R.string.bottom_load_loading);
		// The loading flag is set before posting, so repeated getView calls start only one load;
		// the subclass callback runs after this getView call has returned.
		if(!mIsLoading && !mIsLoadFail){
			mIsLoading = true;
			parent.post(new Runnable() {
				@Override
				public void run() {
					onStartLoadMore();
				}
			});
		}
		return mViewLoad;
	}
}
