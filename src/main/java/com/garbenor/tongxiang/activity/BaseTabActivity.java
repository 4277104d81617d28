package com.garbenor.tongxiang.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.UnreadNumberView;

import java.util.ArrayList;
import java.util.List;

public class BaseTabActivity extends TabActivity implements EventManager.OnEventListener{

	protected List<Class<?>> mTabClasses = new ArrayList<Class<?>>();
	protected TextView mTextViewUnread;
	
	protected void addTab(Class<?> cls,int textId,int iconResId){
    	addTab(cls, getString(textId), iconResId);
    }
    
    protected void addTab(Class<?> cls,String text,int iconResId){
    	TabHost tabHost = getTabHost();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(cls.getName());

        TextView tv = (TextView)LayoutInflater.from(this).inflate(R.layout.textview_tab, null);
        tv.setText(text);

        tv.setCompoundDrawablesWithIntrinsicBounds(0, iconResId,0, 0);

		Intent intent = new Intent(this, cls);
		Bundle b = null;
        Intent intentThis = getIntent();
        if(intentThis!=null){
            b = intentThis.getExtras();
        }
        
        if(b!=null){
        	intent.putExtras(b);
        }
        
        tabSpec.setIndicator(tv).setContent(intent);
        tabHost.addTab(tabSpec);
        mTabClasses.add(cls);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(EventCode.UnreadMessageCountChanged, this);
	}
    
    protected int getTabIndex(Class<?> clazz){
    	return mTabClasses.indexOf(clazz);
    }
    
    protected UnreadNumberView addUnreadNumberView(int tabIndex){
    	UnreadNumberView unreadView = new UnreadNumberView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int width = XApplication.getScreenWidth()/getTabCount();
		lp.leftMargin = width*tabIndex-width/2+SystemUtils.dipToPixel(this, 6);
		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		lp.bottomMargin = SystemUtils.dipToPixel(this, 35);
		unreadView.setBackgroundResource(R.drawable.gen_point);
		addContentView(unreadView,lp);
		return unreadView;
    }
    
    protected int getTabCount(){
    	return getTabWidget().getTabCount();
    }

	protected void setUnreadMessageNumberView(TextView tv) {
		mTextViewUnread = tv;
		mTextViewUnread.setVisibility(View.GONE);
		AndroidEventManager.getInstance().addEventListener(EventCode.UnreadMessageCountChanged, this);
		RecentChatManager.getInstance().asyncLoadDataNotify();
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.UnreadMessageCountChanged){
			updateUnreadMessageNumberView();
		}
	}
	
	public void hideTabWidget(){
		getTabWidget().setVisibility(View.GONE);
		updateUnreadMessageNumberView();
	}
	
	public void showTabWidget(){
		getTabWidget().setVisibility(View.VISIBLE);
		updateUnreadMessageNumberView();
	}
	
	protected void updateUnreadMessageNumberView(){
		if(getTabWidget().getVisibility() == View.VISIBLE){
			int count = RecentChatManager.getInstance().getUnreadMessageTotalCount();
			if(count > 0){
				mTextViewUnread.setVisibility(View.VISIBLE);
				if(count <= 99){
					mTextViewUnread.setText(String.valueOf(count));
				}else{
					mTextViewUnread.setText("99+");
				}
			}else{
				mTextViewUnread.setVisibility(View.GONE);
			}
		}else{
			mTextViewUnread.setVisibility(View.GONE);
		}
	}
}
