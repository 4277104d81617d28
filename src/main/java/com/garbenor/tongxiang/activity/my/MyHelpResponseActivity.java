/*
 * Feedback form: a text box capped at 500 characters with a live count, and a title send button.
 * The trimmed text, if VerifyUtils.checkResponse accepts it, is pushed as an HTTP_Response event.
 * When that event succeeds, the screen toasts, finishes and slides out.
 */
package com.garbenor.tongxiang.activity.my;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.utils.VerifyUtils;
import com.garbenor.tongxiang.view.edit.ResponseEditTextNumPrompt;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MyHelpResponseActivity extends TXBaseActivity{
	
	@ViewInject(id = R.id.et_signature)EditText mEditResponse;
	@ViewInject(id = R.id.tv_signature_num)TextView mTextResponseNum;
	
	/**
	 * One limit shared by the count prompt and the length filter so both agree.
	 */
	private final int maxLength = 500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		addTextButtonWithImageInTitleRight(R.string.btn_send, R.drawable.nav_send);
		
		initView();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.my_help_response_title;
		ba.mActivityLayoutId = R.layout.activity_changesign;
	}
	
	private void initView(){
		registerEditTextForClickOutSideHideIMM(mEditResponse);
		mEditResponse.setHint(R.string.my_help_response_hint);
		
		// Built only for its constructor's work on the two views; no reference is kept.
		new ResponseEditTextNumPrompt(mEditResponse, mTextResponseNum, maxLength);
		// LengthFilter truncates input to fit, so pasting 600 characters into an empty box keeps
		// only the first 500.
		mEditResponse.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Trimmed so that surrounding spaces are neither sent nor counted by the check; text of
		// only spaces becomes empty.
		String response = mEditResponse.getText().toString().trim();
		if(VerifyUtils.checkResponse(response)){
			pushEvent(TXEventCode.HTTP_Response,response);
		}
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == TXEventCode.HTTP_Response){
			if(event.isSuccess()){
				mToastManager.show(R.string.user_info_response_success);
				// The slide-out animation matches the slidingIn used when MyHelpActivity opens
				// this screen.
				finish();
				TXUtils.slidingOut(this);
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back also leaves with the slide-out animation, the same as after a successful send.
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}
}
