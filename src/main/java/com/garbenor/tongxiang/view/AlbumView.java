package com.garbenor.tongxiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garbenor.tongxiang.model.Avatar;

import java.util.ArrayList;
import java.util.List;

/** a photo of a user's album: knows the urls of the whole album and its own place in them */
public class AlbumView extends ImageView {

	private List<String> mUrls;
	private int mIndex;
	private boolean mHasPhoto;
	private Avatar mAvatar;

	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<String> getUrls() {
		return mUrls;
	}

	public void setUrls(ArrayList<String> urls) {
		mUrls = urls;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public boolean hasPhoto() {
		return mHasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		mHasPhoto = hasPhoto;
	}

	public Avatar getAvatar() {
		return mAvatar;
	}

	public void setAvatar(Avatar avatar) {
		mAvatar = avatar;
	}
}
