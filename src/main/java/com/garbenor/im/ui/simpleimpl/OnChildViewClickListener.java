/*
 * Callback for a click on a child view within an adapter's list item, passing the adapter, item,
 * child id and view.
 */
package com.garbenor.im.ui.simpleimpl;

import android.view.View;
import android.widget.BaseAdapter;

public interface OnChildViewClickListener{

	public void onChildViewClicked(BaseAdapter adapter, Object item,
			int childViewId, View v);
	
}
