/*
 * Shows a sequence of full-screen images from an array of drawable resources as ViewPager pages,
 * and makes the last page open LoginPreActivity and close the host activity when tapped. Each page
 * view is built once per position and kept in a SparseArray; it is added to the container only
 * then, and afterwards is only shown or hidden. Both setters must be called before the pager asks
 * for the count or a page.
 */
package com.garbenor.tongxiang.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenravio.cichu.R;
import com.garbenor.tongxiang.activity.account.LoginPreActivity;
import com.garbenor.utils.SystemUtils;

public class StartPagerAdapter extends PagerAdapter implements View.OnClickListener{
	
	private Activity mContextActivity;
	private int[] mImageResources;
	/**
	 * Cache of page views keyed by position, so revisiting a page reuses its view.
	 */
	private SparseArray<View> mMapPosToView = new SparseArray<View>();
	
	public void setContextActivity(Activity context){
		mContextActivity = context;
	}
	
	public void setImageResources(int[] imageResources){
		mImageResources = imageResources;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Hides instead of removing, so the view stays in the container for instantiateItem to
		// show again.
		mMapPosToView.get(position).setVisibility(View.GONE);
	}

	@Override
	public int getCount() {
		return mImageResources.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mMapPosToView.get(position);
		if(v == null){
			v = getView(position);
			mMapPosToView.put(position, v);
			if(v.getParent() == null){
				container.addView(v);
			}
		}
		// Only the last page is clickable; the others have their listener cleared on each call.
		if(position == mImageResources.length - 1){
			v.setOnClickListener(this);
		}else{
			v.setOnClickListener(null);
		}
		v.setVisibility(View.VISIBLE);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	protected View getView(int nPos){
		ImageView iv = (ImageView)LayoutInflater.from(mContextActivity).inflate(R.layout.imageview_start, null);
		iv.setImageResource(mImageResources[nPos]);
		return iv;
	}

	@Override
	public void onClick(View v) {
		SystemUtils.launchActivity(mContextActivity, LoginPreActivity.class);
		mContextActivity.finish();
	}

}
