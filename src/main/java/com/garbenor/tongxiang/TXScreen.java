/*
 * Customizes the title bar and dialogs of the base ActivityScreen: a back text button with a left
 * arrow, right-side text buttons that may carry a trailing icon, plain image buttons, and fixed
 * dip margins for each. Text-with-icon buttons are built and laid out by two helpers that both
 * vary their spacing on whether the icon is the right-arrow drawable. Yes/no dialogs are built
 * with TXDialog, and an area chooser is built with TXAreaDialog using preset ok/cancel buttons and
 * title.
 */
package com.garbenor.tongxiang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.view.dialog.TXAreaDialog;
import com.garbenor.tongxiang.view.dialog.TXDialog;
import com.garbenor.utils.SystemUtils;

public class TXScreen extends ActivityScreen{

	public TXScreen(Activity activity, BaseActivity.BaseAttribute ba) {
		super(activity, ba);
	}

	@Override
	public View onCreateTitleBackButton(){
		TextView tv = (TextView)LayoutInflater.from(mContext).inflate(R.layout.textview_titleright, null);
		tv.setText(R.string.back);
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_arrow_left, 0, 0, 0);
		return tv;
	}
	
	
	/**
	 * Builds the button and attaches it to the title layout in one step; both helpers change their
	 * spacing based on resId, so they must receive the same id.
	 */
	public View addTextButtonWithImageInTitleRight(int textId,int resId){
		View view = createTitleRightTextButtonWithImage(textId, resId);
		mViewTitle.addView(view, onCreateTextButtonWithImageLayoutParams(resId));
		return view;
	}
	
	public View createTitleRightTextButtonWithImage(int textId,int resId){
		// Calls the parent's version directly, bypassing this class's override, so the background
		// resource is not cleared on these buttons.
		TextView textView = (TextView) super.createTitleRightTextButton(textId);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		// The nav_arrow_right icon sits flush against the text; any other icon gets 7 dip of
		// padding.
		if(resId != R.drawable.nav_arrow_right)
			textView.setCompoundDrawablePadding(SystemUtils.dipToPixel(mContext, 7));
		return textView;
	}
	public RelativeLayout.LayoutParams onCreateTextButtonWithImageLayoutParams(int resid) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Right-arrow buttons touch the parent's right edge; buttons with any other icon are inset
		// by 15 dip.
		if(resid != R.drawable.nav_arrow_right)
			lp.rightMargin = SystemUtils.dipToPixel(mContext, 15);
		return lp;
	}
	@Override
	public View createTitleRightTextButton(int textId) {
		TextView tv = (TextView) super.createTitleRightTextButton(textId);
		tv.setBackgroundResource(0);
		return tv;
	}
	
	@Override
	public int getTitleRightTextButtonRightMargin() {
		return SystemUtils.dipToPixel(mContext, 13);
	}
	
	@Override
	public int getTitleRightTextButtonTopMargin() {
		return SystemUtils.dipToPixel(mContext, 14);
	}
	
	@Override
	public View createTitleRightImageButton(int resId) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(resId);
		return iv;
	}
	@Override
	public int getTitleRightImageButtonRightMargin() {
		return SystemUtils.dipToPixel(mContext, 15);
	}
	
	@Override
	public int getTitleRightImageButtonTopMargin() {
		return SystemUtils.dipToPixel(mContext, 16);
	}
	
	@Override
	public Dialog createYesNoDialog(Context context, String strYes,
			String strNo, String strMessage,int iconId, String title,
			DialogInterface.OnClickListener listener) {
		TXDialog dialog = new TXDialog(context);
		// The same listener is attached to both buttons, so it has to tell them apart from its
		// callback arguments.
		dialog.setMessage(strMessage).
		setPositiveButton(strYes, listener);
		// A null strNo gives a single-button dialog, and a null title leaves the title unset.
		if(strNo != null){
			dialog.setNegativeButton(strNo, listener);
		}
		if(title != null){
			dialog.setTitle(title);
		}
		return dialog;
	}
	
	public TXAreaDialog createChooseAreaDialog(Context context){
		TXAreaDialog dialog  = new TXAreaDialog(context);
		// The button and title strings come from the application context, not from the context
		// argument.
		dialog.setPositiveButton(XApplication.getApplication().getString(android.R.string.ok));
		dialog.setNegativeButton(XApplication.getApplication().getString(android.R.string.cancel));
		dialog.setTitle(XApplication.getApplication().getString(R.string.fill_info_toast_hometown));
		return dialog;
	}
}
