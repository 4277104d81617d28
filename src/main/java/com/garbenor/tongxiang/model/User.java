/*
 * User profile parsed from a server JSON object by JsonParseUtils.parseAll, with a null id passed
 * to IDObject. Besides plain getters, it derives a Sex from the stored code, uses the avatar
 * thumbnail as the picture, and joins province, city and district into area strings.
 */
package com.garbenor.tongxiang.model;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class User extends IDObject{
	private static final long serialVersionUID = 1L;

	private String mName;
	private String mSex;
	private Avatar mAvatar;
	private String mSignature;
	private String mProvince;
	private String mCity;
	private String mDistrict;
	private String mDistance;
	private String mLocation;
	/**
	 * Lists start empty, so the getters return an empty list rather than null unless parsing or
	 * setTags replaces them.
	 */
	private List<Tag> mTags = new ArrayList<Tag>();
	private List<Avatar> mAlbum = new ArrayList<Avatar>();
	private List<Group> mGroups = new ArrayList<Group>();

	public User(JSONObject jo) {
		super(null);
		JsonParseUtils.parseAll(jo, this);
	}

	public String getName() {
		return mName;
	}

	public Sex getSex() {
		// Only the string "2" (FEMALE's code) gives FEMALE; any other value, null included, gives
		// MALE.
		return Sex.FEMALE.getStringValue().equals(mSex) ? Sex.FEMALE : Sex.MALE;
	}

	public Avatar getAvatar() {
		return mAvatar;
	}

	public String getPicUrl() {
		// Null-safe in the same way as Group.getThumbAvatar.
		return mAvatar == null ? null : mAvatar.getThumb();
	}

	public String getSignature() {
		return mSignature;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getAreaLevel2() {
		// Parts are joined with a single space: city A and district B give "A B". A null part
		// appears as the text null.
		return mCity + " " + mDistrict;
	}

	public String getAreaLevel3() {
		return mProvince + " " + mCity + " " + mDistrict;
	}

	public String getDistance() {
		return mDistance;
	}

	public String getLocation() {
		return mLocation;
	}

	public List<Tag> getTags() {
		return mTags;
	}

	public void setTags(List<Tag> tags) {
		mTags = tags;
	}

	public List<Avatar> getAlbum() {
		return mAlbum;
	}

	public List<Group> getGroups() {
		return mGroups;
	}
}
