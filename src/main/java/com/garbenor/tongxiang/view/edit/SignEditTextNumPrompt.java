/*
 * Formats the remaining count into the signature tip string from resources.
 */
package com.garbenor.tongxiang.view.edit;

import android.widget.EditText;
import android.widget.TextView;

import com.zenravio.cichu.R;

/** the signature's prompt: "n characters left" */
public class SignEditTextNumPrompt extends EditTextNumPrompt {

	public SignEditTextNumPrompt(EditText editText, TextView textViewNum, int maxLength) {
		super(editText, textViewNum, maxLength);
	}

	@Override
	protected CharSequence buildPrompt(int length) {
		// The count left is passed as the string's format argument; with a max of 30 and 12 typed,
		// it is 18.
		return mTextViewNum.getContext().getString(R.string.my_info_sign_tip, mMaxLength - length);
	}
}
