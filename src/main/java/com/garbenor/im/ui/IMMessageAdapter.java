/*
 * Backs the chat message list. Each message is drawn by the first registered IMMessageViewProvider
 * whose acceptHandle returns true. That provider's index doubles as the Android view type, so a
 * recycled row only goes back to the same provider. Adding a provider also hands it this adapter's
 * click listener.
 */
package com.garbenor.im.ui;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表：每条消息由第一个接受它的IMMessageViewProvider显示
 */
public class IMMessageAdapter extends SetBaseAdapter<XMessage>{
	
	private final List<IMMessageViewProvider> mProviders = new ArrayList<IMMessageViewProvider>();
	
	private final IMMessageViewProvider.OnViewClickListener mOnViewClickListener;
	
	public IMMessageAdapter(IMMessageViewProvider.OnViewClickListener listener){
		mOnViewClickListener = listener;
	}
	
	public void addIMMessageViewProvider(IMMessageViewProvider provider){
		provider.setOnViewClickListener(mOnViewClickListener);
		mProviders.add(provider);
	}
	
	public void addItem(int index,XMessage m){
		mListObject.add(index, m);
		notifyDataSetChanged();
	}
	
	public void addAll(int index,List<XMessage> ms){
		mListObject.addAll(index, ms);
		notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		// One type per provider plus one for messages no provider accepts; ListView reads this
		// count when the adapter is set, so providers should all be added before that.
		return mProviders.size() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		XMessage m = (XMessage)getItem(position);
		for(int i = 0;i < mProviders.size();++i){
			if(mProviders.get(i).acceptHandle(m)){
				return i;
			}
		}
		// A message no provider accepts gets the last type, equal to the provider count.
		return mProviders.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(type == mProviders.size()){
			// Unmatched messages get an empty View, so they take a row that shows nothing.
			return convertView == null ? new View(parent.getContext()) : convertView;
		}
		return mProviders.get(type).getView((XMessage)getItem(position), convertView, parent);
	}
}
