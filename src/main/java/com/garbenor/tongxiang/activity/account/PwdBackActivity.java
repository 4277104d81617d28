/*
 * Password recovery as a chain of screens, one instance per step, with the step index and phone
 * number passed forward in intent extras. The step read in onInitAttribute picks the layout, title
 * and input field from three parallel arrays. Pressing the title button validates the field and
 * pushes that step's request. A successful HTTP_GetVerifyCode at step 0 or HTTP_Verify at step 1
 * launches the next step and finishes this one, and a successful HTTP_FindPwd ends the flow.
 */
package com.garbenor.tongxiang.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.utils.VerifyUtils;
import com.garbenor.utils.SystemUtils;

/**
 * 找回密码：手机号、验证码、新密码三步，每步一个界面
 */
public class PwdBackActivity extends TXBaseActivity implements View.OnClickListener{
	
	/**
	 * All three arrays are indexed by mStep, so "step" must be 0, 1 or 2 and the arrays must keep
	 * the same length and order.
	 */
	private static final int[] LAYOUTS = {R.layout.activity_pwdback, 
		R.layout.activity_pwdbackcode, R.layout.activity_pwdbackfinal};
	private static final int[] TITLES = {R.string.pwdback_phone_title, 
		R.string.pwdback_code_title, R.string.pwdback_pwd_title};
	private static final int[] EDITS = {R.id.et_phone, R.id.et_code, R.id.et_pwd};
	
	private int mStep;
	private String mPhone;
	private EditText mEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// At step 0 no "phone" extra has been passed, so mPhone stays null until a valid number is
		// entered.
		mPhone = getIntent().getStringExtra("phone");
		mEdit = (EditText)findViewById(EDITS[mStep]);
		registerEditTextForClickOutSideHideIMM(mEdit);
		// Only the code step has the verify button, whose clicks go to onClick to request the code
		// again.
		if(mStep == 1){
			findViewById(R.id.btn_verify).setOnClickListener(this);
		}
		if(mStep == 2){
			addTextButtonWithImageInTitleRight(R.string.complete, R.drawable.nav_done);
		}else{
			addTextButtonWithImageInTitleRight(R.string.btn_next, R.drawable.nav_arrow_right);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		// The step is read here, in the same place the step's layout and title are chosen.
		mStep = getIntent().getIntExtra("step", 0);
		attr.mAddBackButton = true;
		attr.mTitleTextStringId = TITLES[mStep];
		attr.mActivityLayoutId = LAYOUTS[mStep];
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String value = mEdit.getText().toString().trim();
		// Step 0 saves the number in mPhone before the request, so it can be forwarded to the next
		// step when the request succeeds.
		if(mStep == 0){
			if(VerifyUtils.checkPhoneNumber(value)){
				mPhone = value;
				pushEvent(TXEventCode.HTTP_GetVerifyCode, "2", mPhone);
			}
		}else if(mStep == 1){
			if(VerifyUtils.checkCode(value)){
				pushEvent(TXEventCode.HTTP_Verify, mPhone, value);
			}
		}else if(VerifyUtils.checkPassword(value)){
			// The last step sends the phone with the new password; any step other than 0 or 1
			// lands here.
			pushEvent(TXEventCode.HTTP_FindPwd, mPhone, value);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Sends the same code request as step 0, with the mPhone carried over from the previous
		// step.
		pushEvent(TXEventCode.HTTP_GetVerifyCode, "2", mPhone);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// Any failed event only shows the message and stays on the current step.
		if(!event.isSuccess()){
			mToastManager.show(event.getFailMessage());
		}else if(code == TXEventCode.HTTP_FindPwd){
			mToastManager.show(R.string.pwdback_toast_success);
			finish();
			TXUtils.slidingOut(this);
		}else{
			// At step 1 a resent code only shows this toast and does not advance, because
			// advancing needs step 0 or a verify result.
			if(code == TXEventCode.HTTP_GetVerifyCode){
				mToastManager.show(R.string.reg_toast_code_send);
			}
			if(mStep == 0 || code == TXEventCode.HTTP_Verify){
				Bundle b = new Bundle();
				// The next screen gets step + 1 and the phone; this one is finished so back from
				// the next step does not return to it.
				b.putInt("step", mStep + 1);
				b.putString("phone", mPhone);
				SystemUtils.launchActivity(this, PwdBackActivity.class, b);
				finish();
				TXUtils.slidingIn(this);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}
}
