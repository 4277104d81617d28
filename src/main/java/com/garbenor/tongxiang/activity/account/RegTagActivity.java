/*
 * Final sign-up step: the user picks one to three tags and submits the RegInfo received under
 * "reg" through HTTP_Register. Tags come from HTTP_GetUserTags on pull-down refresh and fill the
 * second section of the list, below a one-row header. A location request starts in onCreate, and
 * its result arrives asynchronously in onGetLocationFinished. Coordinates and city are copied into
 * RegInfo only if they arrive before the complete button is pressed. The
 * LoginAndRegisterFinishPlugin registered in onCreate is tied to the HTTP_Register event.
 */
package com.garbenor.tongxiang.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.amap.api.location.AMapLocation;
import com.zenravio.cichu.R;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.tongxiang.TXScreen;
import com.garbenor.tongxiang.XLocationManager;
import com.garbenor.tongxiang.adapter.RegTagListAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.RegInfo;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.utils.TXUtils;

import java.util.ArrayList;
import java.util.List;

public class RegTagActivity extends PullToRefreshActivity implements XLocationManager.OnGetLocationListener {

	private RegInfo mRegInfo;
	private ArrayList<Tag> mSelectedTags = new ArrayList<Tag>();
	
	private StringBuilder mSelectedTagIds;
	private RegTagListAdapter mTagListAdapter;
	private String mLng ;
	private String mLat ;
	private String mCityName ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the callback has not arrived or failed, mLng, mLat and mCityName stay null and
		// RegInfo keeps its own location values.
		XLocationManager.requestGetLocation(this);
		
		addTextButtonWithImageInTitleRight(R.string.complete, R.drawable.nav_done);
		
		mRegInfo = (RegInfo) getIntent().getExtras().getSerializable("reg");

		registerPlugin(new LoginAndRegisterFinishPlugin(TXEventCode.HTTP_Register, true));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mAddBackButton = true;
		attr.mTitleTextStringId = R.string.tag_title;
		attr.mActivityLayoutId = R.layout.activity_common_list;
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		 
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		sectionAdapter.addSection(new HeaderTextAdapter());
		// mTagListAdapter is assigned only here, so it can be null before the list is built;
		// onTitleRightButtonClicked checks for that.
		sectionAdapter.addSection(mTagListAdapter = new RegTagListAdapter(this));
		return sectionAdapter;
	}

	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(TXEventCode.HTTP_GetUserTags);
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetUserTags) {
			if (event.isSuccess()) {
				// On failure the current tags stay as they are.
				mTagListAdapter.replaceAll(event.findReturnParam(List.class));
			}
		}
	}

	protected View addTextButtonWithImageInTitleRight(int stringId,final int imageId) { 
		// Wires the title button built by TXScreen to onTitleRightButtonClicked.
		View v = ((TXScreen)mBaseScreen).addTextButtonWithImageInTitleRight(stringId, imageId);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleRightButtonClicked(v);
			}
		});
		return v;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		// Both collections are rebuilt on every press, so pressing the button again does not add
		// the same tags twice.
		mSelectedTags.clear();
		mSelectedTagIds = new StringBuilder();
		if (mTagListAdapter != null) {
			SparseBooleanArray array = mTagListAdapter.getChecked();
			
			for (int i=0; i < array.size(); i++){
				int position = array.keyAt(i);
				mSelectedTags.add(mTagListAdapter.getAllItem().get(position));
				mSelectedTagIds.append(mTagListAdapter.getAllItem().get(position).id + ",");
			}
		}
		
		if (mSelectedTags.isEmpty()) {
			mToastManager.show(R.string.tag_toast_num_least);
		} else if (mSelectedTags.size() > 3) {
			mToastManager.show(R.string.tag_toast_num_most);
		}else{
			String ids = mSelectedTagIds.toString();
			ids = ids.substring(0,ids.length()-1);
			mRegInfo.setTag_ids(ids);
			if (!TextUtils.isEmpty(mLng)){
				mRegInfo.setLng(mLng);
			}
			if (!TextUtils.isEmpty(mLat)){
				mRegInfo.setLat(mLat);
			}
			if  (!TextUtils.isEmpty(mCityName)){
				mRegInfo.setLocation(mCityName);
			}
			pushEvent(TXEventCode.HTTP_Register, mRegInfo);
			
		}	
	}
	
	/**
	 * Supplies one header row, inflated once in the constructor; getView returns that same view on
	 * every call and ignores convertView.
	 */
	private class HeaderTextAdapter extends BaseAdapter {
		
		private View mConvertView;
	
		public HeaderTextAdapter() {
			mConvertView = TXUtils.inflate(RegTagActivity.this,R.layout.adapter_regtag);
		}
	
		@Override
		public int getCount() {
			return 1;
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			return mConvertView;
		}
	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out transition runs after super.onBackPressed has finished the activity.
		TXUtils.slidingOut(this);
	}

	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		if (bSuccess){
			// Longitude and latitude are kept as strings because RegInfo's setters take strings.
			mLng = String.valueOf(location.getLongitude());
			mLat = String.valueOf(location.getLatitude());
			mCityName = location.getCity();
		}
		
	}
}
