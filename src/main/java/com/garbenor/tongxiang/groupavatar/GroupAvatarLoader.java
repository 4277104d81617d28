/*
 * Shows a group's picture by passing its mPic to XApplication.setBitmap, with the avatar_user
 * drawable as the default image.
 */
package com.garbenor.tongxiang.groupavatar;

import android.widget.ImageView;

import com.zenravio.cichu.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.VCardProvider;

public class GroupAvatarLoader extends VCardProvider.AvatarLoader<GroupAvatar>{

	@Override
	public void onUpdateView(ImageView holder, String item, GroupAvatar result) {
		XApplication.setBitmap(holder, result.mPic, R.drawable.avatar_user);
	}

}
