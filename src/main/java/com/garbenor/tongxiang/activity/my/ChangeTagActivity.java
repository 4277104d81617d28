/*
 * Lets the user pick between one and three tags from a checkable list and saves their ids as a
 * comma-separated string. The list is a section adapter: a text header followed by the tag list.
 * Tags are loaded by a pull-to-refresh plugin bound to the user-tags event. On save, checked
 * positions are mapped back to tags. The count is checked, and the ids plus the tag objects go out
 * in one user-info update. Success closes the screen with a slide-out transition.
 */
package com.garbenor.tongxiang.activity.my;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListAdapter;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.adapter.TagListAdapter;
import com.garbenor.tongxiang.adapter.TagTextAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.utils.TXUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangeTagActivity extends PullToRefreshActivity{
	
	/**
	 * Recreated on each save click so ids from an earlier click do not carry over.
	 */
	private StringBuilder mSelectedTagIds;
	private ArrayList<Tag> mSelectedTags = new ArrayList<Tag>();
	
	/**
	 * Assigned in onCreateAdapter, not in a constructor.
	 */
	private TagListAdapter mTagListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TXUtils.addTextButtonWithImageInTitleRight(this, R.string.btn_save, R.drawable.nav_save);
		
		// Passes the tag adapter set in onCreateAdapter, so that method must already have run
		// here. The plugin loads tags with the user-tags event code.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mTagListAdapter).setLoadEventCode(TXEventCode.HTTP_GetUserTags));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.my_info_tag_title;
		ba.mActivityLayoutId = R.layout.activity_common_list;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mSelectedTags.clear();
		mSelectedTagIds = new StringBuilder();
		if(mTagListAdapter != null){
			SparseBooleanArray array = mTagListAdapter.getChecked();
			for(int i = 0;i < array.size();i++){
				int key = array.keyAt(i);
				mSelectedTags.add(mTagListAdapter.getAllItem().get(key));
				// Each id is followed by a comma; for ids 4 and 9 this builds "4,9,".
				mSelectedTagIds.append(mTagListAdapter.getAllItem().get(key).id + ",");
			}
		}
		if(mSelectedTags.isEmpty()){
			mToastManager.show(R.string.tag_toast_num_least);
		}else if(mSelectedTags.size() > 3){
			mToastManager.show(R.string.tag_toast_num_most);
		}else{
			String tagids = mSelectedTagIds.toString();
			// Drops the trailing comma, turning "4,9," into "4,9". This is reached only when at
			// least one tag was added, so the string is never empty here.
			tagids = tagids.substring(0, tagids.length()-1);
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("tag_ids", tagids);
			// The selected tag objects go along with the id string as an extra event parameter.
			pushEvent(TXEventCode.HTTP_UpdateUserInfo, paramsMap,mSelectedTags);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == TXEventCode.HTTP_UpdateUserInfo){
			if(event.isSuccess()){
				finish();
				TXUtils.slidingOut(this);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		// The header section shows the tip text above the tags.
		sectionAdapter.addSection(new TagTextAdapter(this, getString(R.string.my_info_tag_tip)));
		sectionAdapter.addSection(mTagListAdapter = new TagListAdapter(this));
		return sectionAdapter;
	}
	
}
