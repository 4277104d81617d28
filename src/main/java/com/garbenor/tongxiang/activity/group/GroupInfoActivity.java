/*
 * Shows one group's profile and offers actions that depend on the viewer's relation to the group.
 * The pull-to-refresh list has a single row, a layout inflated in advance. onCreate requests the
 * group info; when it succeeds, loadView fills the views and up to four member avatars plus an add
 * slot, then a member request follows whose id list is stored as the add slot's tag. onClick reads
 * mGroup, so most actions do nothing until an info request has succeeded, and the add slot also
 * waits for that id list before it opens the invite screen.
 */
package com.garbenor.tongxiang.activity.group;

import android.content.DialogInterface;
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
import com.garbenor.tongxiang.view.CircleImageView;
import com.garbenor.tongxiang.view.dialog.TXShareDialog;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GroupInfoActivity extends PullToRefreshActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_group_name)
	TextView mTextGroupName;
	@ViewInject(id = R.id.tv_group_id)
	TextView mTextGroupId;
	@ViewInject(id = R.id.tv_group_tag_name)
	TextView mTextGroupTagName;
	@ViewInject(id = R.id.tv_group_member_num)
	TextView mTextGroupMemberNum;
	@ViewInject(id = R.id.tv_group_sign)
	TextView mTextGroupSign;
	@ViewInject(id = R.id.img_group_tag_icon)
	ImageView mImgGroupTagIcon;
	@ViewInject(id = R.id.img_line_quit)
	ImageView mImgLineQuit;
	@ViewInject(id = R.id.img_line_clear)
	ImageView mImgLineClear;
	@ViewInject(click = "onClick", id = R.id.img_group_pic)
	RoundAngleImageView mImgGroupPic;
	@ViewInject(click = "onClick", id = R.id.layout_apply)
	LinearLayout mLayoutApply;
	@ViewInject(click = "onClick", id = R.id.layout_group_member)
	RelativeLayout mLayoutGroupMember;
	@ViewInject(id = R.id.layout_group_tag)
	LinearLayout mLayoutGroupTag;
	@ViewInject(click = "onClick", id = R.id.img_member_no1)
	CircleImageView mImgMemberNo1;
	@ViewInject(click = "onClick", id = R.id.img_member_no2)
	CircleImageView mImgMemberNo2;
	@ViewInject(click = "onClick", id = R.id.img_member_no3)
	CircleImageView mImgMemberNo3;
	@ViewInject(click = "onClick", id = R.id.img_member_no4)
	CircleImageView mImgMemberNo4;
	@ViewInject(click = "onClick", id = R.id.img_member_no5)
	CircleImageView mImgMemberNo5;
	@ViewInject(click = "onClick", id = R.id.tv_group_share)
	TextView mTextGroupShare;
	@ViewInject(click = "onClick", id = R.id.tv_group_clear)
	TextView mTextGroupClear;
	@ViewInject(click = "onClick", id = R.id.tv_group_quit)
	TextView mTextGroupQuit;

	private String mGroupId;
	private TXShareDialog mDialog;
	private Group mGroup;
	/**
	 * Index in mCircleImageViews of the slot turned into the add button, or -1 while none is set;
	 * loadMembersList tags a slot only once this is set.
	 */
	private int mSize = -1;
	/**
	 * Holds the five avatar slots in screen order; loadMembers indexes it from 0 up to 4.
	 */
	private ArrayList<CircleImageView> mCircleImageViews = new ArrayList<CircleImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class sees it during creation; the first info
		// request is pushed explicitly at the end of this method.
		setIsCreateRefresh(false);
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		mGroupId = getIntent().getStringExtra("id");
		// Must run after view injection, because it copies the injected field references into the
		// slot list.
		loadCircleImageViews();
		// The result arrives in onEventRunEnd, which stores mGroup and fills the screen.
		pushEvent(TXEventCode.HTTP_GetGroupInfo, mGroupId);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.group_info_title;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return new GroupInfoAdapter();
	}

	@Override
	public void onPullDownToRefresh() {
		// Re-requests the same group, so a successful refresh runs loadView again and re-requests
		// the members.
		pushEventRefresh(TXEventCode.HTTP_GetGroupInfo, mGroupId);
	}

	/**
	 * The adapter has one fixed row, so there is nothing to page in.
	 */
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 群资料到之前，只有清空聊天记录用不到它
		if (mGroup == null && id != R.id.tv_group_clear) {
			return;
		}
		if (id == R.id.img_group_pic) {
			if (mGroup.getAvatar() != null) {
				LookPhotosActivity.launch(this, mGroup.getAvatar().getThumb(),
						null);
			}
		} else if (id == R.id.layout_group_member) {
			SystemUtils.launchIDActivity(this, GroupMemberInfoActivity.class,
					mGroup.getId());
		} else if (id == R.id.tv_group_share) {
			showShareDialog();
		} else if (id == R.id.tv_group_clear) {
			// Clearing needs only mGroupId from the intent, which is why it is the one action
			// allowed before the group info arrives.
			DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) { 
						AndroidEventManager.getInstance().runEvent(
								EventCode.DB_DeleteMessage, mGroupId);
						mToastManager.show(R.string.clear_success);
					}
				}
			};
			showYesNoDialog(android.R.string.ok,
					R.string.chat_setting_clear_record_sure, lis);
		} else if (id == R.id.tv_group_quit) {
			// The quit request carries the group id and user id; on success onEventRunEnd deletes
			// the group's local messages and closes this screen.
			DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						pushEvent(TXEventCode.HTTP_Group_Quit, mGroup.getId(),
								mGroup.getUser_id());
					}
				}
			};
			showYesNoDialog(android.R.string.ok,
					R.string.group_info_quit_sure, lis);
		} else if (id == R.id.layout_apply) {
			// Copies id, name, user id and, when there is an avatar, the thumbnail into a
			// serializable GroupHttpInfo passed under "group".
			GroupHttpInfo groupHttpInfo = new GroupHttpInfo();
			groupHttpInfo.setUser_id(mGroup.getUser_id());
			groupHttpInfo.setGroup_id(mGroup.getId());
			groupHttpInfo.setName(mGroup.getName());
			if (mGroup.getAvatar() != null) {
				groupHttpInfo.setAvatar_thumb(mGroup.getAvatar().getThumb());
			}
			Bundle b = new Bundle();
			b.putSerializable("group", groupHttpInfo);
			SystemUtils.launchActivity(this, GroupApplyActivity.class, b);
		} else if(v instanceof CircleImageView){
			CircleImageView  civ = (CircleImageView) v;
			// 成员列表到之前加号上还没有成员id
			if (civ.isAdd()&&mGroup!=null&&civ.getTag()!=null) {
				ArrayList<String> ids = (ArrayList<String>) civ.getTag();
				// Remaining invite capacity under a 100-member limit; with 37 ids in the tag, num
				// is 63.
				int num = 100 - ids.size();
				GroupHttpInfo groupHttpInfo = new GroupHttpInfo();
				groupHttpInfo.setGroup_id(mGroup.getId());
				groupHttpInfo.setName(mGroup.getName());
				if (mGroup.getAvatar() != null) {
					groupHttpInfo.setAvatar_thumb(mGroup.getAvatar().getThumb());
				}
				Bundle b = new Bundle();
				b.putSerializable("group", groupHttpInfo);
				b.putInt("num", num);
				b.putStringArrayList("list", ids);
				SystemUtils.launchActivity(this, GroupInviteActivity.class, b);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetGroupInfo) {
			if (event.isSuccess()) {
				// mGroup is set before loadView, so clicks made while the members load can already
				// use it.
				mGroup = (Group) event.getReturnParamAtIndex(0);
				loadView(mGroup);
				// Pushed after loadView so that mSize is already chosen when the member list
				// arrives.
				pushEventNoProgress(TXEventCode.HTTP_GetGroupMembers, mGroupId);
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_GetGroupMembers) {
			if (event.isSuccess()) {
				User user = (User) event.getReturnParamAtIndex(0);
				List<User> list = event
						.findReturnParam(List.class);
				// The single User returned first is put at the front, so its id is counted too; a
				// user plus a list of 3 gives 4 ids and an invite capacity of 96.
				list.add(0, user);
				loadMembersList(list);
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_Group_Quit) {
			if (event.isSuccess()) {
				// The group's local messages are removed before closing once the server confirms
				// the quit.
				mEventManager.runEvent(EventCode.DB_DeleteMessage, mGroupId);
				finish();
			}
		}
	}

	private void loadView(Group group) {
		// Relation "3" shows the apply row and hides quit and clear; "1" or "2" does the reverse;
		// any other value leaves visibility as it was.
		if (group.getRelation().equals("3")) {
			mTextGroupQuit.setVisibility(View.GONE);
			mImgLineQuit.setVisibility(View.GONE);
			mTextGroupClear.setVisibility(View.GONE);
			mImgLineClear.setVisibility(View.GONE);
			mLayoutApply.setVisibility(View.VISIBLE);
		} else if (group.getRelation().equals("1")
				|| group.getRelation().equals("2")) {
			mTextGroupQuit.setVisibility(View.VISIBLE);
			mImgLineQuit.setVisibility(View.VISIBLE);
			mTextGroupClear.setVisibility(View.VISIBLE);
			mImgLineClear.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the apply row's space in the layout.
			mLayoutApply.setVisibility(View.INVISIBLE);
		}
		if (group.getAvatar() != null) {
			XApplication.setBitmap(mImgGroupPic, group.getAvatar().getThumb(),
					R.drawable.avatar_user);
		}
		mTextGroupName.setText(group.getName());
		mTextGroupId.setText(getString(R.string.group_info_id, group.getId()));
		if (group.getTag() != null) {
			// mutate gives this view its own drawable state, so recoloring does not change other
			// views sharing the same background.
			GradientDrawable gradientDrawable = (GradientDrawable) mLayoutGroupTag
					.getBackground().mutate();
			if (!TextUtils.isEmpty(group.getTag().color)) {
				// parseColor expects a form such as "#RRGGBB" and throws IllegalArgumentException
				// on a string it cannot parse.
				gradientDrawable.setColor(Color.parseColor(group.getTag().color));
			}
			XApplication.setBitmap(mImgGroupTagIcon,
					group.getTag().icon, R.drawable.icon_lol);
			mTextGroupTagName.setText(group.getTag().name);
		}
		if (!TextUtils.isEmpty(group.getSignature())) {
			mTextGroupSign.setText(group.getSignature());
		}
		mTextGroupMemberNum.setText(getString(R.string.group_info_member_number,
				group.getMembers()));
		// Colors the first getMembers().length() characters red; with members "25" that is
		// characters 0 to 2. It lands on the count only when the formatted text begins with it.
		SpannableStringBuilder builder = new SpannableStringBuilder(
				mTextGroupMemberNum.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, 0, group.getMembers().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextGroupMemberNum.setText(builder);
		if (group.getMember_list() != null) {
			loadMembers(group.getMember_list(), group);
		}
	}

	private void loadMembers(List<IDAndAvatarThumb> list, Group group) {
		int size = list.size();
		// Caps avatars at four so index 4 stays free for the add slot; 7 members fill slots 0 to 3
		// with the add at 4, while 3 members put the add at 3 and leave slot 4 untouched.
		if (size > 4) {
			size = 4;
		}
		for (int i = 0; i < size; i++) {
			mCircleImageViews.get(i).setVisibility(View.VISIBLE);
			mCircleImageViews.get(i).setAdd(false);
			XApplication.setBitmap(mCircleImageViews.get(i), list.get(i).avatar_thumb,
					R.drawable.avatar_user);
		}
		// Only relations "1" and "2" get an add slot, so for other relations mSize stays -1 and
		// the member list is never attached.
		if (group.getRelation().equals("1")
				|| group.getRelation().equals("2")) {
			mCircleImageViews.get(size).setVisibility(View.VISIBLE);
			mCircleImageViews.get(size).setAdd(true);
			mCircleImageViews.get(size).setImageResource(R.drawable.group_add);
			mSize = size;
		}
	}

	private void loadMembersList(List<User> list) {
		if(mSize!=-1){
			// onClick reads this tag back as an ArrayList<String> of member ids.
			mCircleImageViews.get(mSize).setTag(TXUtils.getUserIdListByUser(list));
		}
	}

	private void showShareDialog() {
		// Built once from mGroup at the first share; later shares reuse the same dialog and its
		// share info.
		if (mDialog == null) {
			mDialog = new TXShareDialog(this, TXUtils.createShareInfo(this, mGroup));
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	private void loadCircleImageViews(){
		mCircleImageViews.add(mImgMemberNo1);
		mCircleImageViews.add(mImgMemberNo2);
		mCircleImageViews.add(mImgMemberNo3);
		mCircleImageViews.add(mImgMemberNo4);
		mCircleImageViews.add(mImgMemberNo5);
	}

	private class GroupInfoAdapter extends BaseAdapter {

		/**
		 * Inflated once and returned for the single row; the constructor injects this layout's
		 * views into the activity's fields.
		 */
		View mConvertView = SystemUtils.inflate(GroupInfoActivity.this,
				R.layout.adapter_groupinfo);

		public GroupInfoAdapter() {
			FinalActivity.initInjectedView(GroupInfoActivity.this,
					mConvertView);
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
