/*
 * Shows the black list in a pull-to-refresh list. A pull reloads the whole id list from
 * BlackListPlugin into the adapter. The IM_BlackListChanged handler registered in setActivity runs
 * the same reload, so adds and removals made elsewhere appear at once.
 */
package com.garbenor.im.extention.blacklist;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.XEndlessAdapter;

/**
 * 黑名单列表（用户id）：下拉时读出，黑名单变化时刷新
 */
public class BlackListActivityPlugin extends ActivityPlugin<XBaseActivity> implements PullToRefreshPlugin.OnRefreshListener,
																			XBaseActivity.ActivityEventHandler{
	
	private final PullToRefreshPlugin mPullToRefreshPlugin;
	
	private final SetBaseAdapter<String> mAdapter;
	
	public BlackListActivityPlugin(PullToRefreshPlugin p,SetBaseAdapter<String> adapter){
		mPullToRefreshPlugin = p;
		mAdapter = adapter;
		// The constructor registers this plugin as the refresh listener, so callers need no
		// separate wiring.
		p.setOnRefreshListener(this);
	}
	
	/** 本实现的列表项不打开用户资料 */
	public BlackListActivityPlugin setIsClickLaunchUserDetail(boolean bLaunch){
		return this;
	}
	
	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		activity.registerActivityEventHandlerEx(BlackListPlugin.IM_BlackListChanged, this);
	}

	@Override
	public void onPullDownToRefresh() {
		// The full list is read in one call, so there is no paging and onStartLoadMore does
		// nothing.
		mAdapter.replaceAll(BlackListPlugin.getInterface().getBlackList());
		mPullToRefreshPlugin.getEndlessAdapter().endLoad(true, false);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
	}

	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		onPullDownToRefresh();
	}
}
