/*
 * Mutable holder for one share action: a title, general content, a separate Sina text, a UMImage
 * and a jump URL string. Unlike most of the models here it is not Serializable, so it is passed
 * only by reference. Every field is null until its setter runs.
 */
package com.garbenor.tongxiang.model;

import com.umeng.socialize.media.UMImage;

public class ShareInfo {

	private String mTitle;
	private String mContent;
	private String mContentSina;
	private UMImage mUmImage;
	private String mJumpUrl;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getContentSina() {
		return mContentSina;
	}

	public void setContentSina(String contentSina) {
		mContentSina = contentSina;
	}

	public UMImage getUmImage() {
		return mUmImage;
	}

	public void setUmImage(UMImage umImage) {
		mUmImage = umImage;
	}

	public String getJumpUrl() {
		return mJumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		mJumpUrl = jumpUrl;
	}
}
