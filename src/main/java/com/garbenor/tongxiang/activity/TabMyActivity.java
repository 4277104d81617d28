/*
 * Builds the "my" tab: a profile header with avatar, nickname with sex icon and id, plus rows that
 * open the user-info, friends, groups, settings and help screens. afinal injects the views and
 * routes clicks to onClick. The header is drawn from the locally stored user when there is one;
 * otherwise a GetUserInfo event is pushed, and onEventRunEnd draws the header once a result for
 * the local user arrives. A successful UpdateUserInfo redraws the header from local storage. Each
 * resume pushes GetNumber, whose two returned strings are kept in fields and painted into the
 * friends and groups rows with the count in red.
 */
package com.garbenor.tongxiang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.tongxiang.TXApplication;
import com.garbenor.tongxiang.activity.my.MyFriendsActivity;
import com.garbenor.tongxiang.activity.my.MyGroupsActivity;
import com.garbenor.tongxiang.activity.my.MyHelpActivity;
import com.garbenor.tongxiang.activity.my.MySettingActivity;
import com.garbenor.tongxiang.activity.my.MyUserInfoActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TabMyActivity extends XBaseActivity implements View.OnClickListener{
	
	/**
	 * FinalActivity.initInjectedView fills these fields in onCreate, and entries with
	 * click="onClick" get this activity's onClick as their listener.
	 */
	@ViewInject(id=R.id.img_headpic)
	RoundAngleImageView mImgHeadPic;
	@ViewInject(id=R.id.tv_nickname)
	TextView mTextNickName;
	@ViewInject(id=R.id.tv_userid)
	TextView mTextUserId;
	@ViewInject(click="onClick",id=R.id.layout_user_info)
	LinearLayout mLayoutUserInfo;
	@ViewInject(click="onClick",id=R.id.tv_friends)
	TextView mTextFriends;
	@ViewInject(click="onClick",id=R.id.tv_groups)
	TextView mTextGroups;
	@ViewInject(click="onClick",id=R.id.tv_setting)
	TextView mTextSetting;
	@ViewInject(click="onClick",id=R.id.tv_help)
	TextView mTextHelp;
	
	/**
	 * Counts from the last successful GetNumber event, held as strings; they stay null until then,
	 * and reloadNumberView turns null or empty into "0".
	 */
	private String mFollowNumber;
	private String mGroupNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before loadView below reads the injected views.
		FinalActivity.initInjectedView(this);
		// Both user-info listeners are added before any push, so those results reach
		// onEventRunEnd.
		addAndManageEventListener(TXEventCode.HTTP_GetUserInfo);
		addAndManageEventListener(TXEventCode.HTTP_UpdateUserInfo);
		
		User user = TXUtils.getLocalUser();
		if (user != null) {
			loadView(user);
		}else{
			// With no stored user, the profile is fetched by the local user id, and the header
			// stays unset until the event returns.
			pushEventNoProgress(TXEventCode.HTTP_GetUserInfo, IMKernel.getLocalUser());
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the tab, so the counts refresh after the user comes back from
		// the friends or groups screens.
		pushEventNoProgress(TXEventCode.HTTP_GetNumber);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.my_title;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetUserInfo) {
			if (event.isSuccess()) {
				User user = (User)event.getReturnParamAtIndex(0);
				// A result whose id differs from the local user's id is ignored, so a reply for
				// another user never overwrites the header.
				if (IMKernel.getLocalUser().equals(user.getId())) {
					loadView(user);
				}
			}
		}else if (event.getEventCode() == TXEventCode.HTTP_UpdateUserInfo) {
			if (event.isSuccess()) {
				User u = TXUtils.getLocalUser();
				loadView(u);
			}
		}else if (event.getEventCode() == TXEventCode.HTTP_GetNumber) {
			if (event.isSuccess()) {
				// Index 0 is the follow count and index 1 the group count; both are strings.
				mFollowNumber = (String)event.getReturnParamAtIndex(0);
				mGroupNumber = (String)event.getReturnParamAtIndex(1);
				reloadNumberView();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.layout_user_info) {
			SystemUtils.launchActivity(this, MyUserInfoActivity.class);
		}else if (viewId == R.id.tv_friends) {
			SystemUtils.launchActivity(this, MyFriendsActivity.class);
		}else if (viewId == R.id.tv_groups) {
			SystemUtils.launchActivity(this, MyGroupsActivity.class);
		}else if (viewId == R.id.tv_setting) {
			SystemUtils.launchActivity(this, MySettingActivity.class);
		}else if (viewId == R.id.tv_help) {
			SystemUtils.launchActivity(this, MyHelpActivity.class);
		}
	}
	
	private void loadView(User user){
		// The avatar is set only when a non-empty thumbnail string exists; otherwise the image
		// view keeps what it already shows. A sex other than MALE or FEMALE leaves the nickname's
		// drawable as it was.
		if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getThumb())) {
			TXApplication.setBitmap(mImgHeadPic, user.getAvatar().getThumb(),R.drawable.avatar_user);
		}
		mTextNickName.setText(user.getName());
		if (user.getSex().equals(Sex.MALE)) {
			mTextNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
		}else if (user.getSex().equals(Sex.FEMALE)) {
			mTextNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_female, 0);
		}
		// The id is formatted into R.string.my_id. reloadNumberView then repaints the counts and
		// shows "0" while GetNumber has not yet succeeded.
		mTextUserId.setText(getString(R.string.my_id, user.getId()));
		reloadNumberView();
	}
	
	private void reloadNumberView() {
		if (TextUtils.isEmpty(mFollowNumber)) {
			mFollowNumber = "0";
		}
		mTextFriends.setText(getString(R.string.my_friends, mFollowNumber));
		SpannableStringBuilder friendsSpannable = new SpannableStringBuilder(mTextFriends.getText().toString());
		ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.RED);
		// The red span starts at the fixed offset 4 and is as long as the count, so it covers the
		// number only when the formatted my_friends text places it there. For the count "12", it
		// spans offsets 4 up to 6, exclusive.
		friendsSpannable.setSpan(foregroundSpan, 4, 4+mFollowNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextFriends.setText(friendsSpannable);
		
		if (TextUtils.isEmpty(mGroupNumber)) {
			mGroupNumber = "0";
		}
		mTextGroups.setText(getString(R.string.my_groups, mGroupNumber));
		SpannableStringBuilder groupsSpannable = new SpannableStringBuilder(mTextGroups.getText().toString());
		// Offset 6 plays the same role for my_groups; for example, the count "3" colors only
		// offset 6. The same span object is set on this second builder.
		groupsSpannable.setSpan(foregroundSpan, 6, 6+mGroupNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextGroups.setText(groupsSpannable);
		
	}
	
	@Override
	public void onBackPressed() {
		// As on the message tab, Back goes to the home screen instead of finishing the activity.
		SystemUtils.launchHome(this);
	}
	
}
