/*
 * Builds the sign-up screen where the user adds an avatar, nickname, sex and hometown to a RegInfo
 * received under the "reg" extra. Choosing a picture uploads it through an HTTP_PostFile event,
 * and a successful result stores both avatar URLs. The "next" title button checks the fields
 * locally, then requests HTTP_GetSensitiveWords. Only when that result passes the nickname check
 * are the fields copied into RegInfo and RegTagActivity started with it. Sex and hometown live in
 * fields set by click handlers and the area dialog callback. The screen finishes itself when
 * LOCAL_MainActivityLaunched arrives.
 */
package com.garbenor.tongxiang.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.TXApplication;
import com.garbenor.tongxiang.TXScreen;
import com.garbenor.tongxiang.activity.TXBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.RegInfo;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.utils.VerifyUtils;
import com.garbenor.tongxiang.view.ActionSheet;
import com.garbenor.tongxiang.view.dialog.TXAreaDialog;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class RegInfoActivity extends TXBaseActivity implements View.OnClickListener, 
	TXAreaDialog.OnAreaChooseEndListener, ActionSheet.ActionSheetListener {
	
	@ViewInject(click="onClick",id=R.id.img_headpic)
	RoundAngleImageView mImgHeadPic;
	
	@ViewInject(click="onClick",id=R.id.img_camera)
	ImageView mImgCamera;
	
	@ViewInject(id=R.id.et_nickname)
	EditText mEditNickName;
	
	@ViewInject(click="onClick",id=R.id.tv_hometown)
	TextView mTextHometown;

	@ViewInject(id=R.id.layout_hometown)
	LinearLayout mLayoutHometown;
	
	@ViewInject(click="onClick",id=R.id.tv_hometown_level1)
	TextView mTextHometownLevel1;
	
	@ViewInject(click="onClick",id=R.id.tv_hometown_level2)
	TextView mTextHometownLevel2;
	
	@ViewInject(click="onClick",id=R.id.tv_hometown_level3)
	TextView mTextHometownLevel3;
	
	@ViewInject(id=R.id.layout_hometown_introduce)
	LinearLayout mLayoutHometownIntroduce;
	
	@ViewInject(click="onClick",id=R.id.layout_sex_male)
	LinearLayout mLayoutSexMale;
	
	@ViewInject(id=R.id.tv_sex_male)
	TextView mTextSexMale;
	
	@ViewInject(id=R.id.tv_sex_female)
	TextView mTextSexFemale;
	
	@ViewInject(click="onClick",id=R.id.layout_sex_female)
	LinearLayout mLayoutSexFemale;
	
	private RegInfo mRegInfo;
	
	/**
	 * Filled only by a successful upload: mXPicUrl from return index 0 and mPicUrl from index 1,
	 * later stored as "origin" and "thumb".
	 */
	private String mPicUrl;
	private String mXPicUrl;
	/**
	 * Becomes true only after a successful upload and is never reset, so a later failed upload
	 * keeps the earlier picture.
	 */
	private boolean mHasHeadPic;
	
	/**
	 * Null until a sex button is clicked, then the string value of Sex.MALE or Sex.FEMALE;
	 * setSexViews and infoIsOk both read it.
	 */
	private String mSex;
	
	private TXAreaDialog mDialog;
	/**
	 * Set together by onAreaChooseEnd; infoIsOk checks only mProvince, so city and district may be
	 * empty.
	 */
	private String mProvince;
	private String mCity;
	private String mDistrict;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base activity
		// initialises.
		mIsChoosePhotoCrop = true;
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and their click="onClick" handlers; initView reads these
		// views, so it must run after this call.
		FinalActivity.initInjectedView(this);
		
		
		addTextButtonWithImageInTitleRight(R.string.btn_next, R.drawable.nav_arrow_right);
		
		addAndManageEventListener(TXEventCode.LOCAL_MainActivityLaunched);
		
		// Throws NullPointerException when the intent has no extras; a missing "reg" key leaves
		// mRegInfo null, and that fails later in onEventRunEnd.
		mRegInfo = (RegInfo) getIntent().getExtras().getSerializable("reg");
		
		initView();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mAddBackButton = true;
		attr.mTitleTextStringId = R.string.fill_info_title;
	}
	
	private void initView() {
		setTheme(R.style.ActionSheetStyleIOS7);
		mDialog = ((TXScreen)mBaseScreen).createChooseAreaDialog(this);
		mDialog.setOnAreaChooseEndListener(this);
		registerEditTextForClickOutSideHideIMM(mEditNickName);
		
		setSexViews();
	}
	
	/**
	 * With no sex chosen, both buttons use the gray unselected style; otherwise the chosen one
	 * gets its coloured background, white text and selected icon. A value matching neither enum
	 * leaves the views unchanged.
	 */
	private void setSexViews() {
		if (TextUtils.isEmpty(mSex)) { // 未选择
			mLayoutSexMale.setBackgroundResource(R.drawable.login_input);
			mTextSexMale.setTextColor(getResources().getColor(R.color.gray_normal));
			mTextSexMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_male, 0, 0, 0);
			
			mLayoutSexFemale.setBackgroundResource(R.drawable.login_input);
			mTextSexFemale.setTextColor(getResources().getColor(R.color.gray_normal));
			mTextSexFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_female, 0, 0, 0);
			
		} else if (mSex.equals(Sex.MALE.getStringValue())) {
			mLayoutSexMale.setBackgroundResource(R.drawable.login_male_bg);
			mTextSexMale.setTextColor(getResources().getColor(R.color.white));
			mTextSexMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_male_selected, 0, 0, 0);
			
			mLayoutSexFemale.setBackgroundResource(R.drawable.login_input);
			mTextSexFemale.setTextColor(getResources().getColor(R.color.gray_normal));
			mTextSexFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_female, 0, 0, 0);
		} else if (mSex.equals(Sex.FEMALE.getStringValue())) {
			mLayoutSexMale.setBackgroundResource(R.drawable.login_input);
			mTextSexMale.setTextColor(getResources().getColor(R.color.gray_normal));
			mTextSexMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_male, 0, 0, 0);
			
			mLayoutSexFemale.setBackgroundResource(R.drawable.login_female_bg);
			mTextSexFemale.setTextColor(getResources().getColor(R.color.white));
			mTextSexFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_female_selected, 0, 0, 0);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		final String nickname = mEditNickName.getText().toString().trim();
		// The trimmed nickname becomes parameter 0 of the event, and onEventRunEnd reads it back
		// from there.
		if (infoIsOk(nickname)){
			pushEventNoProgress(TXEventCode.HTTP_GetSensitiveWords,nickname );
		}
	}
	
	/**
	 * super is not called, so Back only closes the screen when the positive button of the
	 * confirmation dialog is pressed; any other choice keeps it open.
	 */
	@Override
	public void onBackPressed() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					finish();
					TXUtils.slidingOut(RegInfoActivity.this);
				}
			}
		};
		showYesNoDialog(android.R.string.ok, R.string.reg_toast_exit_sure, listener);
		
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	
		if (event.getEventCode() == TXEventCode.HTTP_PostFile) {
			if (event.isSuccess()) {
				mXPicUrl = (String) event.getReturnParamAtIndex(0);
				// The return order is origin URL first, thumbnail second; the thumbnail is the one
				// shown in the avatar view.
				mPicUrl = (String) event.getReturnParamAtIndex(1);
				TXApplication.setBitmap(mImgHeadPic, mPicUrl, R.drawable.login_profile);
				mHasHeadPic = true;
			}else{
				mToastManager.show(event.getFailMessage());
			}
		} else if (event.getEventCode() == TXEventCode.HTTP_GetSensitiveWords) {
			if (event.isSuccess()) {
				String nickName = (String) event.getParamAtIndex(0);
				String [] nameSensitiveWords = (String[]) event.getReturnParamAtIndex(0);
				// When the nickname fails the sensitive-word check, this branch does nothing more
				// and the screen stays open.
				if (VerifyUtils.nameIsNotSensitive(nameSensitiveWords, nickName, false)){
					mRegInfo.setName(nickName);
					mRegInfo.setSex(mSex);
					mRegInfo.setProvince(mProvince);
					mRegInfo.setCity(mCity);
					mRegInfo.setDistrict(mDistrict);
					
					// A key is added only for a non-empty URL. With neither URL the object prints
					// as "{}", which is not empty, so setAvatar at 216 still runs.
					JSONObject avatar = new JSONObject();
					try {
						if (!TextUtils.isEmpty(mPicUrl)){
							avatar.put("thumb", mPicUrl);
						}
						if (!TextUtils.isEmpty(mXPicUrl)){
							avatar.put("origin", mXPicUrl);
								
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					String avatarString = avatar.toString();
					if (!TextUtils.isEmpty(avatarString)){
						mRegInfo.setAvatar(avatarString);
					}
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("reg", mRegInfo);
					// RegInfo travels on under the same "reg" key that RegTagActivity reads. This
					// screen stays open until LOCAL_MainActivityLaunched finishes it.
					SystemUtils.launchActivity(this, RegTagActivity.class, bundle);
					TXUtils.slidingIn(this);
				}
				
	
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}else if (event.getEventCode() == TXEventCode.LOCAL_MainActivityLaunched){
			finish();
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// The upload result comes back in the HTTP_PostFile branch of onEventRunEnd.
		pushEvent(TXEventCode.HTTP_PostFile, "1", filePath); 
	}
	
	/**
	 * Checks run in order and stop at the first failure, with a matching toast: empty nickname, no
	 * sex, emoji in nickname, no province, no uploaded head picture.
	 */
	private boolean infoIsOk(String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			mToastManager.show(R.string.fill_info_toast_nickname);
			return false;
		}
		if (TextUtils.isEmpty(mSex)) {
			mToastManager.show(R.string.fill_info_toast_sex);
			return false;
		}
		if(SystemUtils.hasEmoji(nickname)){
			mToastManager.show(R.string.fill_info_toast_nickname_emoji);
			return false;
		}
		if(TextUtils.isEmpty(mProvince)){
			mToastManager.show(R.string.fill_info_toast_hometown);
			return false;
		}
		if (!mHasHeadPic) {
			mToastManager.show(R.string.fill_info_toast_headpic);
			return false;
		}
		return true;
		
	}
	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Requests a square 1:1 crop for the avatar.
		intent.putExtra("aspectX",1);
		intent.putExtra("aspectY",1);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_headpic) {
			// Once an avatar has uploaded, tapping it previews the original image; before that it
			// opens the picker sheet, like the camera icon.
			if (mHasHeadPic && mXPicUrl != null) {
				LookPhotosActivity.launch(this, mXPicUrl, null);
				
			} else {
				showActionSheet();
			}
		} else if (id == R.id.img_camera) {
			showActionSheet();
		} else if (id == R.id.layout_sex_male) {
			mSex = Sex.MALE.getStringValue();
			setSexViews();
		} else if (id == R.id.layout_sex_female) {
			mSex = Sex.FEMALE.getStringValue();
			setSexViews();
		} else if (id == R.id.tv_hometown || id == R.id.tv_hometown_level1
				|| id == R.id.tv_hometown_level2 || id == R.id.tv_hometown_level3) {
			chooseArea();
		}
	}

	private void chooseArea(){
		
		// The check keeps a second tap from calling show on a dialog that is already visible.
		if (!mDialog.isShowing()){
			mDialog.show();
		}
	}	
	
	public void showActionSheet() {
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles( getString(R.string.photograph),
						getString(R.string.choose_from_albums)
				).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the "photograph" button and 1 the album button, in the order they are added
		// in showActionSheet.
		if (index == 0) {
			launchCameraPhoto(true);
		} else if (1 == index) {
			launchAlbum();

		}
	}

	@Override
	public void onAreaChooseEnd(String province, String city, String district) {
		// INVISIBLE rather than GONE keeps the introduction's space, while the three-level
		// hometown row is shown in place of it.
		mLayoutHometownIntroduce.setVisibility(View.INVISIBLE);
		mLayoutHometown.setVisibility(View.VISIBLE);
		mTextHometownLevel1.setText(province);
		mTextHometownLevel2.setText(city);
		mTextHometownLevel3.setText(district);
		
		mProvince = province;
		mCity = city;
		mDistrict = district;
	}
}
