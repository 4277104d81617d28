/*
 * Lets a user switch a group's gag setting with a toggle and sends each change as an
 * HTTP_Group_Gag event. The group id and current status come from the intent extras "id" and
 * "name". Status "1" shows the toggle off, "2" shows it on, and flipping the toggle pushes the
 * matching code with the group id.
 */
package com.garbenor.tongxiang.activity.group;

import android.content.Intent;
import android.os.Bundle;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.toggle.ToggleButton;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GroupGagActivity extends XBaseActivity implements ToggleButton.OnToggleChangedListener {

	private String mGroupId;
	private String mGroupStatus;

	@ViewInject(id = R.id.tb_gag)
	ToggleButton mTBGag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(GroupGagActivity.this);
		Intent intent = getIntent();
		mGroupId = intent.getStringExtra("id");
		mGroupStatus = intent.getStringExtra("name");
		initView();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.group_info_manage;
	}

	private void initView() {
		mTBGag.setOnToggleChangedListener(GroupGagActivity.this);
		// Any value other than "1" or "2" leaves the toggle in its default state. A missing "name"
		// extra leaves mGroupStatus null, and this call then throws.
		if (mGroupStatus.equals("1")) {
			mTBGag.setToggleOff();
		} else if (mGroupStatus.equals("2")) {
			mTBGag.setToggleOn();
		}
	}

	@Override
	public void onToggle(ToggleButton btn, boolean on) {
		if (btn == mTBGag) {// 禁言
			// The status codes sent mirror those read in initView: on means "2", off means "1".
			if (on) {
				pushEvent(TXEventCode.HTTP_Group_Gag, "2", mGroupId);
			} else {
				pushEvent(TXEventCode.HTTP_Group_Gag, "1", mGroupId);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out transition is applied after super.onBackPressed() has already finished the
		// activity.
		TXUtils.slidingOut(GroupGagActivity.this);
	}
}
