/*
 * A photo viewer that pages through a list of image URLs and opens on the chosen one. launch puts
 * the current URL and the full list in the intent, onCreate reads them back, and a pager adapter
 * inflates one image page per URL and loads it through XApplication.setBitmap. A tap on any page
 * closes the activity.
 */
package com.garbenor.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.ui.IMGlobalSetting;

import java.util.ArrayList;
import java.util.List;

public class LookPhotosActivity extends XBaseActivity implements View.OnClickListener{
	
	public static void launch(Activity activity,String url,List<String> urls){
		ArrayList<String> all = new ArrayList<String>();
		// With no list, the viewer shows the given url as a list of one page.
		if(urls == null){
			all.add(url);
		}else{
			all.addAll(urls);
		}
		activity.startActivity(new Intent(activity, LookPhotosActivity.class)
				.putExtra("url", url).putStringArrayListExtra("urls", all));
	}
	
	private List<String> mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrls = getIntent().getStringArrayListExtra("urls");
		ViewPager vp = (ViewPager)findViewById(R.id.vp);
		vp.setAdapter(new PhotoPagerAdapter());
		// indexOf gives -1 when the url is not in the list, which is clamped to the first page.
		vp.setCurrentItem(Math.max(0, mUrls.indexOf(getIntent().getStringExtra("url"))));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Whether a title bar is shown comes from a global setting, not from the caller.
		ba.mHasTitle = IMGlobalSetting.viewPictureActivityShowTitle;
		ba.mAddBackButton = true;
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
	
	private class PhotoPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_imlookphoto_item, container, false);
			ImageView iv = (ImageView)v.findViewById(R.id.iv);
			XApplication.setBitmap(iv, mUrls.get(position), 0);
			v.setOnClickListener(LookPhotosActivity.this);
			container.addView(v);
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are never reused: each is removed here and inflated again when it comes back
			// into range.
			container.removeView((View)object);
		}
	}
}
