/*
 * Shows the local user's profile (avatar, signature, nickname, hometown, tags and an album of up
 * to seven photos) and lets the user edit each part. initView and every finished
 * HTTP_UpdateUserInfo event fill the views from TXUtils.getLocalUser(). A click on a photo slot or
 * the avatar sets mPhotoMode and opens an ActionSheet. The chosen sheet button starts the camera
 * or gallery through the base activity. onPictureChoosed then pushes an HTTP_PostFile event that
 * carries the mode, and onEventRunEnd reads the mode back to send either the new avatar or the
 * whole rebuilt album as an HTTP_UpdateUserInfo event.
 */
package com.garbenor.tongxiang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.tongxiang.TXApplication;
import com.garbenor.tongxiang.TXScreen;
import com.garbenor.tongxiang.adapter.XTagViewAdapter;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.Avatar;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.ActionSheet;
import com.garbenor.tongxiang.view.AlbumView;
import com.garbenor.tongxiang.view.TagViewRightGroup;
import com.garbenor.tongxiang.view.dialog.TXAreaDialog;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, area-dialog listener and ActionSheet listener, so every callback
 * below runs on this activity and shares its fields.
 */
public class MyUserInfoActivity extends XBaseActivity implements View.OnClickListener,
		TXAreaDialog.OnAreaChooseEndListener,ActionSheet.ActionSheetListener{

	/**
	 * The seven album slots all route their clicks through the injected click="onClick". They
	 * match no fixed id there and are dispatched by the AlbumView type check.
	 */
	@ViewInject(id = R.id.img_album_no1, click = "onClick")
	AlbumView mImgAlbumNo1;
	@ViewInject(id = R.id.img_album_no2, click = "onClick")
	AlbumView mImgAlbumNo2;
	@ViewInject(id = R.id.img_album_no3, click = "onClick")
	AlbumView mImgAlbumNo3;
	@ViewInject(id = R.id.img_album_no4, click = "onClick")
	AlbumView mImgAlbumNo4;
	@ViewInject(id = R.id.img_album_no5, click = "onClick")
	AlbumView mImgAlbumNo5;
	@ViewInject(id = R.id.img_album_no6, click = "onClick")
	AlbumView mImgAlbumNo6;
	@ViewInject(id = R.id.img_album_no7, click = "onClick")
	AlbumView mImgAlbumNo7;
	
	@ViewInject(click = "onClick", id = R.id.layout_headpic)
	RelativeLayout mLayoutHeadPic;
	@ViewInject(click = "onClick", id = R.id.img_headpic)
	RoundAngleImageView mImgHeadPic;
	@ViewInject(id = R.id.tv_sign)
	TextView mTextSign;
	@ViewInject(id = R.id.tv_nickname)
	TextView mTextNickName;
	@ViewInject(id = R.id.tv_hometown)
	TextView mTextHometown;
	@ViewInject(id = R.id.vg_tag)
	TagViewRightGroup mViewGroupTag;
	@ViewInject(click = "onClick", id = R.id.layout_nickname)
	RelativeLayout mLayoutNickName;
	@ViewInject(click = "onClick", id = R.id.layout_hometown)
	RelativeLayout mLayoutHometown;
	@ViewInject(click = "onClick", id = R.id.layout_tag)
	RelativeLayout mLayoutTag;
	@ViewInject(click = "onClick", id = R.id.layout_sign)
	RelativeLayout mLayoutSign;
	
	/**
	 * Second album row; loadAlbum makes it visible only when the album holds more than three
	 * photos.
	 */
	@ViewInject(id = R.id.layout_album_line2)
	LinearLayout mLayoutAlbumLine2;
	
	/**
	 * Upload modes; each is passed as the third HTTP_PostFile parameter and read back at index 2
	 * when the upload ends.
	 */
	private static final int PHOTO_MODE_AVATAR = 1;
	private static final int PHOTO_MODE_ALBUM = 2;
	/**
	 * Set by onClick before the picker sheet opens and read only in onPictureChoosed. While it is
	 * still 0, a chosen picture triggers no upload.
	 */
	private int mPhotoMode;
	private TXAreaDialog mDialog;
	/**
	 * Original-size avatar URL that a tap on the head image opens, but only while mHasHeadPic is
	 * true.
	 */
	private String mXPicUrl;
	private boolean mHasHeadPic;
	/**
	 * onOtherButtonClick tells the two sheets apart by reference. Each field must therefore hold
	 * the instance most recently shown.
	 */
	private ActionSheet mActionSheet;
	
	private ActionSheet mActionSheetAlbum;
	/**
	 * Photo tapped in a filled album slot; a delete matches album entries against its thumb URL.
	 */
	private Avatar mCurrentAvatar;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);

		// Adds the back button and sets the title text from the string resource.
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.my_info_title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Turns on cropping of chosen pictures; onSetCropExtra then fixes the crop ratio.
		mIsChoosePhotoCrop = true;
		super.onCreate(savedInstanceState);
		// Binds the annotated fields and their click handlers. initView reads those fields, so
		// this call must come first.
		FinalActivity.initInjectedView(this);
		
		
		// Registers for profile-update events so onEventRunEnd receives them and can redraw.
		addAndManageEventListener(TXEventCode.HTTP_UpdateUserInfo);
		initView();
	}

	private void initView() {
		setTheme(R.style.ActionSheetStyleIOS7);
		// The dialog reports the picked province, city and district back through onAreaChooseEnd.
		mDialog = ((TXScreen)mBaseScreen).createChooseAreaDialog(this);
		mDialog.setOnAreaChooseEndListener(this);
		User user = TXUtils.getLocalUser();
		if(user != null){
			loadView(user);
			// A null album becomes an empty list, so loadAlbum shows just the single add slot.
			ArrayList<Avatar> album = new ArrayList<Avatar>();
			if(user.getAlbum() != null){
				album = (ArrayList<Avatar>) user.getAlbum();
			}
			loadAlbum(album);
		}
	}
	
	private void loadView(User user){
		// Without a non-empty thumb, mHasHeadPic stays false and a tap on the head image opens the
		// picker instead of the viewer.
		if(user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getThumb())){
			TXApplication.setBitmap(mImgHeadPic, user.getAvatar().getThumb(),
					R.drawable.avatar_user);
			mHasHeadPic = true;
			mXPicUrl = user.getAvatar().getOrigin();
		}
		mTextSign.setText(user.getSignature());
		mTextNickName.setText(user.getName());
		mTextHometown.setText(user.getAreaLevel3());
		ArrayList<Tag> tags = (ArrayList<Tag>) user.getTags();
		XTagViewAdapter adapter = new XTagViewAdapter(this);
		// Gives the tag views a 5dp horizontal and vertical gap, converted to pixels for this
		// screen.
		mViewGroupTag.setDividerWidth(SystemUtils.dipToPixel(this, 5));
		mViewGroupTag.setDividerHeight(SystemUtils.dipToPixel(this, 5));
		mViewGroupTag.setAdapter(adapter);
		adapter.replaceAll(tags);
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(evt.getEventCode() == TXEventCode.HTTP_PostFile){
			if(evt.isSuccess()){
				// the third upload parameter carries the photo mode
				int mode = (Integer) evt.getParamAtIndex(2);
				if(mode == PHOTO_MODE_AVATAR){
					String url = (String) evt.getReturnParamAtIndex(0);
					String thumburl = (String) evt.getReturnParamAtIndex(1);
					XApplication.setBitmap(mImgHeadPic, thumburl,
							R.drawable.avatar_user);
					mHasHeadPic = true;
					mXPicUrl = url;
					
					// The new avatar is sent as a JSON string with "origin" and "thumb" keys under
					// the "avatar" field.
					JSONObject jo = new JSONObject();
					try {
						jo.put("origin", url);
						jo.put("thumb", thumburl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HashMap<String, String> updateInfo = new HashMap<String, String>();
					updateInfo.put("avatar", jo.toString());
					pushEvent(TXEventCode.HTTP_UpdateUserInfo, updateInfo);
					
				}else if(mode == PHOTO_MODE_ALBUM){
					String url = (String) evt.getReturnParamAtIndex(0);
					String thumburl = (String) evt.getReturnParamAtIndex(1);
					JSONObject jo = new JSONObject();
					try {
						jo.put("origin", url);
						jo.put("thumb", thumburl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Appends the uploaded photo to the stored album and sends the full list. For
					// example, three stored photos plus this upload send an array of four.
					ArrayList<Avatar> album = (ArrayList<Avatar>) TXUtils
							.getLocalUser().getAlbum();
					if(album == null)
						album = new ArrayList<Avatar>();
					Avatar avatar = new Avatar(jo);
					album.add(avatar);
					pushAlbum(album);
				}
			}else{
				// A failed upload only shows the failure message; the mode and views stay
				// unchanged.
				mToastManager.show(evt.getFailMessage());
			}
		}else if (evt.getEventCode() == TXEventCode.HTTP_UpdateUserInfo) {
			// Redraws every field and the album from the local user after any profile update ends.
			User u = TXUtils.getLocalUser();
			if (u != null) {
				loadView(u);
				ArrayList<Avatar> album = new ArrayList<Avatar>();
				if(u.getAlbum() != null){
					album = (ArrayList<Avatar>) u.getAlbum();
				}
				loadAlbum(album);
			}
		}
	}

	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Equal aspect values make the crop square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// Each mode sends its own first parameter ("1" or "2") and the file path. The mode itself
		// goes last so the result handler can branch on it.
		if(mPhotoMode == PHOTO_MODE_AVATAR){
			pushEvent(TXEventCode.HTTP_PostFile,
					"1", filePath, PHOTO_MODE_AVATAR);
		}else if(mPhotoMode == PHOTO_MODE_ALBUM){
			pushEvent(TXEventCode.HTTP_PostFile,
					"2", filePath, PHOTO_MODE_ALBUM);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_headpic) {
			mPhotoMode = PHOTO_MODE_AVATAR;
			showActionSheet();
		} else if (id == R.id.img_headpic) {
			// Tapping the head image opens the original photo when one exists; otherwise it acts
			// like tapping the head row.
			if (mHasHeadPic) {
				LookPhotosActivity.launch(this, mXPicUrl, null);
			} else {
				mPhotoMode = PHOTO_MODE_AVATAR;
				showActionSheet();
			}
		} else if (id == R.id.layout_nickname) {
			SystemUtils.launchActivity(this,
					ChangeNicknameActivity.class);
			TXUtils.slidingIn(MyUserInfoActivity.this);
		} else if (id == R.id.layout_hometown) {
			chooseArea();
		} else if (id == R.id.layout_tag) {
			SystemUtils.launchActivity(this, ChangeTagActivity.class);
			TXUtils.slidingIn(MyUserInfoActivity.this);
		} else if (id == R.id.layout_sign) {
			SystemUtils.launchActivity(this,ChangeSignActivity.class);
			TXUtils.slidingIn(MyUserInfoActivity.this);
		}else if(v instanceof AlbumView){
			AlbumView albumView = (AlbumView) v;
			if(albumView.hasPhoto()){
				mCurrentAvatar = albumView.getAvatar();
				showActionSheetAlbum();
			}else{
				mPhotoMode = PHOTO_MODE_ALBUM;
				showActionSheet();
			}
		}
	}

	private void chooseArea() {
		// Skips show() while the dialog is already up, so repeated taps do not stack it.
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void showActionSheet() {
		mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.photograph),
						getString(R.string.choose_from_albums))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	public void showActionSheetAlbum() {
		mActionSheetAlbum = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.delete))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if(actionSheet == mActionSheet){
			// Index 0 is "photograph" and index 1 is "choose from albums", following the button
			// order in showActionSheet. Both modes make the same call here, because mPhotoMode
			// only matters once the picture returns.
			if (index == 0) {
				if(mPhotoMode ==PHOTO_MODE_AVATAR){
					launchCameraPhoto(true);
				}else if(mPhotoMode ==PHOTO_MODE_ALBUM){
					launchCameraPhoto(true);
				}
			} else if (1 == index) {
				if(mPhotoMode ==PHOTO_MODE_AVATAR){
					launchAlbum();
				}else if(mPhotoMode ==PHOTO_MODE_ALBUM){
					launchAlbum();
				}
			} 
		}else if(actionSheet == mActionSheetAlbum){
			// Index 0 is the sheet's only other button, delete.
			if(index == 0){
				ArrayList<Avatar> album = (ArrayList<Avatar>) TXUtils
						.getLocalUser().getAlbum();
				ArrayList<Avatar> delList = new ArrayList<Avatar>();
				// Collects every entry whose thumb equals the tapped one, so duplicate entries go
				// together. They are removed after the loop, which avoids changing the list while
				// iterating it.
				for(Avatar avatar:album){
					if(mCurrentAvatar.getThumb().equals(avatar.getThumb())){
						delList.add(avatar);
					}
				}
				album.removeAll(delList);
				pushAlbum(album);
			}
		}
	}

	@Override
	public void onAreaChooseEnd(String province, String city, String district) {
		// The label changes at once and is not rolled back; the update runs without a progress
		// indicator.
		mTextHometown.setText(province + " " + city + " " + district);
		HashMap<String, String> updateInfo = new HashMap<String,String>();
		updateInfo.put("province", province);
		updateInfo.put("city",city);
		updateInfo.put("district", district);
		pushEventNoProgress(TXEventCode.HTTP_UpdateUserInfo,updateInfo);
		
	}
	
	private void pushAlbum(ArrayList<Avatar> album){
		// Rebuilds each avatar as an origin/thumb object. For example, two photos produce a
		// two-element JSON array sent as a string under "album".
		JSONArray jsonArray = new JSONArray();
		for(Avatar avatar:album){
			JSONObject jo = new JSONObject();
			try {
				jo.put("origin", avatar.getOrigin());
				jo.put("thumb", avatar.getThumb());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jo);
		}
		HashMap<String,String> updateInfo=new HashMap<String, String>();
		updateInfo.put("album", jsonArray.toString());
		pushEventNoProgress(TXEventCode.HTTP_UpdateUserInfo, updateInfo);
	}
	
	/**
	 * With three or fewer photos, they fill right-aligned slots ending at slot 3, slot 4 becomes
	 * the add button and earlier slots stay INVISIBLE. For example, size 2 fills slots 2 and 3 and
	 * leaves slot 1 hidden. With four to six photos, slots 1–4 take the first four and the slot
	 * after the last photo becomes the add button. With seven photos, all slots are filled and
	 * none offers adding.
	 */
	private void loadAlbum(ArrayList<Avatar> album){
		int size=album.size();
		if(size>3){
			mLayoutAlbumLine2.setVisibility(View.VISIBLE);
			mImgAlbumNo1.setVisibility(View.VISIBLE);
			mImgAlbumNo2.setVisibility(View.VISIBLE);
			mImgAlbumNo3.setVisibility(View.VISIBLE);
			mImgAlbumNo4.setVisibility(View.VISIBLE);
			mImgAlbumNo1.setHasPhoto(true);
			mImgAlbumNo1.setAvatar(album.get(0));
			XApplication.setBitmap(mImgAlbumNo1, album.get(0).getThumb(),R.drawable.avatar_user);
			mImgAlbumNo2.setHasPhoto(true);
			mImgAlbumNo2.setAvatar(album.get(1));
			XApplication.setBitmap(mImgAlbumNo2, album.get(1).getThumb(),R.drawable.avatar_user);
			mImgAlbumNo3.setHasPhoto(true);
			mImgAlbumNo3.setAvatar(album.get(2));
			XApplication.setBitmap(mImgAlbumNo3, album.get(2).getThumb(),R.drawable.avatar_user);
			mImgAlbumNo4.setHasPhoto(true);
			mImgAlbumNo4.setAvatar(album.get(3));
			XApplication.setBitmap(mImgAlbumNo4, album.get(3).getThumb(),R.drawable.avatar_user);
			// Later slots are INVISIBLE rather than GONE, which presumably keeps the row spacing.
			if(size==4){
				mImgAlbumNo5.setVisibility(View.VISIBLE);
				mImgAlbumNo6.setVisibility(View.INVISIBLE);
				mImgAlbumNo7.setVisibility(View.INVISIBLE);
				mImgAlbumNo5.setHasPhoto(false);
				mImgAlbumNo5.setImageResource(R.drawable.gen_pic_add);
			}else if(size==5){
				mImgAlbumNo5.setVisibility(View.VISIBLE);
				mImgAlbumNo6.setVisibility(View.VISIBLE);
				mImgAlbumNo7.setVisibility(View.INVISIBLE);
				mImgAlbumNo5.setHasPhoto(true);
				mImgAlbumNo5.setAvatar(album.get(4));
				XApplication.setBitmap(mImgAlbumNo5, album.get(4).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo6.setHasPhoto(false);
				mImgAlbumNo6.setImageResource(R.drawable.gen_pic_add);
			}else if(size==6){
				mImgAlbumNo5.setVisibility(View.VISIBLE);
				mImgAlbumNo6.setVisibility(View.VISIBLE);
				mImgAlbumNo7.setVisibility(View.VISIBLE);
				mImgAlbumNo5.setHasPhoto(true);
				mImgAlbumNo5.setAvatar(album.get(4));
				XApplication.setBitmap(mImgAlbumNo5, album.get(4).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo6.setHasPhoto(true);
				mImgAlbumNo6.setAvatar(album.get(5));
				XApplication.setBitmap(mImgAlbumNo6, album.get(5).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo7.setHasPhoto(false);
				mImgAlbumNo7.setImageResource(R.drawable.gen_pic_add);
			}else if(size==7){
				mImgAlbumNo5.setVisibility(View.VISIBLE);
				mImgAlbumNo6.setVisibility(View.VISIBLE);
				mImgAlbumNo7.setVisibility(View.VISIBLE);
				mImgAlbumNo5.setHasPhoto(true);
				mImgAlbumNo5.setAvatar(album.get(4));
				XApplication.setBitmap(mImgAlbumNo5, album.get(4).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo6.setHasPhoto(true);
				mImgAlbumNo6.setAvatar(album.get(5));
				XApplication.setBitmap(mImgAlbumNo6, album.get(5).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo7.setHasPhoto(true);
				mImgAlbumNo7.setAvatar(album.get(6));
				XApplication.setBitmap(mImgAlbumNo7, album.get(6).getThumb(),R.drawable.avatar_user);
			}
		}else{
			// GONE removes the second row from layout entirely when it has nothing to show.
			mLayoutAlbumLine2.setVisibility(View.GONE);
			if(size==0){
				mImgAlbumNo1.setVisibility(View.INVISIBLE);
				mImgAlbumNo2.setVisibility(View.INVISIBLE);
				mImgAlbumNo3.setVisibility(View.INVISIBLE);
				mImgAlbumNo4.setVisibility(View.VISIBLE);
				mImgAlbumNo4.setHasPhoto(false);
				mImgAlbumNo4.setImageResource(R.drawable.gen_pic_add);
			}else if(size==1){
				mImgAlbumNo1.setVisibility(View.INVISIBLE);
				mImgAlbumNo2.setVisibility(View.INVISIBLE);
				mImgAlbumNo3.setVisibility(View.VISIBLE);
				mImgAlbumNo4.setVisibility(View.VISIBLE);
				mImgAlbumNo3.setHasPhoto(true);
				mImgAlbumNo3.setAvatar(album.get(0));
				XApplication.setBitmap(mImgAlbumNo3, album.get(0).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo4.setHasPhoto(false);
				mImgAlbumNo4.setImageResource(R.drawable.gen_pic_add);
			}else if(size==2){
				mImgAlbumNo1.setVisibility(View.INVISIBLE);
				mImgAlbumNo2.setVisibility(View.VISIBLE);
				mImgAlbumNo3.setVisibility(View.VISIBLE);
				mImgAlbumNo4.setVisibility(View.VISIBLE);
				mImgAlbumNo2.setHasPhoto(true);
				mImgAlbumNo2.setAvatar(album.get(0));
				XApplication.setBitmap(mImgAlbumNo2, album.get(0).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo3.setHasPhoto(true);
				mImgAlbumNo3.setAvatar(album.get(1));
				XApplication.setBitmap(mImgAlbumNo3, album.get(1).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo4.setHasPhoto(false);
				mImgAlbumNo4.setImageResource(R.drawable.gen_pic_add);
			}else if(size==3){
				mImgAlbumNo1.setVisibility(View.VISIBLE);
				mImgAlbumNo2.setVisibility(View.VISIBLE);
				mImgAlbumNo3.setVisibility(View.VISIBLE);
				mImgAlbumNo4.setVisibility(View.VISIBLE);
				mImgAlbumNo1.setHasPhoto(true);
				mImgAlbumNo1.setAvatar(album.get(0));
				XApplication.setBitmap(mImgAlbumNo1, album.get(0).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo2.setHasPhoto(true);
				mImgAlbumNo2.setAvatar(album.get(1));
				XApplication.setBitmap(mImgAlbumNo2, album.get(1).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo3.setHasPhoto(true);
				mImgAlbumNo3.setAvatar(album.get(2));
				XApplication.setBitmap(mImgAlbumNo3, album.get(2).getThumb(),R.drawable.avatar_user);
				mImgAlbumNo4.setHasPhoto(false);
				mImgAlbumNo4.setImageResource(R.drawable.gen_pic_add);
			}
		}
	}
}
