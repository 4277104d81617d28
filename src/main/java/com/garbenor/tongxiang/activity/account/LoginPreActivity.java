/*
 * Login entry screen offering phone-and-password login, links to registration and password
 * recovery, and third-party sign-in through SocializeService. Clicks are routed by view id in
 * onClick. A phone login pushes HTTP_Login, and a third-party sign-in that completes pushes
 * HTTP_ThirdLogin with the uid and platform name. Plugins are registered for both login events,
 * while onEventRunEnd only stores the third-party login type or shows the failure, and closes this
 * screen once LOCAL_MainActivityLaunched arrives.
 */
package com.garbenor.tongxiang.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.umeng.socialize.SocializeService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.tongxiang.TXSharedPreferenceDefine;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.utils.VerifyUtils;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class LoginPreActivity extends XBaseActivity implements View.OnClickListener,
	SocializeService.SignInListener {

	@ViewInject(id=R.id.et_phone)
	EditText mEditPhone;
	@ViewInject(id=R.id.et_pwd)
	EditText mEditPwd;
	
	@ViewInject(click="onClick",id=R.id.btn_login)
	Button mBtnLogin;
	@ViewInject(click="onClick",id=R.id.btn_reg)
	Button mBtnReg;
	@ViewInject(click="onClick",id=R.id.btn_forget)
	Button mBtnForget;
	
	@ViewInject(click="onClick",id=R.id.tv_thirdparty_qq)
	TextView mTextQQ;
	@ViewInject(click="onClick",id=R.id.tv_thirdparty_wechat)
	TextView mTextWechat;
	@ViewInject(click="onClick",id=R.id.tv_thirdparty_weibo)
	TextView mTextWeibo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		// Listens for the main screen's launch so this screen can finish itself afterwards.
		addAndManageEventListener(TXEventCode.LOCAL_MainActivityLaunched);
		// One plugin per login event code, registered with different flags.
		registerPlugin(new LoginAndRegisterFinishPlugin(TXEventCode.HTTP_Login, true));
		registerPlugin(new ThirdLoginFinishPlugin(TXEventCode.HTTP_ThirdLogin, false));
		
		// Prefills the phone field with the value TXSharedPreferenceDefine.getLoginValue returns.
		mEditPhone.setText(TXSharedPreferenceDefine.getLoginValue());
		registerEditTextForClickOutSideHideIMM(mEditPhone);
		registerEditTextForClickOutSideHideIMM(mEditPwd);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mTitleTextStringId = R.string.login;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login) {
			String phone = mEditPhone.getText().toString().trim();
			String pwd = mEditPwd.getText().toString().trim();
			if (VerifyUtils.checkLogin(phone, pwd)) {
				// A phone login clears any stored third-party login type first, so a type kept
				// from an earlier third-party login does not carry over.
				TXSharedPreferenceDefine.removeLoginType();
				pushEvent(TXEventCode.HTTP_Login, phone, pwd);
			}
		} else if (id == R.id.btn_reg) {
			// Registration also clears the stored login type before leaving this screen.
			TXSharedPreferenceDefine.removeLoginType();
			SystemUtils.launchActivity(this, RegActivity.class);
			TXUtils.slidingIn(this);
		} else if (id == R.id.btn_forget) {
			// Password recovery leaves the stored login type untouched.
			SystemUtils.launchActivity(this, PwdBackActivity.class);
			TXUtils.slidingIn(this);
		} else if (id == R.id.tv_thirdparty_qq) {
			SocializeService.signIn(SHARE_MEDIA.QQ, this);
		} else if (id == R.id.tv_thirdparty_wechat) {
			SocializeService.signIn(SHARE_MEDIA.WEIXIN, this);
		} else if (id == R.id.tv_thirdparty_weibo) {
			SocializeService.signIn(SHARE_MEDIA.SINA, this);
		}
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, String uid) {
		// Index 0 is the platform uid and index 1 the platform name, which onEventRunEnd stores as
		// the login type on success.
		pushEvent(TXEventCode.HTTP_ThirdLogin, uid, platform.toString());
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only HTTP_ThirdLogin results and the main-screen launch are handled here; HTTP_Login
		// gets no handling in this method.
		if (event.getEventCode() == TXEventCode.HTTP_ThirdLogin) {
			if (event.isSuccess()) {
				// 记住第三方登录类型，设置中不显示修改密码
				TXSharedPreferenceDefine.setLoginType((String) event.getParamAtIndex(1));
			} else {
				mToastManager.show(event.getFailMessage());
			}
		} else if (event.getEventCode() == TXEventCode.LOCAL_MainActivityLaunched) {
			// Closes the login screen once the main screen reports it has launched.
			finish();
		}
	}
}
