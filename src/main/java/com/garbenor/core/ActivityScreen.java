/*
 * Builds an activity's content: either the layout alone, or a vertical stack of a title bar above
 * the layout, with centered title text and an optional back button. Overridable methods create the
 * back button and the title's right-side buttons and give their margins. It also builds yes/no
 * dialogs and runs a full-screen progress overlay that counts show requests and hides once each
 * has been dismissed.
 */
package com.garbenor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.utils.SystemUtils;

public class ActivityScreen {

	protected Context mContext;
	/**
	 * Set only when the title bar is built.
	 */
	protected ViewGroup mViewTitle;
	
	private final Activity mActivity;
	private final BaseActivity.BaseAttribute mBaseAttribute;
	
	/**
	 * Package-visible so BaseActivity can copy it after setContentView; it stays null without a
	 * title.
	 */
	TextView mTextViewTitle;
	private View mButtonBack;
	
	private View mViewXProgress;
	/**
	 * Number of show calls not yet matched by a dismiss.
	 */
	private int mXProgressCount;
	private boolean mIsXProgressFocusable;
	
	public ActivityScreen(Activity activity,BaseActivity.BaseAttribute ba) {
		mActivity = activity;
		mContext = activity;
		mBaseAttribute = ba;
	}
	
	void setContentView(int layoutId){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Without a title the layout is set directly, and the title fields stay null.
		if(!mBaseAttribute.mHasTitle){
			mActivity.setContentView(layoutId);
			return;
		}
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		// Inflated against root so the XML layout params apply, then attached with addView.
		mViewTitle = (ViewGroup)inflater.inflate(R.layout.title, root, false);
		root.addView(mViewTitle);
		mTextViewTitle = (TextView)inflater.inflate(R.layout.textview_title, mViewTitle, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mViewTitle.addView(mTextViewTitle, lp);
		// 0 means no title string was given, so the text stays as inflated.
		if(mBaseAttribute.mTitleTextStringId != 0){
			mTextViewTitle.setText(mBaseAttribute.mTitleTextStringId);
		}
		if(mBaseAttribute.mAddBackButton){
			mButtonBack = onCreateTitleBackButton();
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap goes through onBackPressed, so activity plugins can intercept it.
					mActivity.onBackPressed();
				}
			});
			lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.leftMargin = SystemUtils.dipToPixel(mContext, 10);
			mViewTitle.addView(mButtonBack, lp);
		}
		// Height 0 with weight 1 gives the content all the space below the title.
		root.addView(inflater.inflate(layoutId, root, false), 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mActivity.setContentView(root);
	}
	
	public View getButtonBack(){
		return mButtonBack;
	}
	
	public View onCreateTitleBackButton(){
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(R.drawable.nav_image_back);
		return iv;
	}
	
	View addTitleRightView(View v,int rightMargin,int topMargin){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = rightMargin;
		lp.topMargin = topMargin;
		mViewTitle.addView(v, lp);
		return v;
	}
	
	public View createTitleRightTextButton(int textId){
		TextView tv = new TextView(mContext);
		tv.setText(textId);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}
	
	public int getTitleRightTextButtonRightMargin(){
		return SystemUtils.dipToPixel(mContext, 10);
	}
	
	public int getTitleRightTextButtonTopMargin(){
		return SystemUtils.dipToPixel(mContext, 14);
	}
	
	public View createTitleRightImageButton(int resId){
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(resId);
		return iv;
	}
	
	public int getTitleRightImageButtonRightMargin(){
		return SystemUtils.dipToPixel(mContext, 10);
	}
	
	public int getTitleRightImageButtonTopMargin(){
		return SystemUtils.dipToPixel(mContext, 12);
	}
	
	public Dialog createYesNoDialog(Context context,String strYes,String strNo,
			String strMessage,int iconId,String title,DialogInterface.OnClickListener listener){
		AlertDialog.Builder b = new AlertDialog.Builder(context)
			.setMessage(strMessage)
			.setPositiveButton(strYes, listener);
		// With null negative text the dialog has one button; both buttons share one listener,
		// which tells them apart by its which argument.
		if(strNo != null){
			b.setNegativeButton(strNo, listener);
		}
		if(title != null){
			b.setTitle(title);
		}
		if(iconId != 0){
			b.setIcon(iconId);
		}
		return b.create();
	}
	
	public void showXProgressDialog(){
		// The overlay is added over the content once, then shown and hidden as needed.
		if(mViewXProgress == null){
			mViewXProgress = LayoutInflater.from(mContext).inflate(R.layout.xprogress, null);
			mActivity.addContentView(mViewXProgress, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// When clickable, the overlay takes the touches, so the screen beneath cannot be used
		// while it shows.
		mViewXProgress.setClickable(mIsXProgressFocusable);
		mViewXProgress.setVisibility(View.VISIBLE);
		++mXProgressCount;
	}
	
	public void dismissXProgressDialog(){
		// Example: two shows then two dismisses: the count goes 2 to 1 and the overlay stays, then
		// 1 to 0 and it hides; another dismiss at 0 does nothing.
		if(mXProgressCount > 0 && --mXProgressCount == 0){
			mViewXProgress.setVisibility(View.GONE);
		}
	}
	
	public void dismissAllXProgressDialog(){
		if(mXProgressCount > 0){
			// Setting the count to 1 lets a single dismiss hide the overlay, however many shows
			// are pending.
			mXProgressCount = 1;
			dismissXProgressDialog();
		}
	}
	
	void setIsXProgressFocusable(boolean focusable){
		mIsXProgressFocusable = focusable;
	}
}
