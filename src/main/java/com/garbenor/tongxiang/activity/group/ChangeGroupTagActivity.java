/*
 * Lets the user choose tags for the group named by the "id" intent extra and send them to the
 * server. Pulling down requests the group tags, and the result replaces the rows of the tag
 * section, which sits under a tip section in one sectioned list. The title save button joins the
 * checked tags' ids with commas and pushes a change-info event. A successful change-info result
 * closes the screen with a slide-out.
 */
package com.garbenor.tongxiang.activity.group;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListAdapter;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.tongxiang.TXScreen;
import com.garbenor.tongxiang.adapter.GroupTagListAdapter;
import com.garbenor.tongxiang.adapter.TagTextAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.utils.TXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangeGroupTagActivity extends PullToRefreshActivity {
	
	private GroupTagListAdapter mTagListAdapter;
	private ArrayList<Tag> mSelectedTags=new ArrayList<Tag>();
	/**
	 * Rebuilt on each save, with every id followed by a comma, e.g. "3,7,".
	 */
	private StringBuilder mSelectedTagIds;
	private String mGroupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupId = getIntent().getStringExtra("id");
		addTextButtonWithImageInTitleRight(R.string.btn_save, R.drawable.nav_save);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.group_info_tag;
		ba.mActivityLayoutId = R.layout.activity_common_list;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		// Cleared first so repeated saves do not carry over an earlier selection.
		mSelectedTags.clear();
		mSelectedTagIds = new StringBuilder();
		if(mTagListAdapter != null){
			SparseBooleanArray array = mTagListAdapter.getChecked();
			for(int i = 0;i<array.size();i++){
				// Keys of the checked array are positions into getAllItem, which supplies both the
				// Tag and its id.
				int position = array.keyAt(i);
				mSelectedTags.add(mTagListAdapter.getAllItem().get(position));
				mSelectedTagIds.append(mTagListAdapter.getAllItem().get(position).id+",");
			}
		}
		if(mSelectedTags.isEmpty()){
			mToastManager.show(R.string.group_create_toast_tag);
		}else{
			String ids = mSelectedTagIds.toString();
			// Reached only when at least one id was appended, so the trailing comma can be
			// dropped: "3,7," becomes "3,7".
			ids=ids.substring(0, ids.length()-1);
			HashMap<String,String> updateInfo=new HashMap<String, String>();
			updateInfo.put("group_id", mGroupId);
			updateInfo.put("tag_ids", ids);
			pushEvent(TXEventCode.HTTP_Group_ChangeInfo, updateInfo);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==TXEventCode.HTTP_Group_ChangeInfo&&event.isSuccess()){
			// Only a successful change-info event closes the screen; a failed one leaves it open
			// for another save.
			finish();
			TXUtils.slidingOut(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		adapter.addSection(new TagTextAdapter(this, getString(R.string.group_create_tag_tip)));
		// The field keeps a handle on the tag section for save and refresh; save checks it for
		// null.
		adapter.addSection(mTagListAdapter = new GroupTagListAdapter(this));
		return adapter;
	}

	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(TXEventCode.HTTP_GetGroupTags);
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.getEventCode()==TXEventCode.HTTP_GetGroupTags&&event.isSuccess()){
			// Each successful refresh replaces the whole tag list with the returned List.
			mTagListAdapter.replaceAll(event.findReturnParam(List.class));
		}
	}
	
	protected View addTextButtonWithImageInTitleRight(int textId,int imageId) {
		View v = ((TXScreen)mBaseScreen).addTextButtonWithImageInTitleRight(textId, imageId);
		// Routes clicks on the new title button into the save handling.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightButtonClicked(v);
			}
		});
		return v;
	}

}
