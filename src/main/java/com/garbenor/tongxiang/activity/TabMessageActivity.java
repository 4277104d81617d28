/*
 * Shows the recent-chat list as a tab and adds a title-bar button that opens a drop-down menu,
 * which has one entry that launches SearchActivity. The menu popup is built on the first button
 * press and then reused. Its ListView sends clicks back to this activity, where onItemClick tells
 * menu entries from chat rows by the type of the clicked object. Deleting a chat row removes it
 * through RecentChatManager, and the adapter is told to closeAll both on pause and before that
 * delete. Back sends the user to the home screen rather than closing the tab.
 */
package com.garbenor.tongxiang.activity;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.simpleimpl.RecentChatActivity;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;
import com.garbenor.tongxiang.im.recentchat.TXRecentChatAdapter;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;

public class TabMessageActivity extends RecentChatActivity{
	
	/**
	 * Created on the first title-button press and kept for the activity's life, so the menu list
	 * and its adapter are built only once.
	 */
	private PopupWindow mMenuPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TXUtils.addTextButtonWithImageInTitleRight(this, R.string.more, R.drawable.nav_add);
		// Removes the list view's context-menu registration, so a long press on a chat opens no
		// context menu here.
		unregisterForContextMenu(getListView());
		useReadMessageValueLoader();
	}

	@Override
	protected void onPause() {
		// Before the screen leaves, the adapter runs closeAll. The cast relies on mAdapter being
		// the TXRecentChatAdapter made in onCreateRecentChatAdapter.
		super.onPause();
		((TXRecentChatAdapter)mAdapter).closeAll();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.main_tab_message;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The list gets a transparent cache hint and selector and no dividers, so only the
		// subnav_bg background shows. The 130 x 65 dp window leaves room for the single item,
		// which is at least 48 dp high.
		if(mMenuPopupWindow == null){
			ListView lv = new ListView(this);
	    	lv.setCacheColorHint(0);
	    	lv.setSelector(new ColorDrawable(0));
	    	lv.setFooterDividersEnabled(false);
	    	lv.setDivider(null);
			mMenuPopupWindow = new PopupWindow(lv, SystemUtils.dipToPixel(this, 130), SystemUtils.dipToPixel(this, 65));
			lv.setPadding(SystemUtils.dipToPixel(this, 10),0,SystemUtils.dipToPixel(this, 10),0);
			mMenuPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.subnav_bg));
			mMenuPopupWindow.setAnimationStyle(R.style.popup_right_top_animtion);
	    	// Focusable, and with a background drawable set, the popup takes key events and closes
	    	// when the user touches outside it.
	    	mMenuPopupWindow.setFocusable(true);
	    	MenuItemAdapter adapter = new MenuItemAdapter();
	    	adapter.addItem(new MenuItem(R.drawable.subnav_icon_search, R.string.message_menu_search));
			lv.setAdapter(adapter);
			// Menu clicks reach this activity's onItemClick, the same handler that passes chat-row
			// clicks to the parent.
			lv.setOnItemClickListener(this);
		}
		Rect rect = new Rect();
		int[] location = new int[2];
		mRelativeLayoutTitle.getLocationOnScreen(location);
		mRelativeLayoutTitle.getLocalVisibleRect(rect);
		// Anchors the menu to the top-right, 7 dp in from the right edge and just under the title
		// bar. Its y is the bar's screen top plus the bar's visible height plus 3 dp; for example,
		// a top of 50 px and a height of 96 px place the menu at 146 px plus the gap.
		mMenuPopupWindow.showAtLocation(v, Gravity.RIGHT|Gravity.TOP, 
				SystemUtils.dipToPixel(this, 7), 
				location[1] + rect.height()+SystemUtils.dipToPixel(this, 3));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		// Only MenuItem objects come from the popup list, so anything else is a chat row and goes
		// to the parent handler. The popup is dismissed after any menu choice.
		if(item instanceof MenuItem){
			MenuItem mi = (MenuItem)item;
			if(mi.mTextId == R.string.message_menu_search){
				SystemUtils.launchActivity(TabMessageActivity.this, SearchActivity.class);
			}
			mMenuPopupWindow.dismiss();
		}else{
			super.onItemClick(parent, item, view);
		}
	}
	
	@Override
	protected RecentChatAdapter onCreateRecentChatAdapter() {
		return new TXRecentChatAdapter(this);
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter baseAdapter, Object item, int childResId, View childView) {
		super.onChildViewClicked(baseAdapter, item, childResId, childView);
		// The parent handles the click first. For the delete child, the rows are closed before the
		// chat is removed, and its id is also dropped through removeTopId.
		if(childResId == R.id.tv_delete){
			((TXRecentChatAdapter)mAdapter).closeAll();
			RecentChat recentChat = (RecentChat)item;
			RecentChatManager.getInstance().deleteRecentChat(recentChat.getId());
			RecentChatManager.getInstance().removeTopId(recentChat.getId());
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Goes to the home screen instead of calling super, so Back never finishes this activity.
		SystemUtils.launchHome(this);
	}
	
	/**
	 * Holds a drawable resource id and a string resource id; onItemClick uses the string id as the
	 * key for the action.
	 */
	private static class MenuItem{
		int mIcon;
		int mTextId;
		
		public MenuItem(int icon, int text){
			mIcon = icon;
			mTextId = text;
		}
	}
	
	private static class MenuItemAdapter extends SetBaseAdapter<MenuItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is styled only when no recycled view is passed in. The text and left
			// icon are set again on every call, so a reused view shows the right item.
			if(convertView == null){
				final TextView tvMenuItem = new TextView(parent.getContext());
		    	tvMenuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		    	SystemUtils.setTextColorResId(tvMenuItem,R.color.white);
		    	tvMenuItem.setGravity(Gravity.CENTER_VERTICAL);
		    	tvMenuItem.setMinHeight(SystemUtils.dipToPixel(parent.getContext(), 48));
		    	tvMenuItem.setPadding(SystemUtils.dipToPixel(parent.getContext(), 5), 
		    			SystemUtils.dipToPixel(parent.getContext(), 15),
		    			SystemUtils.dipToPixel(parent.getContext(), 5),
		    			SystemUtils.dipToPixel(parent.getContext(), 15));
		    	tvMenuItem.setCompoundDrawablePadding(SystemUtils.dipToPixel(parent.getContext(), 10));
		    	convertView = tvMenuItem;
			}
			MenuItem item = (MenuItem)getItem(position);
			TextView tvMenuItem = (TextView)convertView;
			tvMenuItem.setText(item.mTextId);
	    	tvMenuItem.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, 0, 0, 0);
	    	return convertView;
		}
	}

	
	
}
