/*
 * Shows the start layout and, after RemainTime milliseconds, sends the user on. Returning users go
 * to the main screen if the IM kernel can log in, or to the pre-login screen if not, and this
 * activity finishes. On the first start it instead shows a three-image pager and records that the
 * first start is over. The delayed task returns without doing anything if the activity is already
 * finishing.
 */
package com.garbenor.tongxiang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenravio.cichu.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.tongxiang.TXSharedPreferenceDefine;
import com.garbenor.tongxiang.activity.account.LoginPreActivity;
import com.garbenor.tongxiang.adapter.StartPagerAdapter;
import com.garbenor.utils.SystemUtils;

public class StartActivity extends Activity {
	
	/**
	 * Splash delay in milliseconds before the routing runs.
	 */
	public final static int RemainTime = 2000;
	
	private ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		mViewPager = (ViewPager)findViewById(R.id.pager_start);
		
		XApplication.getMainThreadHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if(isFinishing()){
					return;
				}
				if(!TXSharedPreferenceDefine.isFirstStart()){
					if(IMKernel.canLogin()){
						MainActivity.launch(StartActivity.this);
					}else{
						SystemUtils.launchActivity(StartActivity.this, LoginPreActivity.class);
					}
					// Finishing removes the splash from the back stack, so pressing back from the
					// next screen does not return here.
					finish();
				}else{
					StartPagerAdapter startPagerAdapter = new StartPagerAdapter();
					startPagerAdapter.setContextActivity(StartActivity.this);
					startPagerAdapter.setImageResources(new int[]{R.drawable.s001,R.drawable.s002,R.drawable.s003});
					mViewPager.setAdapter(startPagerAdapter);
					mViewPager.setVisibility(View.VISIBLE);
					// Cleared only after the pager is shown, so the next launch skips the pager
					// and routes straight on after the delay.
					TXSharedPreferenceDefine.setFirstStartOver();
				}
			}
		}, RemainTime);
	}
	
}
