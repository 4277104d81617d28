/*
 * Holds an adapter's items in a list plus a separate selection set, and notifies observers after
 * each change so the view redraws. Selection is kept apart from the list and matched by equals, so
 * removing an item from the list leaves its selection as it was.
 */
package com.garbenor.adapter;

import android.widget.BaseAdapter;

import com.garbenor.core.IDObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class SetBaseAdapter<T> extends BaseAdapter{

	protected List<T> mListObject = new ArrayList<T>();
	
	/**
	 * LinkedHashSet ignores duplicate selections and keeps items in the order they were selected.
	 */
	private final Set<T> mSelectItems = new LinkedHashSet<T>();
	
	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < mListObject.size() ? mListObject.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<T> getAllItem(){
		// The live list is returned, so changes made through it do not call notifyDataSetChanged.
		return mListObject;
	}
	
	public void replaceAll(Collection<T> items){
		mListObject.clear();
		// A null collection clears the list and still notifies, through addAll.
		addAll(items);
	}
	
	public void addAll(Collection<T> items){
		if(items != null){
			mListObject.addAll(items);
		}
		notifyDataSetChanged();
	}
	
	public void addItem(T item){
		mListObject.add(item);
		notifyDataSetChanged();
	}
	
	public void removeItem(T item){
		mListObject.remove(item);
		notifyDataSetChanged();
	}
	
	public void removeItemById(String id){
		for(T item : mListObject){
			// IDObject items match on getId(); other items match when they equal the id string
			// itself. Only the first match is removed, and the return ends the loop before the
			// list is iterated again.
			if(id.equals(item instanceof IDObject ? ((IDObject)item).getId() : item)){
				removeItem(item);
				return;
			}
		}
	}
	
	public void clear(){
		mListObject.clear();
		notifyDataSetChanged();
	}
	
	public boolean isSelected(T item){
		return mSelectItems.contains(item);
	}
	
	public void addSelectItem(T item){
		mSelectItems.add(item);
		notifyDataSetChanged();
	}
	
	public void removeSelectItem(T item){
		mSelectItems.remove(item);
		notifyDataSetChanged();
	}
	
	public Collection<T> getAllSelectItem(){
		// The live set is returned, so callers see later selection changes.
		return mSelectItems;
	}
}
