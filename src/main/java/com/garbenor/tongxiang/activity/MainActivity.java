package com.garbenor.tongxiang.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.amap.api.location.AMapLocation;
import com.zenravio.cichu.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMKernel;
import com.garbenor.tongxiang.XLocationManager;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.view.UnreadNumberView;

public class MainActivity extends BaseTabActivity implements TabHost.OnTabChangeListener,EventManager.OnEventListener,XLocationManager.OnGetLocationListener{
	
	private UnreadNumberView mMessageUnreadView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IMKernel.getInstance().requestStartIM();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		reloadTab();
		getTabHost().setOnTabChangedListener(this);
		AndroidEventManager.getInstance().addEventListener(TXEventCode.LOCAL_LoginPreActivityLaunched, this);
		AndroidEventManager.getInstance().pushEvent(TXEventCode.LOCAL_MainActivityLaunched);
		
		XLocationManager.requestGetLocation(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(TXEventCode.LOCAL_LoginPreActivityLaunched, this);
	}
	
	
	public static void launch(Context context) {
	    Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.getBooleanExtra("launch_randomcall", false)){
			TabActivity activity = (TabActivity)getLocalActivityManager().getActivity(TabContactActivity.class.getName());
			if(activity != null){
				activity.getTabHost().setCurrentTabByTag(TabContactCallActivity.class.getName());
				
				TabContactCallActivity callActivity = (TabContactCallActivity)getLocalActivityManager().getActivity(TabContactCallActivity.class.getName());
				if(callActivity != null){
					callActivity.startRandomCall();
				}
			}
			getTabHost().setCurrentTabByTag(TabContactActivity.class.getName());
		}
	}
	
	protected void reloadTab(){
		if(mMessageUnreadView != null){
			removeContentView(mMessageUnreadView);
			mMessageUnreadView = null;
		}
		getLocalActivityManager().removeAllActivities();
		getTabHost().clearAllTabs();
		
		mTabClasses.clear();
        addTab(TabContactActivity.class, R.string.main_tab_contact, R.drawable.selector_tab_contact);
		
		addTab(TabMessageActivity.class, R.string.main_tab_message, R.drawable.selector_tab_message);
		
		addTab(TabGroupActivity.class, R.string.main_tab_group, R.drawable.selector_tab_group);
		
		addTab(TabMyActivity.class,R.string.main_tab_my , R.drawable.selector_tab_my);
		
		mMessageUnreadView = addUnreadNumberView(getTabIndex(TabMessageActivity.class)+1);
		setUnreadMessageNumberView(mMessageUnreadView);
    }
	
	protected void removeContentView(View v){
		ViewGroup parent = (ViewGroup)v.getParent();
		parent.removeView(v);
	}

	@Override
	public void onTabChanged(String tabId) {
		if(getTabWidget().getVisibility() != View.VISIBLE){
			showTabWidget();
		}
	}
	
	@Override
	public void hideTabWidget() {
		if(getTabHost().getCurrentTab() == 0){
			getTabWidget().setVisibility(View.GONE);
			mTextViewUnread.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void showTabWidget() {
		getTabWidget().setVisibility(View.VISIBLE);
		super.updateUnreadMessageNumberView();
	}
	
	@Override
	protected void updateUnreadMessageNumberView() {
		if(getTabWidget().getVisibility() == View.VISIBLE){
			super.updateUnreadMessageNumberView();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.getEventCode() == TXEventCode.LOCAL_LoginPreActivityLaunched){
			finish();
		}
	}
	
	@Override
	public void onGetLocationFinished(AMapLocation location,boolean bSuccess) {
		if(bSuccess)
		{
			String lng = String.valueOf(location.getLongitude());
			String lat = String.valueOf(location.getLatitude());
			String city = location.getCity();

			AndroidEventManager.getInstance().pushEvent(TXEventCode.HTTP_PostLocation,lng,lat,city);
		}
	}
}
