/*
 * A text watcher that cuts the text to mMaxLength and writes a prompt built from the current
 * length. Subclasses change only buildPrompt; the base one shows how many characters are left.
 */
package com.garbenor.tongxiang.view.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/** keeps the text within maxLength and shows in the prompt how many characters are left */
public class EditTextNumPrompt implements TextWatcher {

	protected EditText mEditText;
	protected TextView mTextViewNum;
	protected int mMaxLength;

	public EditTextNumPrompt(EditText editText, TextView textViewNum, int maxLength) {
		mEditText = editText;
		mTextViewNum = textViewNum;
		mMaxLength = maxLength;
		mEditText.addTextChangedListener(this);
		// Called once so the prompt is right for the text already in the box.
		afterTextChanged(mEditText.getText());
	}

	protected CharSequence buildPrompt(int length) {
		return String.valueOf(mMaxLength - length);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > mMaxLength) {
			// The delete changes the text again, and that change calls this method once more with
			// the shortened text to update the prompt. With a max of 10 and 13 characters pasted,
			// the second call sees 10 and shows 0.
			s.delete(mMaxLength, s.length());
			return;
		}
		mTextViewNum.setText(buildPrompt(s.length()));
	}
}
