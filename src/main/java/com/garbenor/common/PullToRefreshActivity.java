/*
 * Base activity for a paged list with pull-down refresh and load-more. onCreate wraps the subclass
 * adapter in a PullToRefreshPlugin, which adds the header and the endless footer, and onPostCreate
 * starts the first refresh unless it was turned off. Refresh and load requests are pushed as
 * events and kept in mRefreshEvent and mLoadEvent, so onEventRunEnd can tell which one finished,
 * store the returned pagination and tell the endless adapter whether more pages exist. Every touch
 * goes to the plugin before normal dispatch.
 */
package com.garbenor.common;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenravio.cichu.R;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;

import java.util.Arrays;

public abstract class PullToRefreshActivity extends XBaseActivity implements AdapterView.OnItemClickListener{

	protected PullToRefreshPlugin mPullToRefreshPlugin;
	
	private ListView mListView;
	/**
	 * Must be set before onPostCreate to skip the automatic first refresh.
	 */
	private boolean mIsCreateRefresh = true;
	
	private Event mRefreshEvent;
	private Event mLoadEvent;
	/**
	 * Pagination from the last successful page event, added to each load request.
	 */
	private XHttpPagination mPagination;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView)findViewById(R.id.prlv);
		mPullToRefreshPlugin = new PullToRefreshPlugin(this, mListView, onCreateAdapter());
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(mIsCreateRefresh){
			startRefresh();
		}
	}
	
	public abstract ListAdapter onCreateAdapter();
	
	public void setIsCreateRefresh(boolean bRefresh){
		mIsCreateRefresh = bRefresh;
	}
	
	public ListView getListView(){
		return mListView;
	}
	
	public void disableRefresh(){
		mPullToRefreshPlugin.setRefreshEnabled(false);
	}
	
	public void setNoResultText(String text){
		mPullToRefreshPlugin.getEndlessAdapter().setNoResultText(text);
	}
	
	public void startRefresh(){
		mPullToRefreshPlugin.showRefreshing();
		onPullDownToRefresh();
		// When the refresh hook pushed no event through pushEventRefresh, no end callback will
		// hide the header, so it is hidden here.
		if(mRefreshEvent == null){
			mPullToRefreshPlugin.hideRefreshing();
		}
	}
	
	public void startRefreshCancelPre(){
		if(mRefreshEvent != null){
			// The pending refresh is cancelled and forgotten before a new one starts, so its end
			// is not mistaken for the new one.
			mEventManager.cancelEvent(mRefreshEvent);
			mRefreshEvent = null;
		}
		startRefresh();
	}
	
	public void onPullDownToRefresh(){
		// By default this forwards to a listener set on the plugin; subclasses override it to push
		// their own refresh event.
		if(mPullToRefreshPlugin.mOnRefreshListener != null){
			mPullToRefreshPlugin.mOnRefreshListener.onPullDownToRefresh();
		}
	}
	
	public void onStartLoadMore(XEndlessAdapter adapter){
		if(mPullToRefreshPlugin.mOnRefreshListener != null){
			mPullToRefreshPlugin.mOnRefreshListener.onStartLoadMore(adapter);
		}
	}
	
	public Event pushEventRefresh(int code,Object... params){
		mPullToRefreshPlugin.showRefreshing();
		return mRefreshEvent = pushEventNoProgress(code, params);
	}
	
	// the runner reads the paging state with event.findParam(XHttpPagination.class)
	public Event pushEventLoad(int code,Object... params){
		if(mPagination != null){
			// Arrays.copyOf makes a new, longer array, so the caller's array is left alone: params
			// {a, b} become {a, b, pagination}.
			params = Arrays.copyOf(params, params.length + 1);
			params[params.length - 1] = mPagination;
		}
		return mLoadEvent = pushEventNoProgress(code, params);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Events are matched by identity, so only the exact events pushed here are routed; all
		// others reach only super.
		if(event == mRefreshEvent){
			mRefreshEvent = null;
			onRefreshEventEnd(event);
		}else if(event == mLoadEvent){
			mLoadEvent = null;
			onBottomLoadEventEnd(event);
		}
	}
	
	public void onRefreshEventEnd(Event event){
		mPullToRefreshPlugin.hideRefreshing();
		onPageEventEnd(event);
	}
	
	public void onBottomLoadEventEnd(Event event){
		onPageEventEnd(event);
	}
	
	private void onPageEventEnd(Event event){
		if(event.isSuccess()){
			// A failed event keeps the previous pagination, so the next load continues from the
			// last good page.
			mPagination = event.findReturnParam(XHttpPagination.class);
		}else{
			mToastManager.show(event.getFailMessage());
		}
		// Loading more stops when there is no pagination yet or hasMore is false.
		mPullToRefreshPlugin.getEndlessAdapter().endLoad(event.isSuccess(), 
				mPagination != null && mPagination.hasMore());
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The plugin sees every touch, even one a child consumes, so it can follow a pull from its
		// first down event.
		mPullToRefreshPlugin.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition resolves the position through the list, which includes the header row
		// the plugin added.
		onItemClick(parent, parent.getItemAtPosition(position), view);
	}
	
	public void onItemClick(AdapterView<?> parent,Object item,View view){
	}
}
