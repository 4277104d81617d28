/*
 * Shows a newly created group's name and offers next steps: invite members, share to one of four
 * social platforms, or finish and open the group's chat. The group arrives as a serialized intent
 * extra under "group", and initView stores it in mGroupHttpInfo. The click handlers and the title
 * button all read that field, so initView must run before any of them. Invite opens
 * GroupInviteActivity with the same group, and when a LOCAL_GroupInvited event completes this
 * screen closes as well. Share buttons build a ShareInfo from the group name and pass it to
 * ShareUtils, which initView prepares with this activity as listener; both listener callbacks are
 * empty.
 */
package com.garbenor.tongxiang.activity.group;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMImage;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.model.ShareInfo;
import com.garbenor.tongxiang.utils.ShareUtils;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GroupCreateSettingActivity extends TXBaseActivity implements View.OnClickListener, ShareUtils.OnShareListener {

	private GroupHttpInfo mGroupHttpInfo;

	@ViewInject(id = R.id.tv_group_name)
	TextView mTextGroupName;

	@ViewInject(id = R.id.btn_group_invite, click = "onClick")
	Button mBtnInvite;
	@ViewInject(id = R.id.tv_share_weibo, click = "onClick")
	TextView mTextShareWeibo;
	@ViewInject(id = R.id.tv_share_qq, click = "onClick")
	TextView mTextShareQQ;
	@ViewInject(id = R.id.tv_share_wechat, click = "onClick")
	TextView mTextShareWechat;
	@ViewInject(id = R.id.tv_share_wechat_circle, click = "onClick")
	TextView mTextShareWechatCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initView, which writes to mTextGroupName; until then the
		// annotated fields are null.
		FinalActivity.initInjectedView(this);
		addTextButtonWithImageInTitleRight(R.string.btn_complete, R.drawable.nav_done);
		// Registers for the invite-completed event that onEventRunEnd uses to close this screen
		// after a successful invite.
		addAndManageEventListener(TXEventCode.LOCAL_GroupInvited);
		initView();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.group_create_setting;
	}

	private void initView() {
		// If the intent carries no extras, getExtras() returns null; if there is no "group" entry,
		// mGroupHttpInfo is null. Either way the next line throws a NullPointerException.
		mGroupHttpInfo = (GroupHttpInfo) getIntent().getExtras().getSerializable("group");
		mTextGroupName.setText(getString(R.string.group_create_setting_name, mGroupHttpInfo.getName()));
		ShareUtils.init();
		ShareUtils.setOnShareListener(this);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// 2 = group chat
		ActivityType.launchChatActivity(GroupCreateSettingActivity.this, 2,
				mGroupHttpInfo.getGroup_id(), mGroupHttpInfo.getName());
		// Finishing takes this setup screen off the back stack, so Back from the chat does not
		// return here.
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_group_invite) {// 邀请
			Bundle b = new Bundle();
			// Uses the same "group" key this activity reads, so the invite screen receives the
			// identical group object. "num" is always 99 here.
			b.putSerializable("group", mGroupHttpInfo);
			b.putInt("num", 99);
			SystemUtils.launchActivity(GroupCreateSettingActivity.this, GroupInviteActivity.class, b);
		} else if (id == R.id.tv_share_weibo) {// 微博分享
			ShareUtils.doShare(GroupCreateSettingActivity.this, SHARE_MEDIA.SINA, createShareInfo(mGroupHttpInfo.getName()));
		} else if (id == R.id.tv_share_qq) {// qq分享
			ShareUtils.doShare(GroupCreateSettingActivity.this, SHARE_MEDIA.QQ, createShareInfo(mGroupHttpInfo.getName()));
		} else if (id == R.id.tv_share_wechat) {// 微信好友分享
			ShareUtils.doShare(GroupCreateSettingActivity.this, SHARE_MEDIA.WEIXIN,
					createShareInfo(mGroupHttpInfo.getName()));
		} else if (id == R.id.tv_share_wechat_circle) {// 微信朋友圈分享
			ShareUtils.doShare(GroupCreateSettingActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,
					createShareInfo(mGroupHttpInfo.getName()));
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Closes this screen when the invite flow reports success, so the user does not land back
		// on setup afterwards.
		if (event.getEventCode() == TXEventCode.LOCAL_GroupInvited) {// 邀请成功
			finish();
		}
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

	}

	/**
	 * The title and the Sina text use the same fixed string, and only the generic content field
	 * holds groupName, so the Sina text does not include the group name. The image is always the
	 * default avatar drawable.
	 */
	public ShareInfo createShareInfo(String groupName) {
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(getString(R.string.share_text_group));
		shareInfo.setContent(groupName);
		shareInfo.setContentSina(getString(R.string.share_text_group));
		shareInfo.setUmImage(new UMImage(GroupCreateSettingActivity.this, R.drawable.avatar_user));
		shareInfo.setJumpUrl("http://share.example/");

		return shareInfo;
	}

	@Override
	public void onShare() {

	}
}
