/*
 * Watches an EditText and shows the clear button only while the box has text. A click on the
 * button empties the box, and the watcher then hides the button. onDestory detaches the watcher.
 */
package com.garbenor.tongxiang.view.edit;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/** shows the clear button while the box holds text; the button empties the box */
public class EditTextDelHelper implements TextWatcher, View.OnClickListener {

	private EditText mEditText;
	private ImageView mImageViewDel;

	public EditTextDelHelper(EditText editText, ImageView imageViewDel) {
		mEditText = editText;
		mImageViewDel = imageViewDel;
		mEditText.addTextChangedListener(this);
		mImageViewDel.setOnClickListener(this);
		// The first visibility is set for the text already in the box, since the watcher fires
		// only on later changes.
		afterTextChanged(mEditText.getText());
	}

	public void onDestory() {
		// The button's click listener is left in place; only the text watcher is removed.
		mEditText.removeTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Setting null empties the box and fires afterTextChanged, which hides the button.
		mEditText.setText(null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mImageViewDel.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
	}
}
