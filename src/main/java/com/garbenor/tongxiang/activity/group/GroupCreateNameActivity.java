/*
 * First step of creating a group, where the user picks a name. The title-bar button trims the name
 * and checks its format and the sensitive-word list, then opens GroupCreateTagActivity with the
 * name. This screen stays open underneath and closes itself only when a LOCAL_GroupCreated event
 * ends.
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
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GroupCreateNameActivity extends TXBaseActivity{
	
	@ViewInject(id=R.id.et_groupname) EditText mEditGroupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		addTextButtonWithImageInTitleRight(R.string.btn_next, R.drawable.nav_arrow_right);
		// This listener lets the screen close once the group is finally created on a later screen,
		// so back navigation from there does not return here.
		addAndManageEventListener(TXEventCode.LOCAL_GroupCreated);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.group_create_name;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String groupName = mEditGroupName.getText().toString().trim();
		if(VerifyUtils.checkGroupName(groupName)){
			if(VerifyUtils.nameIsNotSensitive(TXUtils.getNameSensitiveWords(), groupName, true)){
				Bundle b = new Bundle();
				b.putString("name", groupName);
				// Only a name that passed both checks is passed on, trimmed, under "name"; a
				// rejected name leaves this screen as it is.
				SystemUtils.launchActivity(this, GroupCreateTagActivity.class, b);
				TXUtils.slidingIn(this);
			}
		}
		
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==TXEventCode.LOCAL_GroupCreated){
			finish();
		}
	}

}
