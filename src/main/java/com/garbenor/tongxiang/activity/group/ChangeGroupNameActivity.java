/*
 * Screen for renaming a group. It reads the group id and current name from the intent and prefills
 * the edit box. The title-bar save button trims the input, checks it with VerifyUtils against the
 * format rules and the sensitive-word list, and then pushes a change-info event carrying group_id
 * and name. The screen closes only when that event ends in success.
 */
package com.garbenor.tongxiang.activity.group;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenravio.cichu.R;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.utils.VerifyUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChangeGroupNameActivity extends TXBaseActivity{
	
	@ViewInject(id=R.id.et_groupname) EditText mEditGroupName;
	private String mGroupId;
	private String mGroupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before mEditGroupName is read below, or the injected field is still null.
		FinalActivity.initInjectedView(this);
		mGroupId = getIntent().getStringExtra("id");
		mGroupName = getIntent().getStringExtra("name");
		addTextButtonWithImageInTitleRight(R.string.btn_save, R.drawable.nav_save);
		mEditGroupName.setText(mGroupName);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.group_info_name_change;
		ba.mActivityLayoutId = R.layout.activity_groupcreatename;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String groupName = mEditGroupName.getText().toString().trim();
		// Both checks must pass before anything is sent; a name rejected by either returns without
		// an event and leaves the screen open.
		if(VerifyUtils.checkGroupName(groupName)){
			if(VerifyUtils.nameIsNotSensitive(TXUtils.getNameSensitiveWords(), groupName,true)){
				HashMap<String,String> updateInfo=new HashMap<String, String>();
				updateInfo.put("group_id", mGroupId);
				updateInfo.put("name", groupName);
				pushEvent(TXEventCode.HTTP_Group_ChangeInfo, updateInfo);
			}
		}
		
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Any other event, or a failed change, falls through to the base handling only, so the
		// typed name stays in place for another try.
		if(event.getEventCode()==TXEventCode.HTTP_Group_ChangeInfo&&event.isSuccess()){
			finish();
			TXUtils.slidingOut(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}

}
