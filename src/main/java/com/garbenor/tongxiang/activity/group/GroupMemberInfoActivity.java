/*
 * Lists a group's members in two sections: the user from return index 0 of HTTP_GetGroupMembers,
 * then the rest of the list. A pull to refresh loads the data. When the relation passed in is "1",
 * a title button is shown that toggles an edit mode. In that mode both adapters show delete
 * controls and the member adapter's selection is cleared. Tapping a user row opens that user's
 * profile.
 */
package com.garbenor.tongxiang.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.tongxiang.activity.UserInfoActivity;
import com.garbenor.tongxiang.adapter.UserItemListManageAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberInfoActivity extends PullToRefreshActivity {

	/**
	 * mUserItemAdapter holds the single user at the top, and mUserItemListAdapter holds the
	 * remaining members.
	 */
	protected UserItemListManageAdapter mUserItemAdapter, mUserItemListAdapter;

	/**
	 * mRelation arrives in the "name" extra; GroupManageActivity passes the group relation there.
	 */
	protected String mGroupId, mRelation;
	protected boolean mIsEdit;
	protected View mViewTitleRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. onCreateAdapter passes mGroupId to both member adapters.
		mGroupId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("name")) {
			mRelation = getIntent().getStringExtra("name");
		}
		if (!TextUtils.isEmpty(mRelation) && mRelation.equals("1")) {
			TXUtils.addTextButtonWithImageInTitleRight(this, R.string.more, R.drawable.top_btn_more);
		}
		addAndManageEventListener(TXEventCode.HTTP_Group_KickOut);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.group_member_title;
		ba.mActivityLayoutId = R.layout.activity_common_list;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mIsEdit = !mIsEdit;
		mViewTitleRight.setVisibility(View.INVISIBLE);
		if (mIsEdit) {
			mViewTitleRight = addTextButtonInTitleRight(R.string.btn_complete);
			// Entering edit mode starts with no members selected.
			mUserItemListAdapter.clearSelectedIds();
		} else {
			mViewTitleRight = TXUtils.addTextButtonWithImageInTitleRight(this, R.string.more, R.drawable.top_btn_more);
			ArrayList<String> ids = mUserItemListAdapter.getSelectedIds();
			ids.isEmpty();
		}
		// Each adapter flips its own delete flag, so both flip together on every toggle.
		mUserItemAdapter.setShowDelete(!mUserItemAdapter.isShowDelete());
		mUserItemListAdapter.setShowDelete(!mUserItemListAdapter.isShowDelete());
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Sections in order: creator header, one-user adapter, members header, member list
		// adapter.
		SectionAdapter sectionAdapter = new SectionAdapter();
		sectionAdapter.addSection(new TextHeaderAdapter(getString(R.string.group_creator)));
		sectionAdapter.addSection(mUserItemAdapter = new UserItemListManageAdapter(this, false, mGroupId));
		sectionAdapter.addSection(new TextHeaderAdapter(getString(R.string.group_member)));
		sectionAdapter.addSection(mUserItemListAdapter = new UserItemListManageAdapter(this, true, mGroupId));
		return sectionAdapter;
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
	}

	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(TXEventCode.HTTP_GetGroupMembers, mGroupId);
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetGroupMembers) {
			// The user at index 0 is wrapped in a one-item list, and the returned list replaces
			// the member section. Selections are cleared because the old ids may no longer be in
			// the list.
			User user = (User) event.getReturnParamAtIndex(0);
			List<User> owner = new ArrayList<User>();
			owner.add(user);
			mUserItemAdapter.replaceAll(owner);
			mUserItemListAdapter.replaceAll(event.findReturnParam(List.class));
			mUserItemListAdapter.clearSelectedIds();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Header rows return null from getItem, so only user rows open a profile.
		if (item instanceof User) {
			SystemUtils.launchIDActivity(this, UserInfoActivity.class, ((User) item).getId());
		}
	}

	@Override
	public View addTextButtonInTitleRight(int textId) {
		// Records the added view so that the next toggle in onTitleRightButtonClicked can hide it.
		mViewTitleRight = super.addTextButtonInTitleRight(textId);
		return mViewTitleRight;
	}

	/**
	 * A one-row section header. The view is inflated once, and getView sets the stored text on it
	 * each time.
	 */
	private class TextHeaderAdapter extends BaseAdapter {

		private View mConvertView;
		private String mTextString;

		public TextHeaderAdapter(String text) {
			mTextString = text;
			mConvertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.textview_list_header, null,
					false);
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
			TextView tv = (TextView) mConvertView.findViewById(R.id.tv_string);
			tv.setText(mTextString);
			return mConvertView;
		}

	}

}
