/*
 * Common base activity. onCreate fills a BaseAttribute through onInitAttribute, builds the screen
 * from it and picks the layout: the attribute's id, or else a layout named after the class. It
 * reports lifecycle to XApplication and pause and back presses to registered ActivityPlugins, and
 * offers title-right buttons, yes/no dialogs and a progress overlay through ActivityScreen. It
 * also hides the soft keyboard on taps outside registered edit texts, and runs a camera or album
 * pick, with an optional system crop, that ends in onPictureChoosed.
 */
package com.garbenor.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.im.ui.simpleimpl.ChooseAlbumActivity;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends FragmentActivity{
	
	/**
	 * Request codes for the photo flow, matched in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 0xf001;
	private static final int REQUEST_ALBUM = 0xf002;
	private static final int REQUEST_CROP = 0xf003;
	
	/**
	 * Filled by subclasses in onInitAttribute before the screen is built.
	 */
	public static class BaseAttribute{
		public boolean mAddBackButton;
		public int mTitleTextStringId;
		public int mActivityLayoutId;
		public boolean mHasTitle = true;
	}
	
	protected ActivityScreen mBaseScreen;
	protected ToastManager mToastManager;
	protected TextView mTextViewTitle;
	protected View mRelativeLayoutTitle;
	
	/**
	 * When true, a camera or album photo goes through the crop step before onPictureChoosed.
	 */
	protected boolean mIsChoosePhotoCrop;
	
	private final List<Object> mPlugins = new ArrayList<Object>();
	private final List<EditText> mEditTextsHideIMM = new ArrayList<EditText>();
	
	/**
	 * Path and name of the photo in progress, set at launch and replaced by the album or crop
	 * result.
	 */
	private String mPhotoPath;
	private String mPhotoName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToastManager = ToastManager.getInstance(this);
		BaseAttribute ba = new BaseAttribute();
		onInitAttribute(ba);
		mBaseScreen = XScreenFactory.createScreen(this, ba);
		int layoutId = ba.mActivityLayoutId;
		if(layoutId == 0){
			// Example: a class named ProfileEditActivity gives "profileedit", so the layout
			// activity_profileedit is looked up.
			String name = getClass().getSimpleName().replace("Activity", "").toLowerCase(Locale.ENGLISH);
			layoutId = getResources().getIdentifier("activity_" + name, "layout", getPackageName());
		}
		// getIdentifier returns 0 when no such layout exists; then no content is set and the title
		// fields stay null.
		if(layoutId != 0){
			mBaseScreen.setContentView(layoutId);
			mTextViewTitle = mBaseScreen.mTextViewTitle;
			mRelativeLayoutTitle = mBaseScreen.mViewTitle;
		}
		XApplication.getApplication().onActivityCreate(this);
	}
	
	protected void onInitAttribute(BaseAttribute ba){
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		XApplication.getApplication().onActivityResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		for(ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)){
			p.onPause();
		}
		XApplication.getApplication().onActivityPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XApplication.getApplication().onActivityDestory(this);
	}
	
	@Override
	public void onBackPressed() {
		for(ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)){
			// Plugins are asked in registration order, and the first to return true consumes the
			// press.
			if(p.onBackPressed()){
				return;
			}
		}
		super.onBackPressed();
	}
	
	public ActivityScreen getBaseScreen(){
		return mBaseScreen;
	}
	
	public View addTextButtonInTitleRight(int textId){
		return addTitleRightButton(mBaseScreen.createTitleRightTextButton(textId),
				mBaseScreen.getTitleRightTextButtonRightMargin(), 
				mBaseScreen.getTitleRightTextButtonTopMargin());
	}
	
	public View addImageButtonInTitleRight(int resId){
		return addTitleRightButton(mBaseScreen.createTitleRightImageButton(resId),
				mBaseScreen.getTitleRightImageButtonRightMargin(), 
				mBaseScreen.getTitleRightImageButtonTopMargin());
	}
	
	private View addTitleRightButton(View v,int rightMargin,int topMargin){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightButtonClicked(v);
			}
		});
		return mBaseScreen.addTitleRightView(v, rightMargin, topMargin);
	}
	
	protected void onTitleRightButtonClicked(View v){
	}
	
	public void showYesNoDialog(int messageId,DialogInterface.OnClickListener listener){
		showYesNoDialog(R.string.yes, R.string.no, messageId, listener);
	}
	
	public void showYesNoDialog(int yesTextId,int messageId,DialogInterface.OnClickListener listener){
		showYesNoDialog(yesTextId, R.string.cancel, messageId, listener);
	}
	
	public void showYesNoDialog(int yesTextId,int noTextId,int messageId,DialogInterface.OnClickListener listener){
		// A child activity's dialog is built on its parent activity.
		Activity context = getParent() == null ? this : getParent();
		mBaseScreen.createYesNoDialog(context, getString(yesTextId), 
				noTextId == 0 ? null : getString(noTextId), getString(messageId), 0, null, listener).show();
	}
	
	public void showXProgressDialog(){
		mBaseScreen.showXProgressDialog();
	}
	
	public void dismissXProgressDialog(){
		mBaseScreen.dismissXProgressDialog();
	}
	
	public void setIsXProgressFocusable(boolean focusable){
		mBaseScreen.setIsXProgressFocusable(focusable);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void registerPlugin(Object plugin){
		mPlugins.add(plugin);
		if(plugin instanceof ActivityPlugin){
			((ActivityPlugin)plugin).setActivity(this);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> Collection<T> getPlugins(Class<T> cls){
		List<T> ret = new ArrayList<T>();
		for(Object o : mPlugins){
			// isInstance also matches subclasses and implementations of cls.
			if(cls.isInstance(o)){
				ret.add((T)o);
			}
		}
		return ret;
	}
	
	public void registerEditTextForClickOutSideHideIMM(EditText editText){
		mEditTextsHideIMM.add(editText);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A down touch outside the visible area of the focused registered field closes the
		// keyboard, and the touch is still dispatched as usual.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			for(EditText et : mEditTextsHideIMM){
				Rect r = new Rect();
				if(et.isFocused() && et.getGlobalVisibleRect(r) 
						&& !r.contains((int)ev.getRawX(), (int)ev.getRawY())){
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	// always the system camera
	public void launchCameraPhoto(boolean bSystemCamera){
		// The timestamp name keeps one photo from overwriting the one before.
		mPhotoName = System.currentTimeMillis() + ".jpg";
		mPhotoPath = new File(SystemUtils.getExternalCachePath(this), mPhotoName).getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the image to this file, which onActivityResult reads
		// through mPhotoPath.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
		try{
			startActivityForResult(intent, REQUEST_CAMERA);
		}catch(ActivityNotFoundException e){
			mToastManager.show(R.string.toast_no_camera);
		}
	}
	
	public void launchAlbum(){
		ChooseAlbumActivity.launchForResult(this, REQUEST_ALBUM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the path fields as they were.
		if(resultCode != RESULT_OK){
			return;
		}
		if(requestCode == REQUEST_ALBUM){
			// The album result gives the chosen file's path and display name through extras.
			mPhotoPath = data.getStringExtra("path");
			mPhotoName = data.getStringExtra("displayName");
		}
		// Trace: a camera result with mIsChoosePhotoCrop false goes straight to onPictureChoosed;
		// with it true it falls to the crop branch, and the crop result then arrives here with the
		// crop_ file.
		if(requestCode == REQUEST_CROP || 
				(!mIsChoosePhotoCrop && (requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM))){
			onPictureChoosed(mPhotoPath, mPhotoName);
		}else if(requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM){
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(new File(mPhotoPath)), "image/*");
			intent.putExtra("crop", "true");
			// Subclasses add their crop extras here, before the output file is set.
			onSetCropExtra(intent);
			mPhotoName = "crop_" + System.currentTimeMillis() + ".jpg";
			mPhotoPath = new File(SystemUtils.getExternalCachePath(this), mPhotoName).getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
			// return-data false asks the crop activity to write to EXTRA_OUTPUT instead of
			// returning image data in the intent.
			intent.putExtra("return-data", false);
			startActivityForResult(intent, REQUEST_CROP);
		}
	}
	
	protected void onSetCropExtra(Intent intent){
	}
	
	protected void onPictureChoosed(String filePath,String displayName){
	}
}
