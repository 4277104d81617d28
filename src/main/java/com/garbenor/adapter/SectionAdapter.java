/*
 * Joins several ListAdapters into one list, mapping positions, view types and enabled state by
 * walking the sections in the order they were added. findSection leaves its answer in the shared
 * fields mLocalPosition and mTypeOffset, so each caller reads them right after the call on the
 * same thread. A change in any section reaches this adapter through one observer and is reported
 * as a change of the whole list.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseAdapter{

	private final List<ListAdapter> mSections = new ArrayList<ListAdapter>();
	private int mLocalPosition;
	private int mTypeOffset;
	
	/**
	 * One observer is shared by all sections, so any section change refreshes the combined list.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};
	
	public void addSection(ListAdapter section){
		mSections.add(section);
		section.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for(ListAdapter a : mSections){
			count += a.getCount();
		}
		return count;
	}

	// the section holding position; its own position goes to mLocalPosition
	private ListAdapter findSection(int position){
		// Reset on each lookup, then summed over the view-type counts of the sections skipped
		// before the match.
		mTypeOffset = 0;
		for(ListAdapter a : mSections){
			if(position < a.getCount()){
				mLocalPosition = position;
				return a;
			}
			// Example: sections of 3 and 5 items, position 4: 4 < 3 fails, so position becomes 1,
			// the first section's type count is added to the offset, and the second section is
			// returned with local position 1.
			position -= a.getCount();
			mTypeOffset += a.getViewTypeCount();
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		ListAdapter a = findSection(position);
		return a == null ? null : a.getItem(mLocalPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for(ListAdapter a : mSections){
			count += a.getViewTypeCount();
		}
		// ListView needs at least one view type, so an adapter with no sections still reports 1.
		return Math.max(count, 1);
	}
	
	@Override
	public int getItemViewType(int position) {
		ListAdapter a = findSection(position);
		int type = a == null ? IGNORE_ITEM_VIEW_TYPE : a.getItemViewType(mLocalPosition);
		// Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted; others move into
		// this section's range, so with 2 types in earlier sections a section's type 0 becomes 2.
		return type < 0 ? type : mTypeOffset + type;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled for each position, so single rows inside a section
		// can be disabled.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		ListAdapter a = findSection(position);
		return a != null && a.isEnabled(mLocalPosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return findSection(position).getView(mLocalPosition, convertView, parent);
	}
}
