/*
 * Shows another user's profile inside a pull-to-refresh list whose only row is the profile layout,
 * and offers chat, report and blacklist actions. The user comes from a cached copy when one
 * exists, or else from an HTTP_GetUserInfo event whose result fills the views through loadView.
 * Pulling down sends the same request again. The head picture and album thumbnails share one URL
 * list, so tapping any of them opens the photo viewer at that picture's position. Adding a user to
 * the blacklist leads to a follow-relation query and, for relations "1" or "2", to a follow
 * cancel.
 */
package com.garbenor.tongxiang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.IMKernel;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.tongxiang.TXVCardProvider;
import com.garbenor.tongxiang.activity.group.GroupInfoActivity;
import com.garbenor.tongxiang.adapter.XTagViewAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Avatar;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.ActionSheet;
import com.garbenor.tongxiang.view.AlbumView;
import com.garbenor.tongxiang.view.TagViewGroup;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserInfoActivity extends PullToRefreshActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

	@ViewInject(id = R.id.tv_distance)
	TextView mTextDistance;
	@ViewInject(id = R.id.tv_location)
	TextView mTextLocation;
	@ViewInject(id = R.id.tv_hometown)
	TextView mTextHometown;
	@ViewInject(id = R.id.img_headpic,click="onClick")
	AlbumView mImgHeadPic;
	@ViewInject(id = R.id.img_album_no1,click="onClick")
	AlbumView mAlbumNo1;
	@ViewInject(id = R.id.img_album_no2,click="onClick")
	AlbumView mAlbumNo2;
	@ViewInject(id = R.id.img_album_no3,click="onClick")
	AlbumView mAlbumNo3;
	@ViewInject(id = R.id.img_album_no4,click="onClick")
	AlbumView mAlbumNo4;
	@ViewInject(id = R.id.img_album_no5,click="onClick")
	AlbumView mAlbumNo5;
	@ViewInject(id = R.id.img_album_no6,click="onClick")
	AlbumView mAlbumNo6;
	@ViewInject(id = R.id.img_album_no7,click="onClick")
	AlbumView mAlbumNo7;
	@ViewInject(id = R.id.vg_tag)
	TagViewGroup mTagViewGroup;
	@ViewInject(id = R.id.tv_sign)
	TextView mTextSign;
	@ViewInject(id = R.id.tv_user_id)
	TextView mTextUserId;
	@ViewInject(id = R.id.tv_group_tip)
	TextView mTextGroupTip;
	@ViewInject(id = R.id.lv_group)
	ListView mListViewGroup;
	@ViewInject(id = R.id.iv_white)
	ImageView mImgWhite;
	@ViewInject(id = R.id.layout_bottom)
	LinearLayout mLayoutBottom;
	@ViewInject(click="onClick",id = R.id.layout_send_message)
	LinearLayout mLayoutSendMessage;
	@ViewInject(click="onClick",id = R.id.layout_report_black)
	LinearLayout mLayoutReportBlack;
	@ViewInject(id = R.id.layout_album_line2)
	LinearLayout mLayoutAlbumLine2;

	/**
	 * Slot 0 is the head picture and slots 1 to 7 are the album views, in the order filled by
	 * loadAlbumViews.
	 */
	private ArrayList<AlbumView> mAlbumViews = new ArrayList<AlbumView>();
	private User mUser;
	private String mUserId;
	/**
	 * Set only when the user has an avatar thumbnail; onClick reads it to tell a single head
	 * picture from a one-photo album.
	 */
	private boolean mHasHeadPic;
	/**
	 * The last sheet shown, kept so onOtherButtonClick can ignore callbacks from any other sheet.
	 */
	private ActionSheet mActionSheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set ahead of super.onCreate; the first load is instead driven below, from
		// the cached user or from an explicit request.
		setIsCreateRefresh(false);
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		// The profile is a single fixed row, so the endless adapter never loads more; this is why
		// onStartLoadMore is empty.
		mPullToRefreshPlugin.getEndlessAdapter().setUseLoadMore(false);

		// Runs after view injection so the list holds the injected album views and not nulls.
		loadAlbumViews();

		mUserId = getIntent().getStringExtra("id");
		mUser = TXVCardProvider.getTXInstance().loadUser(mUserId, true);

		// The listener is registered before the request is pushed, so the reply reaches
		// onEventRunEnd.
		addAndManageEventListener(TXEventCode.HTTP_GetUserInfo);
		if (mUser != null) {
			loadView(mUser);
		} else {
			pushEvent(TXEventCode.HTTP_GetUserInfo, mUserId);
		}
		
		setTheme(R.style.ActionSheetStyleIOS7);
		addAndManageEventListener(BlackListPlugin.IM_AddBlackList);
		
		registerPlugin(new ReportPlugin());
		registerPlugin(new AddBlackPlugin());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetUserInfo) {
			if (event.isSuccess()) {
				User u = (User) event.getReturnParamAtIndex(0);
				// Replies for another user id are ignored, so only the profile asked for is shown.
				if (mUserId.equals(u.getId())) {
					mUser = u;
					loadView(u);
				}
			}
		} else if (event.getEventCode() == BlackListPlugin.IM_AddBlackList) {
			String userId = (String)event.getParamAtIndex(0);
			// After a blacklist add, the follow relation with that user is fetched, and the
			// HTTP_GetFollowRelation branch below acts on the reply.
			pushEvent(TXEventCode.HTTP_GetFollowRelation, userId);
		} else if(event.getEventCode() == TXEventCode.HTTP_GetFollowRelation){
			if(event.isSuccess()){
				String userId = (String)event.getParamAtIndex(0);
				String relation = (String)event.getReturnParamAtIndex(0);
				// Only relations "1" and "2" lead to a follow cancel; any other value, or a failed
				// request, does nothing.
				if(relation.equals("1")||relation.equals("2")){
					pushEvent(TXEventCode.HTTP_FollowUserCancel, userId);
				}
			}
		}
	}

	protected void loadView(User user) {
		mTextViewTitle.setText(user.getName());
		// The bottom actions are hidden when the profile is the local user's own.
		if (user.getId().equals(IMKernel.getLocalUser())) {
			mLayoutBottom.setVisibility(View.GONE);
		}

		ArrayList<String> urls = new ArrayList<String>();
		
		if (user.getAvatar() != null
				&& !TextUtils.isEmpty(user.getAvatar().getThumb())) {
			XApplication.setBitmap(mImgHeadPic, user.getAvatar().getThumb(),
					R.drawable.avatar_user);

			urls.add(user.getAvatar().getOrigin());
			mImgHeadPic.setUrls(urls);
			mImgHeadPic.setIndex(0);
			mHasHeadPic = true;
		}
        
		// An album of more than seven photos has no slots to fill, so none of it is shown.
		if (user.getAlbum() != null && user.getAlbum().size() <= 7) {
			
			ArrayList<Avatar> album = (ArrayList<Avatar>) user.getAlbum();
			int num = album.size();
			// With four to seven photos the second album row is shown as well; up to three fit on
			// the first row.
			if(num > 3){
				mLayoutAlbumLine2.setVisibility(View.VISIBLE);
			}
			
			for(Avatar avatar : album){
				urls.add(avatar.getOrigin());
			}
			
			// Album photo i goes into slot i+1, since slot 0 is the head picture.
			for (int i = 0; i < num; i++) {
				mAlbumViews.get(i+1).setVisibility(View.VISIBLE);
				XApplication.setBitmap(mAlbumViews.get(i+1), album.get(i).getThumb(),
						R.drawable.avatar_user);
				mAlbumViews.get(i+1).setUrls(urls);
				// the album photos follow the head picture url, if there is one
				mAlbumViews.get(i+1).setIndex(urls.size() - num + i);
			}
		}

		if (!TextUtils.isEmpty(user.getDistance())) {
			mTextDistance.setText(user.getDistance());
		}
		// The sex icon is drawn at the left of the distance text; any other sex value leaves it
		// without an icon.
		if (user.getSex().equals(Sex.MALE)) {
			mTextDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_male, 0, 0, 0);
		}else if(user.getSex().equals(Sex.FEMALE)){
			mTextDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_female, 0, 0, 0);
		}
		if (!TextUtils.isEmpty(user.getLocation())) {
			mTextLocation.setText(user.getLocation());
		}
		mTextHometown.setText(user.getAreaLevel3());
		XTagViewAdapter adapter = new XTagViewAdapter(this);
		mTagViewGroup.setDividerWidth(SystemUtils.dipToPixel(this, 5));
		mTagViewGroup.setDividerHeight(SystemUtils.dipToPixel(this, 5));
		mTagViewGroup.setAdapter(adapter);
		adapter.replaceAll(user.getTags());
		
		if (!TextUtils.isEmpty(user.getSignature())) {
			mTextSign.setText(user.getSignature());
		}
		mTextUserId.setText(user.getId());
		// The group section and its views stay hidden unless the user has at least one group.
		if ((user.getGroups() != null && !user.getGroups().isEmpty())) {
			mTextGroupTip.setVisibility(View.VISIBLE);
			mListViewGroup.setVisibility(View.VISIBLE);
			mImgWhite.setVisibility(View.VISIBLE);
			List<Group> list = TXUtils.getMostThreeGroupsFromUser(user);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListViewGroup.getLayoutParams();
			// Each row is 76 dp tall, so the list height fits the row count: two groups give 152
			// dp. Other counts keep the height from the layout.
			if (list.size() == 1) {
				lp.height = SystemUtils.dipToPixel(this, 76);
			} else if (list.size() == 2) {
				lp.height = SystemUtils.dipToPixel(this, 152);
			} else if (list.size() == 3) {
				lp.height = SystemUtils.dipToPixel(this, 228);
			}
			mListViewGroup.setLayoutParams(lp);
			SimpleGroupAdapter groupAdapter = new SimpleGroupAdapter();
			mListViewGroup.setAdapter(groupAdapter);
			groupAdapter.replaceAll(list);
		}
	}

	private void loadAlbumViews() {
		// index 0 is the head picture, followed by the album slots
		mAlbumViews.add(mImgHeadPic);
		mAlbumViews.add(mAlbumNo1);
		mAlbumViews.add(mAlbumNo2);
		mAlbumViews.add(mAlbumNo3);
		mAlbumViews.add(mAlbumNo4);
		mAlbumViews.add(mAlbumNo5);
		mAlbumViews.add(mAlbumNo6);
		mAlbumViews.add(mAlbumNo7);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Group rows are tagged with their Group in SimpleGroupAdapter.getView, which is where the
		// cast below gets its value.
		case R.id.layout_group:
			Group group = (Group) v.getTag();
			// Relations "1" and "2" open a group chat; "3" opens the group's info page, and any
			// other relation does nothing.
			if (group.getRelation().equals("1") || group.getRelation().equals("2")) {
				ActivityType.launchChatActivity(this, 2, group.getId(), group.getName());
			} else if (group.getRelation().equals("3")) {
				SystemUtils.launchIDActivity(this, GroupInfoActivity.class, group.getId());
			}
			break;
		case R.id.layout_send_message:
			// The chat can open before the profile has loaded, in which case no name is passed.
			ActivityType.launchChatActivity(this, 1, mUserId, mUser == null ? null : mUser.getName());
			break;
		case R.id.layout_report_black:
			showActionSheet();
			break;
		default:
			if (v instanceof AlbumView) {
				AlbumView albumView = (AlbumView) v;
				// A lone head picture opens on its own with no list. A one-photo album with no
				// head picture takes the else branch and opens at index 0 with the full list.
				if (albumView.getUrls().size() == 1 && mHasHeadPic) {
					LookPhotosActivity.launch(this, albumView.getUrls().get(0), null);
				} else {
					LookPhotosActivity.launch(this, albumView.getUrls().get(albumView.getIndex()), albumView.getUrls());
				}
			}
			break;
		}
	}

	/**
	 * The only row of the pull-to-refresh list. Its view is inflated once and injected into the
	 * activity's fields, so the annotated views all come from this layout.
	 */
	private class UserInfoAdapter extends BaseAdapter {

		View mConvertView;

		public UserInfoAdapter() {
			mConvertView = SystemUtils.inflate(UserInfoActivity.this, R.layout.adapter_userinfo);
			FinalActivity.initInjectedView(UserInfoActivity.this, mConvertView);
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
			// The same inflated view is returned each time; the count of 1 keeps it to one row.
			return mConvertView;
		}
	}

	/**
	 * Builds the rows of the user's group list. Each row's layout is tagged with its group and
	 * sends clicks to the activity's onClick.
	 */
	private class SimpleGroupAdapter extends SetBaseAdapter<Group> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every child view is set again below so old values do not
			// carry over.
			if (convertView == null) {
				convertView = SystemUtils.inflate(UserInfoActivity.this, R.layout.adapter_group_item_simple);
			}
			LinearLayout layoutGroup = (LinearLayout) convertView.findViewById(R.id.layout_group);
			RoundAngleImageView imgGroupPic = (RoundAngleImageView) convertView.findViewById(R.id.img_group_pic);
			TextView tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			ImageView ivLine = (ImageView) convertView.findViewById(R.id.iv_line);
			Group group = mListObject.get(position);
			if (group.getAvatar() != null) {
				XApplication.setBitmap(imgGroupPic, group.getAvatar().getThumb(), R.drawable.avatar_user);
			}
			tvGroupName.setText(group.getName());
			// The divider is hidden under the last row only, and set visible on the others because
			// rows are reused.
			if (position == mListObject.size() - 1) {
				ivLine.setVisibility(View.INVISIBLE);
			} else {
				ivLine.setVisibility(View.VISIBLE);
			}
			layoutGroup.setOnClickListener(UserInfoActivity.this);
			layoutGroup.setTag(group);
			return convertView;
		}
	}
	
	public void showActionSheet() {
		// The second button's label depends on whether the user is already blacklisted, matching
		// the toggle in onOtherButtonClick.
		int blackStringResId;
		if(BlackListPlugin.getInterface().isInBlackList(mUserId)){
			blackStringResId = R.string.user_info_actionsheet_black_cancel;
		}else{
			blackStringResId = R.string.user_info_actionsheet_black;
		}
		mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.user_info_actionsheet_report), getString(blackStringResId))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (actionSheet == mActionSheet) {
			// Index 0 is the report button and index 1 is the blacklist toggle, in the order given
			// to setOtherButtonTitles.
			if (index == 0) {
				// The sheet is dismissed before the report starts, unless it is already closed.
				if(!mActionSheet.isDismissed()){
					mActionSheet.dismiss();
				}
				ReportPlugin.reportUser(this, mUserId);
			} else if(1 == index) {
				AddBlackPlugin.toggleBlack(this, mUserId);
			}
		}
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return new UserInfoAdapter();
	}

	@Override
	public void onPullDownToRefresh() {
		// Requests a fresh copy of the profile; the reply comes back through onEventRunEnd like
		// the first load.
		pushEventRefresh(TXEventCode.HTTP_GetUserInfo, mUserId);
	}
}
