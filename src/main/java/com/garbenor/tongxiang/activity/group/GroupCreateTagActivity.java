/*
 * Lets the user choose tags for a new group, whose name arrives in the launching intent's extras
 * under "name", and then submits the group creation. The tag list is requested on creation and on
 * pull-down, and shown below a tip text in a sectioned list. Tapping the title's right button
 * reads the checked rows and sends their ids. A successful create opens the group settings screen
 * with the new id and name, posts a local group-created event and closes this screen.
 */
package com.garbenor.tongxiang.activity.group;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListAdapter;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.tongxiang.TXScreen;
import com.garbenor.tongxiang.adapter.GroupTagListAdapter;
import com.garbenor.tongxiang.adapter.TagTextAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupCreateTagActivity extends PullToRefreshActivity {

	private String mGroupName;

	private GroupTagListAdapter mTagListAdapter;

	private ArrayList<Tag> mSelectedTags = new ArrayList<Tag>();
	/**
	 * Rebuilt on every submit as the selected tag ids, each followed by a comma.
	 */
	private StringBuilder mSelectedTagIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		mGroupName = b.getString("name");
		addTextButtonWithImageInTitleRight(R.string.btn_next, R.drawable.nav_arrow_right);
		pushEvent(TXEventCode.HTTP_GetGroupTags);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.group_info_tag;
		baseAttribute.mActivityLayoutId = R.layout.activity_common_list;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Both collections are reset so repeated taps never carry over tags from an earlier
		// attempt.
		mSelectedTags.clear();
		mSelectedTagIds = new StringBuilder();
		// The adapter is only assigned in onCreateAdapter, so it may still be null here.
		if (mTagListAdapter != null) {
			SparseBooleanArray array = mTagListAdapter.getChecked();
			for (int i = 0; i < array.size(); i++) {
				// Each key of the checked array is used as a position in the adapter's full item
				// list.
				int position = array.keyAt(i);
				mSelectedTags.add(mTagListAdapter.getAllItem().get(position));
				mSelectedTagIds.append(mTagListAdapter.getAllItem().get(position).id + ",");
			}
		}
		if (mSelectedTags.isEmpty()) {
			mToastManager.show(R.string.group_create_toast_tag);
		} else {
			String ids = mSelectedTagIds.toString();
			// Drops the trailing comma, e.g. "3,7," becomes "3,7"; this branch only runs when at
			// least one id was appended, so the string is never empty.
			ids = ids.substring(0, ids.length() - 1);
			pushEvent(TXEventCode.HTTP_Group_Create, mGroupName, ids);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_Group_Create) {
			if (event.isSuccess()) {
				// The first return parameter is read as the new group's id.
				String group_id = (String) event.getReturnParamAtIndex(0);
				GroupHttpInfo groupHttpInfo = new GroupHttpInfo();
				groupHttpInfo.setGroup_id(group_id);
				groupHttpInfo.setName(mGroupName);
				Bundle b = new Bundle();
				b.putSerializable("group", groupHttpInfo);
				SystemUtils.launchActivity(GroupCreateTagActivity.this, GroupCreateSettingActivity.class, b);
				TXUtils.slidingIn(GroupCreateTagActivity.this);
				pushEventNoProgress(TXEventCode.LOCAL_GroupCreated);
				// Closing here means backing out of the settings screen does not return to tag
				// selection.
				finish();
			} else {
				mToastManager.show(event.getFailMessage());
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(GroupCreateTagActivity.this);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter xEndlessAdapter) {

	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		sectionAdapter.addSection(new TagTextAdapter(this, getString(R.string.group_create_tag_tip)));// 添加文字展示
		// The assignment keeps the reference that submit and refresh handling both rely on.
		sectionAdapter.addSection(mTagListAdapter = new GroupTagListAdapter(this));// 添加标签列表
		return sectionAdapter;
	}

	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(TXEventCode.HTTP_GetGroupTags);
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetGroupTags) {// 标签列表
			if (event.isSuccess()) {
				// A failed refresh leaves the current list and its checked rows untouched.
				mTagListAdapter.replaceAll(event.findReturnParam(List.class));
			}
		}
	}

	protected View addTextButtonWithImageInTitleRight(int strId, int iconId) {
		View v = ((TXScreen) mBaseScreen).addTextButtonWithImageInTitleRight(strId, iconId);
		// Routes the custom title button's clicks to the same handler the base class uses.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleRightButtonClicked(v);
			}
		});
		return v;
	}
}
