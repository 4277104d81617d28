/*
 * Connects a pull-to-refresh list to the activity's event system. A pull-down and a load-more
 * request both push the same load event code, and when that event ends successfully its returned
 * collection either replaces the adapter's contents (refresh) or is appended to them (load more).
 * The request parameter comes from a LoadEventParamProvider if one is set, otherwise from the
 * search box text under the search key. Typing in the search box starts a refresh, while clearing
 * it empties the list. The setters must run before setActivity, because registration reads the
 * event codes at that point.
 */
package com.garbenor.common;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.XEndlessAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SimplePullToRefreshPlugin extends ActivityPlugin<PullToRefreshActivity> implements 
											PullToRefreshPlugin.OnRefreshListener,
											XBaseActivity.ActivityEventHandler,
											TextWatcher{
	
	/**
	 * Lets the owner build the load event's parameter itself; when set, it takes precedence over
	 * the search key in buildParams.
	 */
	public interface LoadEventParamProvider{
		public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin);
	}

	@SuppressWarnings("rawtypes")
	private final SetBaseAdapter mAdapter;
	
	private int mLoadEventCode;
	/**
	 * Zero means setActivity registers no delete handler.
	 */
	private int mDeleteEventCode;
	private LoadEventParamProvider mParamProvider;
	private EditText mEditTextSearch;
	private String mSearchHttpKey;
	
	/**
	 * The last refresh and load events pushed. onHandleEventEnd compares by identity, so results
	 * of older events with the same code are not applied.
	 */
	private Event mRefreshEvent;
	private Event mLoadEvent;
	
	/**
	 * Registers itself as the refresh listener at once; the activity link comes later through
	 * setActivity.
	 */
	public SimplePullToRefreshPlugin(PullToRefreshPlugin plugin,SetBaseAdapter<?> adapter){
		mAdapter = adapter;
		plugin.setOnRefreshListener(this);
	}
	
	public SimplePullToRefreshPlugin setLoadEventCode(int code){
		mLoadEventCode = code;
		return this;
	}
	
	public SimplePullToRefreshPlugin setLoadEventParamProvider(LoadEventParamProvider provider){
		mParamProvider = provider;
		return this;
	}
	
	public SimplePullToRefreshPlugin bindTriggerDeleteEventCode(int code){
		mDeleteEventCode = code;
		return this;
	}
	
	public SimplePullToRefreshPlugin setSearchEditText(EditText editText){
		mEditTextSearch = editText;
		editText.addTextChangedListener(this);
		return this;
	}
	
	public SimplePullToRefreshPlugin setSearchHttpKey(String key){
		mSearchHttpKey = key;
		return this;
	}
	
	@Override
	public void setActivity(PullToRefreshActivity activity) {
		super.setActivity(activity);
		activity.registerActivityEventHandler(mLoadEventCode, this);
		if(mDeleteEventCode != 0){
			activity.registerActivityEventHandlerEx(mDeleteEventCode, new DeleteItemActivityEventHandler(mAdapter));
		}
	}
	
	/**
	 * Returns one element when a parameter was built, else an empty array. With search key "q" and
	 * text "abc" the result is {map q→abc}. The search-key path reads mEditTextSearch, so
	 * setSearchEditText must have been called when a key is set.
	 */
	private Object[] buildParams(){
		Object param = null;
		if(mParamProvider != null){
			param = mParamProvider.buildLoadEventParam(this);
		}else if(mSearchHttpKey != null){
			HashMap<String, String> values = new HashMap<String, String>();
			values.put(mSearchHttpKey, mEditTextSearch.getText().toString());
			param = values;
		}
		return param == null ? new Object[0] : new Object[]{param};
	}

	@Override
	public void onPullDownToRefresh() {
		// Storing the returned event replaces any earlier one, so only the latest refresh's result
		// is applied.
		mRefreshEvent = mActivity.pushEventRefresh(mLoadEventCode, buildParams());
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		mLoadEvent = mActivity.pushEventLoad(mLoadEventCode, buildParams());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		// A failed event leaves the adapter unchanged.
		if(!event.isSuccess()){
			return;
		}
		if(event == mRefreshEvent){
			mAdapter.replaceAll(event.findReturnParam(Collection.class));
		}else if(event == mLoadEvent){
			mAdapter.addAll(event.findReturnParam(Collection.class));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty search box clears the list, and nulling both events means no reply still in
		// flight matches when it ends.
		if(TextUtils.isEmpty(s)){
			mRefreshEvent = null;
			mLoadEvent = null;
			mAdapter.clear();
		}else{
			// Each non-empty edit starts a new refresh with the current text.
			onPullDownToRefresh();
		}
	}
}
