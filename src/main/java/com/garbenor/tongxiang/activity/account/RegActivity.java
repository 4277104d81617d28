/*
 * Runs the first step of account registration. It collects a phone number, an SMS code and a
 * password, requests the code, and blocks re-requests with a countdown. When the code is verified,
 * it hands the phone and password to RegInfoActivity. Clicks push HTTP events, and their results
 * come back through onEventRunEnd, which starts the countdown or moves to the next screen. mPhone
 * links requesting a code to submitting the form, so a changed number is rejected.
 */
package com.garbenor.tongxiang.activity.account;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.activity.common.WebViewActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.RegInfo;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.utils.VerifyUtils;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RegActivity extends TXBaseActivity implements View.OnClickListener{
	
	
	@ViewInject(click="onClick",id=R.id.btn_verify)
	Button mBtnVerify;
	
	@ViewInject(click="onClick",id=R.id.tv_protocol)
	TextView mTextProtocol;
	@ViewInject(id=R.id.cb_protocol)
	CheckBox mCBProtocol;
	
	@ViewInject(id=R.id.et_phone)
	EditText mEditPhone;
	@ViewInject(id=R.id.et_code)
	EditText mEditCode;
	@ViewInject(id=R.id.et_pwd)
	EditText mEditPwd;
	
	/**
	 * Stays null until a code request succeeds. After that it holds the number the code was sent
	 * to, for infoIsOk to compare against.
	 */
	private String mPhone;
	
	private final static int MSG_COUNTDOWN = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler () {

		@Override
		public void handleMessage(Message msg) {
			startCountDown(msg.arg1 - 1);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		addTextButtonWithImageInTitleRight(R.string.reg_btn_fill_info, R.drawable.nav_information);
		
		addAndManageEventListener(TXEventCode.LOCAL_MainActivityLaunched);
		
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the handler no longer updates the button after the activity is
		// gone.
		mHandler.removeMessages(MSG_COUNTDOWN);
	}

	private void initView(){
		// 设置下划线
		mTextProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		registerEditTextForClickOutSideHideIMM(mEditPhone);
		registerEditTextForClickOutSideHideIMM(mEditPwd);
		registerEditTextForClickOutSideHideIMM(mEditCode);
	} 
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		final String phone = mEditPhone.getText().toString().trim(); 
		final String code = mEditCode.getText().toString().trim();
		final String pwd = mEditPwd.getText().toString().trim();
		// The && chain short-circuits, so infoIsOk and its toast run only after the format checks
		// on phone, code and password all pass.
		if (VerifyUtils.checkPhoneNumber(phone) && 
				VerifyUtils.checkCode(code) &&
				VerifyUtils.checkPassword(pwd) && infoIsOk(phone)) {
			if (mCBProtocol.isChecked()) {
				// Parameter 0 is the phone number, which onEventRunEnd reads back when
				// verification succeeds.
				pushEvent(TXEventCode.HTTP_Verify, phone, code);
			} else {
				mToastManager.show(R.string.reg_toast_protocol);
			}
			
		}
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mAddBackButton = true;
		attr.mTitleTextStringId = R.string.reg_title;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_verify) {
			String phone = mEditPhone.getText().toString().trim(); // 获取手机号
			if (VerifyUtils.checkPhoneNumber(phone)) {
				pushEvent(TXEventCode.HTTP_GetVerifyCode, "1", phone);
			}
		} else if (id == R.id.tv_protocol) {
			WebViewActivity.launch(this, "file:///android_asset/protocol.html", getString(R.string.my_help_protocol));
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == TXEventCode.HTTP_GetVerifyCode) {
			if (event.isSuccess()) { // 获取验证码成功
				// 保存手机号码,验证用
				mPhone = mEditPhone.getText().toString().trim();
				// 提示验证码已成功发送
				mToastManager.show(R.string.reg_toast_code_send);
				// 开始对验证码重新获取的时间间隔的计时
				startCountDown(60);
				// The button stays disabled until onCountDownFinish re-enables it, either when the
				// countdown reaches 0 or when verification succeeds.
				mBtnVerify.setEnabled(false);
				mBtnVerify.setBackgroundResource(R.drawable.gen_btn);
				
			} else {
				mToastManager.show(event.getFailMessage());
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_Verify) {
			if (event.isSuccess()) {
				
				// The phone is taken from the event parameter, so it is the verified number. The
				// password is read from the field as it is when the result arrives.
				String phoneNum = (String) event.getParamAtIndex(0);
				String pwd = mEditPwd.getText().toString().trim();
				Bundle bundle = new Bundle();
				RegInfo regInfo = new RegInfo();
				regInfo.setUser(phoneNum);
				regInfo.setPwd(pwd);
				
				bundle.putSerializable("reg", regInfo);
				SystemUtils.launchActivity(this, RegInfoActivity.class, bundle);
				TXUtils.slidingIn(this);
				
				// Cancels the pending tick and restores the button's label and enabled state.
				onCountDownFinish(); // 如果验证码正确了,则倒计时停止
			} else {
				mToastManager.show(event.getFailMessage());
			}
		}else if (event.getEventCode() == TXEventCode.LOCAL_MainActivityLaunched){
			// The registration screen closes once the main activity reports it has launched.
			finish();
		}
		
	}
	
	private boolean infoIsOk(String phone) {
		// 输入的电话号码与获取验证码的电话号码不一致
		if (mPhone != null && !mPhone.equals(phone)) {
			mToastManager.show(R.string.reg_toast_phone_wrong);
			return false;
		}
		return true;
	}
	
	/**
	 * A time of 0 or less ends the countdown immediately, without scheduling another tick.
	 */
	private void startCountDown(int time) {
		if (time > 0) {
			mBtnVerify.setText(time + "");
			Message msg = new Message();
			msg.what = MSG_COUNTDOWN;
			msg.arg1 = time;
			mHandler.sendMessageDelayed(msg, 1000);
		} else {
			onCountDownFinish();
		}
	}
	
	public void onCountDownFinish() { 
		// Removing pending ticks first lets this method stop a running countdown, so a stale
		// message cannot overwrite the restored label.
		mHandler.removeMessages(MSG_COUNTDOWN);
		mBtnVerify.setText(getString(R.string.pwdback_code_btn));
		mBtnVerify.setEnabled(true);
		mBtnVerify.setBackgroundResource(R.drawable.gen_btn);
	}
	
	
}
