/*
 * Edits the user's signature with a live character-count prompt and a 70-character cap, then saves
 * it through a user-info update request. The box is prefilled with the local user's signature when
 * there is one. Tapping outside the box hides the keyboard. On save, the trimmed text is sent
 * under "signature". On success the screen closes with a slide-out transition; on failure the
 * event's fail message is shown.
 */
package com.garbenor.tongxiang.activity.my;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.edit.SignEditTextNumPrompt;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChangeSignActivity extends TXBaseActivity{

	@ViewInject(id=R.id.et_signature)
	EditText mEditSign;
	@ViewInject(id=R.id.tv_signature_num)
	TextView mTextSignNum;
	/**
	 * Cap shared by the count prompt and the length filter, so both agree on 70 characters.
	 */
	private final int maxLength = 70;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FinalActivity.initInjectedView(this);
		
		addTextButtonWithImageInTitleRight(R.string.btn_save, R.drawable.nav_save);

		initView();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.my_info_sign_title; 
	}
	
	private void initView(){
		// Lets a tap outside this box hide the keyboard.
		registerEditTextForClickOutSideHideIMM(mEditSign);
		
		User localUser = TXUtils.getLocalUser();
		// The prompt is created before the text is prefilled, presumably so its count covers the
		// loaded signature.
		new SignEditTextNumPrompt(mEditSign, mTextSignNum, maxLength);
		if(localUser != null && !TextUtils.isEmpty(localUser.getSignature())){
			mEditSign.setText(localUser.getSignature());
		}
		// The filter is applied after setText, so it limits later edits and does not cut a longer
		// stored signature when it loads.
		mEditSign.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// A signature of only spaces trims to "" and is sent as an empty value.
		String textSign = mEditSign.getText().toString().trim();
		if(TextUtils.isEmpty(textSign)){
			textSign = "";
		}
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("signature", textSign);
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
