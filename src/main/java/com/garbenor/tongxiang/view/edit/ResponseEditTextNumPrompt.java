package com.garbenor.tongxiang.view.edit;

import android.widget.EditText;
import android.widget.TextView;

/** the feedback's prompt: characters written of the most allowed */
public class ResponseEditTextNumPrompt extends EditTextNumPrompt {

	public ResponseEditTextNumPrompt(EditText editText, TextView textViewNum, int maxLength) {
		super(editText, textViewNum, maxLength);
	}

	@Override
	protected CharSequence buildPrompt(int length) {
		return length + "/" + mMaxLength;
	}
}
