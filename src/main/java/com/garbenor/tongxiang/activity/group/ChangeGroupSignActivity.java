/*
 * Screen for editing a group's signature, capped at 30 characters. The current signature comes
 * from the intent and prefills the box, and a counter prompt is tied to the same cap. Save sends
 * the trimmed text as a change-info event with group_id and signature, with no further check. A
 * successful event closes the screen.
 */
package com.garbenor.tongxiang.activity.group;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.edit.EditTextNumPrompt;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChangeGroupSignActivity extends TXBaseActivity{

	/**
	 * Shared by EditTextNumPrompt and the LengthFilter, so the counter and the input limit use the
	 * same cap of 30.
	 */
	private final int maxLength = 30;
	@ViewInject(id=R.id.et_signature)EditText mEditSign;
	@ViewInject(id=R.id.tv_signature_num) TextView mTextSignNum;

	private String mGroupId;
	private String mGroupSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		mGroupId = getIntent().getStringExtra("id");
		// The current signature arrives under the "name" extra, the same key the rename screen
		// uses for the group name.
		mGroupSign = getIntent().getStringExtra("name");
		addTextButtonWithImageInTitleRight(R.string.btn_save, R.drawable.nav_save);
		initView();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.group_info_introduce_change;
		ba.mActivityLayoutId = R.layout.activity_changesign;
	}

	private void initView(){
		registerEditTextForClickOutSideHideIMM(mEditSign);
		mEditSign.setHint("");
		new EditTextNumPrompt(mEditSign, mTextSignNum, maxLength);
		// Prefill only when there is a signature; a null or empty extra leaves the box blank, and
		// with the hint cleared above nothing shows.
		if(!TextUtils.isEmpty(mGroupSign)){
			mEditSign.setText(mGroupSign);
		}
		mEditSign.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// No check runs here, so an empty trimmed string is sent as the signature.
		String sign = mEditSign.getText().toString().trim();
		HashMap<String,String> updateInfo=new HashMap<String, String>();
		updateInfo.put("group_id", mGroupId);
		updateInfo.put("signature", sign);
		pushEvent(TXEventCode.HTTP_Group_ChangeInfo, updateInfo);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful change-info event closes the screen; a failure keeps the typed text.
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
