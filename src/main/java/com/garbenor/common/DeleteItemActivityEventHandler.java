/*
 * Removes an item from a SetBaseAdapter after an event succeeds, taking the item's id from the
 * event's first parameter. An empty id clears the whole adapter only after
 * setDeleteAllWhenIdEmpty(true); a failed event changes nothing.
 */
package com.garbenor.common;

import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;

public class DeleteItemActivityEventHandler implements XBaseActivity.ActivityEventHandler{

	private final SetBaseAdapter<?> mAdapter;
	private boolean mDeleteAllWhenIdEmpty;
	
	public DeleteItemActivityEventHandler(SetBaseAdapter<?> adapter){
		mAdapter = adapter;
	}
	
	public DeleteItemActivityEventHandler setDeleteAllWhenIdEmpty(boolean bDeleteAll){
		mDeleteAllWhenIdEmpty = bDeleteAll;
		return this;
	}

	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		if(event.isSuccess()){
			String id = (String)event.getParamAtIndex(0);
			if(!TextUtils.isEmpty(id)){
				mAdapter.removeItemById(id);
			}else if(mDeleteAllWhenIdEmpty){
				mAdapter.clear();
			}
		}
	}
}
