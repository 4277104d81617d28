/*
 * Message dialog built from a fixed layout with a title, a message and two text-view buttons, set
 * up through chainable setters before showing. Each button setter stores a label and a click
 * handler that dismisses the dialog first, then forwards to an optional DialogInterface listener
 * with the matching button constant. show() reads the current texts: when one button label is
 * empty it hides that button and stretches the other to full width with its own background and a
 * 24 dp top margin on the button row. It also hides an empty title, so every setter must run
 * before show().
 */
package com.garbenor.tongxiang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.utils.SystemUtils;

public class TXDialog extends Dialog{
	
	private TextView mTextViewTitle;
	private TextView mTextViewMessage;
	private TextView mBtnPositive;
	private TextView mBtnNegative;

	/**
	 * Uses the dialog style and inflates the layout right away, so the setters can be called on a
	 * fresh instance before show().
	 */
	public TXDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.xdialog);
		mTextViewTitle = (TextView)findViewById(R.id.tvTitle);
		mTextViewMessage = (TextView)findViewById(R.id.tvMessage);
		mBtnPositive = (TextView)findViewById(R.id.btnOK);
		mBtnNegative = (TextView)findViewById(R.id.btnCancel);
		// Touches outside the dialog do not cancel it, so only the buttons or back close it.
		setCanceledOnTouchOutside(false);
	}

	public TXDialog setMessage(CharSequence text){
		mTextViewMessage.setText(text);
		return this;
	}
	
	public TXDialog setMessage(int resid){
		mTextViewMessage.setText(resid);
		return this;
	}
	
	/**
	 * A null listener is allowed; the click then only dismisses the dialog.
	 */
	public TXDialog setPositiveButton(String text,final DialogInterface.OnClickListener listener){
		mBtnPositive.setText(text);
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onClick(TXDialog.this, BUTTON_POSITIVE);
				}
			}
		});
		return this;
	}
	
	public TXDialog setNegativeButton(String text,final DialogInterface.OnClickListener listener){
		mBtnNegative.setText(text);
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onClick(TXDialog.this, BUTTON_NEGATIVE);
				}
			}
		});
		return this;
	}
	
	/**
	 * Writes to the layout's own title view rather than the window title, which is why show() can
	 * test it for emptiness.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTextViewTitle.setText(title);
	}
	
	@Override
	public void show() {
		// The negative label is checked first, so if both labels are empty the negative button is
		// hidden and the empty positive one is stretched to full width.
		if(TextUtils.isEmpty(mBtnNegative.getText())){
			mBtnNegative.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnPositive.getLayoutParams();
			lp.weight = 0f;
			// Weight is cleared so the width value applies instead of sharing the row with the
			// hidden sibling.
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnPositive.setLayoutParams(lp);
			mBtnPositive.setBackgroundResource(R.drawable.gen_btn_mini);
			View viewBtn = findViewById(R.id.viewBtn);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewBtn.getLayoutParams();
			mlp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			viewBtn.setLayoutParams(mlp);
		}else if(TextUtils.isEmpty(mBtnPositive.getText())){
			mBtnPositive.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnNegative.getLayoutParams();
			lp.weight = 0f;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnNegative.setLayoutParams(lp);
			mBtnNegative.setBackgroundResource(R.drawable.gen_btn_mini_d);
			View viewBtn = findViewById(R.id.viewBtn);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewBtn.getLayoutParams();
			mlp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			viewBtn.setLayoutParams(mlp);
		}
		if(TextUtils.isEmpty(mTextViewTitle.getText())){
			mTextViewTitle.setVisibility(View.GONE);
		}else{
			// With a title present the message is set to 16 sp; without one it keeps the size from
			// the layout.
			mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		// Layout changes are made before the base show() so the first frame already has the final
		// arrangement.
		super.show();
	}
	
}
