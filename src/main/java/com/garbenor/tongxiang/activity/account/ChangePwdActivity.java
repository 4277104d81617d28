/*
 * Screen where the signed-in user changes the password. The save button in the title bar reads the
 * three fields and pushes an HTTP_ChangePwd event only if VerifyUtils.checkPasswordChange accepts
 * them. When that event ends, success logs the IM kernel in again with the MD5 of the new
 * password, shows a toast and closes with a slide-out. Failure shows the event's fail message and
 * keeps the screen open.
 */
package com.garbenor.tongxiang.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.utils.VerifyUtils;
import com.garbenor.utils.Encrypter;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChangePwdActivity extends TXBaseActivity{

	@ViewInject(id = R.id.et_old_pwd)
	EditText mEditOldPwd;
	@ViewInject(id = R.id.et_new_pwd)
	EditText mEditNewPwd;
	@ViewInject(id = R.id.et_new_pwd_re)
	EditText mEditNewPwdRe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @ViewInject fields stay null until this call, so it must come before any use of
		// them.
		FinalActivity.initInjectedView(this);
		
		// The title-right button added here is what triggers onTitleRightButtonClicked.
		addTextButtonWithImageInTitleRight(R.string.btn_save, R.drawable.nav_save);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.my_setting_pwd_change;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String oldPwd = mEditOldPwd.getText().toString().trim();
		String newPwd = mEditNewPwd.getText().toString().trim();
		String newPwdRe = mEditNewPwdRe.getText().toString().trim();
		if(VerifyUtils.checkPasswordChange(oldPwd, newPwd, newPwdRe)){
			// Parameter order matters: index 0 is the old password and index 1 the new one, which
			// onEventRunEnd reads back for the re-login.
			pushEvent(TXEventCode.HTTP_ChangePwd, oldPwd, newPwd);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Events with any other code are left to the superclass.
		if(event.getEventCode() == TXEventCode.HTTP_ChangePwd){
			if(event.isSuccess()){
				// 服务端密码已改，保存的登录密码随之更新
				IMKernel.getInstance().login(IMKernel.getLocalUser(), 
						Encrypter.encryptByMD5((String)event.getParamAtIndex(1)));
				mToastManager.show(R.string.my_pwd_change_toast_success);
				// The slide-out runs right after finish, the same order used on the back path
				// below.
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
