/*
 * Shows a pull-to-refresh list of groups and reloads it whenever a local group-created or
 * group-deleted event ends. The title's right button opens a popup menu with create and search
 * entries. The activity is set as the popup list's item listener, so onItemClick separates popup
 * entries from group rows by the item's type. Group rows either open a chat or open the group info
 * screen, depending on the group's relation value.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.tongxiang.activity.group.GroupCreateNameActivity;
import com.garbenor.tongxiang.activity.group.GroupInfoActivity;
import com.garbenor.tongxiang.activity.group.SearchGroupActivity;
import com.garbenor.tongxiang.adapter.GroupItemListAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.runner.SimpleGetListRunner;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;

public class TabGroupActivity extends PullToRefreshActivity{
	
	private PopupWindow mMenuPopupWindow;
	
	/**
	 * The adapter is created at field initialisation, so it already exists when onCreate hands it
	 * to the refresh plugin and when onCreateAdapter returns it.
	 */
	private GroupItemListAdapter mGroupItemListAdapter = new GroupItemListAdapter(this,true);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TXUtils.addTextButtonWithImageInTitleRight(this, R.string.more, R.drawable.nav_add);
		
		mEventManager.registerEventRunner(TXEventCode.HTTP_GetAllGroupList, 
				new SimpleGetListRunner("http://api.app.example/tongxiangapi/group/index", Group.class));
		// The empty-list message is built from the title view's text.
		setNoResultText(TXUtils.buildNoResultByTitle(mTextViewTitle));
		
		registerPlugin(
				new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mGroupItemListAdapter)
				.setLoadEventCode(TXEventCode.HTTP_GetAllGroupList)
				);
		
		addAndManageEventListener(TXEventCode.LOCAL_GroupCreated);
		addAndManageEventListener(TXEventCode.LOCAL_GroupDeleted);
	};
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.main_tab_group;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == TXEventCode.LOCAL_GroupCreated 
				|| event.getEventCode() == TXEventCode.LOCAL_GroupDeleted){
			// A local create or delete reloads the whole list from the server.
			startRefresh();
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The popup and its list are built on the first tap only. Later taps just show the same
		// window again.
		if(mMenuPopupWindow == null){
			ListView lv = new ListView(this);
			lv.setCacheColorHint(0);
			lv.setSelector(new ColorDrawable(0x00000000));
			lv.setFooterDividersEnabled(false);
			lv.setDivider(getResources().getDrawable(R.drawable.msg_nav_add_line));
			lv.setDividerHeight(SystemUtils.dipToPixel(this, 1));
			mMenuPopupWindow = new PopupWindow(lv,SystemUtils.dipToPixel(this, 120),SystemUtils.dipToPixel(this, 115)); 
			lv.setPadding(SystemUtils.dipToPixel(this, 10), 0, SystemUtils.dipToPixel(this, 10), 0);
			
			mMenuPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.subnav_bg));
			mMenuPopupWindow.setAnimationStyle(R.style.popup_right_top_animtion);
			// A focusable popup takes input focus, so touches and Back go to the popup while it is
			// open.
			mMenuPopupWindow.setFocusable(true); 
			
			MenuItemAdapter adapter = new MenuItemAdapter();
			adapter.addItem(new MenuItem(R.drawable.subnav_setup,R.string.group_menu_create));
			adapter.addItem(new MenuItem(R.drawable.subnav_icon_search,R.string.group_menu_search));
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
		}

		Rect r = new Rect();
		int[] location = new int[2];
		mRelativeLayoutTitle.getLocationOnScreen(location);
		mRelativeLayoutTitle.getLocalVisibleRect(r);

		// The popup is anchored to the top right, 7dp from the right edge, and placed 3dp below
		// the title bar. For example, with a title top of 50 px, a visible height of 96 px and 3dp
		// = 6 px, the popup's y is 152.
		mMenuPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
				SystemUtils.dipToPixel(this, 7), location[1] + r.height()+SystemUtils.dipToPixel(this, 3));
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object itemObject,
			View itemView) {
		// Popup entries are recognised by their text resource id. The popup is dismissed after
		// either entry, and the base handler is skipped for these entries.
		if(itemObject instanceof MenuItem){
			MenuItem mi = (MenuItem)itemObject;
			if(mi.mTextId == R.string.group_menu_create){
				SystemUtils.launchActivity(this, GroupCreateNameActivity.class);
			}else 
				if(mi.mTextId == R.string.group_menu_search){
					SystemUtils.launchActivity(this, SearchGroupActivity.class);
			}
			
			mMenuPopupWindow.dismiss();
		}
		else{
			super.onItemClick(parent, itemObject, itemView);
			if(itemObject instanceof Group){
				Group group = (Group)itemObject;
				// Relation "1" or "2" opens a group chat of type 2. Relation "3" opens the group's
				// info screen. Any other value does nothing.
				if(group.getRelation().equals("1") || group.getRelation().equals("2")){
					ActivityType.launchChatActivity(this, 2, group.getId(), group.getName());
				}else if(group.getRelation().equals("3")){
					SystemUtils.launchIDActivity(this, GroupInfoActivity.class, group.getId());
				}
			}
		}
	}

	/**
	 * Holds the drawable id of the menu icon and the string resource id of the menu text. mTextId
	 * also identifies which entry was tapped.
	 */
	private static class MenuItem{
		int mIcon;
		int mTextId;
		
		public MenuItem(int icon,int textId) {
			mIcon = icon;
			mTextId = textId;
		}
	}
	
	private static class MenuItemAdapter extends SetBaseAdapter<MenuItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and only a new row gets the 16sp white styling
			// and 48dp minimum height.
			if(convertView == null){
				TextView tv = new TextView(parent.getContext());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				SystemUtils.setTextColorResId(tv, R.color.white);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setMinHeight(SystemUtils.dipToPixel(parent.getContext(), 48));
				tv.setPadding(SystemUtils.dipToPixel(parent.getContext(), 5), SystemUtils.dipToPixel(parent.getContext(), 15), 
						SystemUtils.dipToPixel(parent.getContext(), 5), SystemUtils.dipToPixel(parent.getContext(), 15));
				tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(parent.getContext(), 5));
				
				convertView = tv;
			}
			
			MenuItem item = (MenuItem) getItem(position);
			TextView tv = (TextView)convertView;
			tv.setText(item.mTextId);
			// The icon is drawn to the left of the text.
			tv.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, 0, 0, 0);
			
			return convertView;
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mGroupItemListAdapter;
	}
	
	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of closing this activity.
		SystemUtils.launchHome(this);
	}
}
