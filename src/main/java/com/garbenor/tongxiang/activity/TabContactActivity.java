/*
 * Hosts two embedded tab activities, a contact list and a call tab, each started with the host's
 * intent extras. Switching to the call tab hides the parent BaseTabActivity's tab bar, and
 * switching away shows it again. Clicks on the call tab are intercepted so it cannot be opened
 * during a random call.
 */
package com.garbenor.tongxiang.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.extention.webrtc.WebRtcPlugin;

import java.lang.reflect.Method;

public class TabContactActivity extends TabActivity implements TabHost.OnTabChangeListener,View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabcontact);
		addTab(TabContactListActivity.class, R.string.contact_title_list, R.drawable.selector_tab_contact_list);
		addTab(TabContactCallActivity.class, R.string.contact_title_call, R.drawable.selector_tab_contact_call);
		getTabHost().setOnTabChangedListener(this);
		// Index 1 is the call tab, added second; its own click listener replaces the default tab
		// switch so onClick can block it.
		getTabWidget().getChildTabViewAt(1).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity =  getCurrentActivity();
		if(activity != null){
			try {
				// Forwards results to the current tab activity by reflection; getDeclaredMethod
				// only finds a method that the child's own class declares, and failures are
				// printed and ignored.
				Method m = activity.getClass().getDeclaredMethod("onActivityResult", 
						int.class,int.class,Intent.class);
				m.invoke(activity, requestCode,resultCode,data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void addTab(Class<?> cls,int nStringID,int nImageID){
		final TabHost tabhost = getTabHost();
		// The class name becomes the tab tag, which onTabChanged and onClick compare against.
		final TabHost.TabSpec tab = tabhost.newTabSpec(cls.getName());
		
		TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_tab_top, null);
		tv.setText(nStringID);
		tv.setBackgroundResource(nImageID);
		
		Intent i = new Intent(this, cls);
		Intent intent = getIntent();
		Bundle extras = null;
		if(intent != null){
			extras = intent.getExtras();
		}
		if(extras != null){
			i.putExtras(extras);
		}
		tab.setIndicator(tv).setContent(i);
		
		tabhost.addTab(tab);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		if(tabId.equals(TabContactCallActivity.class.getName())){
			((BaseTabActivity)getParent()).hideTabWidget();
		}else{
			((BaseTabActivity)getParent()).showTabWidget();
		}
	}

	@Override
	public void onClick(View v) {
		// During a random call, a dialog is shown through the list tab activity instead of
		// switching tabs.
		if(WebRtcPlugin.isCalling() && WebRtcPlugin.getInterface().isRandomCall()){
			((BaseActivity)getLocalActivityManager().getActivity(TabContactListActivity.class.getName()))
				.showYesNoDialog(
						R.string.ok, 0, R.string.call_cannot_enter_random_dialog_msg, 
						null);
		}else{
			getTabHost().setCurrentTabByTag(TabContactCallActivity.class.getName());
		}
	}
}
