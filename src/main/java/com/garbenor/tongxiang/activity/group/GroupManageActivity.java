/*
 * Shows a group's profile page and lets the user edit, share, clear, leave or dissolve it. Opening
 * the page sends HTTP_GetGroupInfo, and each success then fetches the member list. Every result
 * comes back through onEventRunEnd or onRefreshEventEnd, which stores it in mGroup and redraws
 * through loadView. Clicks are ignored until mGroup is set, except clear and quit, which only need
 * mGroupId. A new avatar goes through the picker, an HTTP_PostFile upload and then an
 * HTTP_Group_ChangeInfo request. The whole page is one row of a pull-to-refresh list supplied by
 * GroupManageAdapter.
 */
package com.garbenor.tongxiang.activity.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.model.IDAndAvatarThumb;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.ActionSheet;
import com.garbenor.tongxiang.view.CircleImageView;
import com.garbenor.tongxiang.view.dialog.TXShareDialog;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageActivity extends PullToRefreshActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
	/**
	 * mGroupId comes from the "id" intent extra. mXPicUrl holds the full-size avatar URL that is
	 * opened when the picture is tapped.
	 */
	private String mGroupId, mXPicUrl;
	@ViewInject(id = R.id.img_group_tag_icon)
	ImageView mImgGroupTagIcon;
	@ViewInject(id = R.id.tv_group_tag_name)
	TextView mTextGroupTagName;
	@ViewInject(id = R.id.layout_group_tag)
	LinearLayout mLayoutGroupTag;
	@ViewInject(id = R.id.layout_group_tag_p, click = "onClick")
	RelativeLayout mParentLayoutGroupTag;
	@ViewInject(id = R.id.img_group_pic, click = "onClick")
	RoundAngleImageView mImgGroupPic;
	@ViewInject(id = R.id.tv_group_name)
	TextView mTextGroupName;
	@ViewInject(id = R.id.tv_group_id)
	TextView mTextGroupId;
	@ViewInject(id = R.id.layout_group_pic, click = "onClick")
	RelativeLayout mLayoutGroupPic;
	@ViewInject(id = R.id.layout_group_name, click = "onClick")
	RelativeLayout mLayoutGroupName;
	@ViewInject(id = R.id.layout_group_member, click = "onClick")
	RelativeLayout mLayoutGroupMember;
	@ViewInject(id = R.id.layout_group_sign, click = "onClick")
	RelativeLayout mLayoutGroupSign;
	@ViewInject(id = R.id.tv_group_sign)
	TextView mTextGroupSign;
	@ViewInject(id = R.id.tv_group_member_num)
	TextView mTextGroupMemberNum;
	@ViewInject(id = R.id.img_member_no5, click = "onClick")
	CircleImageView mImgMemberNo5;
	@ViewInject(id = R.id.img_member_no4, click = "onClick")
	CircleImageView mImgMemberNo4;
	@ViewInject(id = R.id.img_member_no3, click = "onClick")
	CircleImageView mImgMemberNo3;
	@ViewInject(id = R.id.img_member_no2, click = "onClick")
	CircleImageView mImgMemberNo2;
	@ViewInject(id = R.id.img_member_no1, click = "onClick")
	CircleImageView mImgMemberNo1;
	@ViewInject(id = R.id.tv_group_manage, click = "onClick")
	TextView mTextGroupManage;
	@ViewInject(id = R.id.tv_group_share, click = "onClick")
	TextView mTextGroupShare;
	@ViewInject(id = R.id.tv_group_clear, click = "onClick")
	TextView mTextGroupClear;
	@ViewInject(id = R.id.tv_group_quit, click = "onClick")
	TextView mTextGroupQuit;
	/**
	 * True once the group has an avatar, either from the server or from an upload. It decides
	 * whether tapping the picture views it or offers to pick a new one.
	 */
	private boolean mHasHeadPic;
	/**
	 * Both sheets are kept so that onOtherButtonClick can tell, by reference, which sheet sent a
	 * button press.
	 */
	private ActionSheet mActionSheetPic, mActionSheetQuit;

	private TXShareDialog mDialog;
	/**
	 * Holds the five member slots in order; loadCircleImageViews fills it.
	 */
	private ArrayList<CircleImageView> mCircleImageViews = new ArrayList<CircleImageView>();
	/**
	 * Index of the slot showing the add button, or -1 when there is none; loadMembersList uses it
	 * to find where to attach the member id list.
	 */
	private int mSize = -1;
	private Group mGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate runs.
		mIsChoosePhotoCrop = true;
		setIsCreateRefresh(false);
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields. This has to happen before loadCircleImageViews, which
		// copies those fields into mCircleImageViews.
		FinalActivity.initInjectedView(this);
		mGroupId = getIntent().getStringExtra("id");
		setTheme(R.style.ActionSheetStyleIOS7);
		loadCircleImageViews();
		// These four listeners let the results of these events reach onEventRunEnd. A success
		// reloads the group info, or closes the page for Move.
		addAndManageEventListener(TXEventCode.HTTP_Group_ChangeInfo);
		addAndManageEventListener(TXEventCode.HTTP_Group_KickOut);
		addAndManageEventListener(TXEventCode.HTTP_Group_Gag);
		addAndManageEventListener(TXEventCode.HTTP_Group_Move);
		pushEvent(TXEventCode.HTTP_GetGroupInfo, mGroupId);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.group_info_title;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetGroupInfo) {
			if (event.isSuccess()) {
				mGroup = (Group) event.getReturnParamAtIndex(0);
				loadView(mGroup);
				// Members are fetched only after the group info arrives, without a progress
				// indicator, so the add button can be tagged with their ids.
				pushEventNoProgress(TXEventCode.HTTP_GetGroupMembers, mGroupId);
			} else {
				mToastManager.show(event.getFailMessage());
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_GetGroupMembers) {
			if (event.isSuccess()) {
				// The user at return index 0 is put at the front of the member list. The id list
				// stored on the add button then includes that user too.
				User user = (User) event.getReturnParamAtIndex(0);
				List<User> list = event.findReturnParam(List.class);
				list.add(0, user);
				loadMembersList(list);
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_PostFile) {
			if (event.isSuccess()) {
				// Index 0 is the uploaded original URL and index 1 its thumbnail. The thumbnail is
				// shown at once, before the server confirms the change.
				String url = (String) event.getReturnParamAtIndex(0);
				String thumburl = (String) event.getReturnParamAtIndex(1);
				XApplication.setBitmap(mImgGroupPic, thumburl, R.drawable.avatar_user);
				mHasHeadPic = true;
				mXPicUrl = url;

				// The avatar is sent as a JSON string holding "origin" and "thumb". mGroup is
				// non-null here because the picker can only be reached through onClick, which
				// waits for it.
				JSONObject jo = new JSONObject();
				try {
					jo.put("origin", url);
					jo.put("thumb", thumburl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HashMap<String, String> updateInfo = new HashMap<String, String>();
				updateInfo.put("group_id", mGroup.getId());
				updateInfo.put("avatar", jo.toString());

				pushEvent(TXEventCode.HTTP_Group_ChangeInfo, updateInfo);
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_Group_ChangeInfo
				|| event.getEventCode() == TXEventCode.HTTP_Group_KickOut
				|| event.getEventCode() == TXEventCode.HTTP_Group_Gag) {
			if (event.isSuccess()) {
				pushEvent(TXEventCode.HTTP_GetGroupInfo, mGroupId);
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_Group_Move) {
			if (event.isSuccess()) {
				finish();
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_Group_Dissolve) {
			if (event.isSuccess())
				finish();
			else
				mToastManager.show(event.getFailMessage());
		}
	}

	private void loadView(Group group) {
		// Without an avatar, the previous picture and mHasHeadPic stay as they were.
		if (group.getAvatar() != null) {
			XApplication.setBitmap(mImgGroupPic, group.getAvatar().getThumb(), R.drawable.avatar_user);
			mHasHeadPic = true;
			mXPicUrl = group.getAvatar().getOrigin();
		}
		mTextGroupName.setText(group.getName());
		mTextGroupId.setText(group.getId());
		if (group.getTag() != null) {
			// mutate() gives this background its own drawable state, so recoloring it does not
			// change other views that share the same resource.
			GradientDrawable gradientDrawable = (GradientDrawable) mLayoutGroupTag.getBackground().mutate();
			if (!TextUtils.isEmpty(group.getTag().color)) {
				gradientDrawable.setColor(Color.parseColor(group.getTag().color));
			}
			XApplication.setBitmap(mImgGroupTagIcon, group.getTag().icon, R.drawable.icon_lol);
			mTextGroupTagName.setText(group.getTag().name);
		}
		if (!TextUtils.isEmpty(group.getSignature())) {
			mTextGroupSign.setText(group.getSignature());
		}
		mTextGroupMemberNum.setText(getString(R.string.group_info_member_number, group.getMembers()));
		// Colors red the first getMembers().length() characters of the formatted text. For a count
		// of "12" that is characters 0 and 1.
		SpannableStringBuilder builder = new SpannableStringBuilder(mTextGroupMemberNum.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, 0, group.getMembers().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextGroupMemberNum.setText(builder);
		if (group.getMember_list() != null) {
			loadMembers(group.getMember_list(), group);
		}
	}

	/**
	 * Fills at most four slots with avatars. The slot right after the last avatar becomes the add
	 * button when the relation is "1" or "2".
	 */
	private void loadMembers(List<IDAndAvatarThumb> list, Group group) {
		int size = list.size();
		// The cap of four keeps index size within the five slots, even when the add button uses
		// the slot after the last avatar.
		if (size > 4) {
			size = 4;
		}
		// Every slot is hidden first, so avatars from an earlier, longer load do not stay on
		// screen.
		for (CircleImageView c : mCircleImageViews) {
			c.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < size; i++) {
			mCircleImageViews.get(i).setVisibility(View.VISIBLE);
			// Clears the add flag on slots that a previous load may have turned into the add
			// button.
			mCircleImageViews.get(i).setAdd(false);
			XApplication.setBitmap(mCircleImageViews.get(i), list.get(i).avatar_thumb, R.drawable.avatar_user);
		}

		if (group.getRelation().equals("1") || group.getRelation().equals("2")) { // 1是群主
			// For example, with 2 members, slots 0 and 1 show avatars, slot 2 is the add button,
			// and slots 3 and 4 stay hidden.
			mCircleImageViews.get(size).setVisibility(View.VISIBLE);
			mCircleImageViews.get(size).setAdd(true);
			mCircleImageViews.get(size).setImageResource(R.drawable.group_add);
			mSize = size;

		}
	}

	private void loadMembersList(List<User> list) {
		// The member id list is stored as the add slot's tag. The invite branch of onClick reads
		// it back from there.
		if (mSize != -1) {
			mCircleImageViews.get(mSize).setTag(TXUtils.getUserIdListByUser(list));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 群资料到之前，只有清空记录和解散/转让（用群id）用不到它
		if (mGroup == null && id != R.id.tv_group_clear && id != R.id.tv_group_quit) {
			return;
		}
		if (id == R.id.layout_group_pic) {
			showActionSheetPic();
		} else if (id == R.id.img_group_pic) {
			// An existing avatar opens full-size; an empty one goes straight to the photo choice.
			if (mHasHeadPic) {
				LookPhotosActivity.launch(this, mXPicUrl, null);
			} else {
				showActionSheetPic();
			}
		} else if (id == R.id.layout_group_name) {
			SystemUtils.launchIDAndNameActivity(this, ChangeGroupNameActivity.class, mGroup.getId(), mGroup.getName());
			TXUtils.slidingIn(this);
		} else if (id == R.id.layout_group_member) {
			// The relation travels in the "name" argument, and GroupMemberInfoActivity reads it as
			// its relation.
			SystemUtils.launchIDAndNameActivity(this, GroupMemberInfoActivity.class, mGroup.getId(),
					mGroup.getRelation());
		} else if (id == R.id.layout_group_sign) {
			SystemUtils.launchIDAndNameActivity(this, ChangeGroupSignActivity.class, mGroup.getId(),
					mGroup.getSignature());
			TXUtils.slidingIn(this);
		} else if (id == R.id.layout_group_tag_p) {
			SystemUtils.launchIDActivity(this, ChangeGroupTagActivity.class, mGroup.getId());
			TXUtils.slidingIn(this);
		} else if (id == R.id.tv_group_share) {
			showShareDialog();
		} else if (id == R.id.tv_group_manage) {
			SystemUtils.launchIDAndNameActivity(this, GroupGagActivity.class, mGroup.getId(), mGroup.getStatus());
			TXUtils.slidingIn(this);
		} else if (id == R.id.tv_group_clear) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Deletes the stored messages keyed by mGroupId, after the user confirms.
						AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteMessage, mGroupId);
						mToastManager.show(R.string.clear_success);
					}

				}
			};
			showYesNoDialog(android.R.string.ok, R.string.chat_setting_clear_record_sure, listener);
		} else if (id == R.id.tv_group_quit) {
			showActionSheetQuit();
		} else if (v instanceof CircleImageView) {
			CircleImageView civ = (CircleImageView) v;
			// 成员列表到之前加号上还没有成员id
			if (civ.isAdd() && mGroup != null && civ.getTag() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<String> ids = (ArrayList<String>) civ.getTag();
				// Invites left before the cap of 100. For example, 30 current ids leave 70.
				int num = 100 - ids.size();
				GroupHttpInfo groupHttpInfo = new GroupHttpInfo();
				groupHttpInfo.setGroup_id(mGroup.getId());
				groupHttpInfo.setName(mGroup.getName());
				if (mGroup.getAvatar() != null)
					groupHttpInfo.setAvatar_thumb(mGroup.getAvatar().getThumb());
				Bundle b = new Bundle();
				b.putSerializable("group", groupHttpInfo);
				b.putInt("num", num);
				b.putStringArrayList("list", ids);
				SystemUtils.launchActivity(this, GroupInviteActivity.class, b);
			}
		}

	}

	/**
	 * The dialog is built on first use from the mGroup of that moment and then reused. Later
	 * refreshes do not rebuild its share info.
	 */
	private void showShareDialog() {
		if (mDialog == null) {
			mDialog = new TXShareDialog(this, TXUtils.createShareInfo(this, mGroup));
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void showActionSheetPic() {
		mActionSheetPic = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.photograph), getString(R.string.choose_from_albums))
				.setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	public void showActionSheetQuit() {
		mActionSheetQuit = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.group_item_delete), getString(R.string.group_item_move))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	private void loadCircleImageViews() {
		mCircleImageViews.add(mImgMemberNo1);
		mCircleImageViews.add(mImgMemberNo2);
		mCircleImageViews.add(mImgMemberNo3);
		mCircleImageViews.add(mImgMemberNo4);
		mCircleImageViews.add(mImgMemberNo5);
	}

	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// The upload result arrives in onEventRunEnd as HTTP_PostFile.
		pushEvent(TXEventCode.HTTP_PostFile, "1", filePath);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (actionSheet == mActionSheetPic) {
			// For the picture sheet, index 0 is the camera and index 1 is the album, in the order
			// of the titles passed in showActionSheetPic.
			if (0 == index) {
				launchCameraPhoto(true);
			} else if (1 == index) {
				launchAlbum();
			}
		} else if (actionSheet == mActionSheetQuit) {
			if (0 == index) {
				// For the quit sheet, index 0 asks for confirmation and then dissolves the group;
				// onEventRunEnd closes the page on success. Index 1 opens the transfer screen.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							pushEvent(TXEventCode.HTTP_Group_Dissolve, mGroupId);
						}
					}
				};
				showYesNoDialog(android.R.string.ok, R.string.group_toast_delete_sure, listener);
			} else if (1 == index) {
				SystemUtils.launchIDActivity(this, GroupMoveActivity.class, mGroupId);
				TXUtils.slidingIn(this);
			}
		}

	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return new GroupManageAdapter();
	}

	@Override
	public void onPullDownToRefresh() {
		// Reloads only the group info. onRefreshEventEnd redraws the page but does not request the
		// member list again.
		pushEventRefresh(TXEventCode.HTTP_GetGroupInfo, mGroupId);
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetGroupInfo) {
			if (event.isSuccess()) {
				mGroup = (Group) event.getReturnParamAtIndex(0);
				loadView(mGroup);
			} else {
				mToastManager.show(event.getFailMessage());
			}
		}
	}

	/**
	 * A single-row adapter. It inflates the page layout once and returns that same view from every
	 * getView call, so the page scrolls and refreshes as one list item.
	 */
	private class GroupManageAdapter extends BaseAdapter {

		View mConvertView;

		public GroupManageAdapter() {
			mConvertView = SystemUtils.inflate(GroupManageActivity.this, R.layout.adapter_groupmanage);
			// Binds the injected fields to views inside the inflated row layout.
			FinalActivity.initInjectedView(GroupManageActivity.this, mConvertView);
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

}
