/*
 * Lets the user edit their nickname and save it through a user-info update request. The box is
 * prefilled from the locally stored user, if one exists. On save, the trimmed name must pass
 * VerifyUtils' name check and then its sensitive-word check against the list from TXUtils. If
 * either check fails, nothing is sent. A successful update closes the screen with a slide-out
 * transition. A failure shows the event's fail message.
 */
package com.garbenor.tongxiang.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.utils.VerifyUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChangeNicknameActivity extends TXBaseActivity{

	@ViewInject(id = R.id.et_nickname)
	EditText mEditNickname;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Injects the annotated views; initView relies on mEditNickname being set by this call.
		FinalActivity.initInjectedView(this);
		
		addTextButtonWithImageInTitleRight(R.string.btn_save, R.drawable.nav_save);
		initView();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.my_info_nickname_title; 
	}
	
	private void initView(){
		User localUser = TXUtils.getLocalUser();
		if(localUser != null){
			mEditNickname.setText(localUser.getName());
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Surrounding spaces are trimmed before validation, so " Tom " is checked and sent as
		// "Tom".
		String name = mEditNickname.getText().toString().trim();
		if(!VerifyUtils.checkName(name)){
			return;
		}
		if(!VerifyUtils.nameIsNotSensitive(TXUtils.getNameSensitiveWords(), name, false)){
			return;
		}
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("name", name);
		// Only the "name" key is sent, so other profile fields are not part of this update.
		pushEvent(TXEventCode.HTTP_UpdateUserInfo, paramsMap);
	}
		
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == TXEventCode.HTTP_UpdateUserInfo){
			if(event.isSuccess()){
				finish();
				TXUtils.slidingOut(this);
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}
}
