/*
 * Group profile model built from a server JSON object. IDObject is constructed with a null id,
 * then JsonParseUtils.parseAll fills the fields, and the getters return them unchanged. The member
 * count is held as a string, kept apart from the member list.
 */
package com.garbenor.tongxiang.model;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import java.util.List;

import org.json.JSONObject;

public class Group extends IDObject{
	private static final long serialVersionUID = 1L;

	private String mName;
	private Avatar mAvatar;
	private String mSignature;
	private String mMembers;
	private List<IDAndAvatarThumb> mMember_list;
	private String mRelation;
	private String mStatus;
	private String mUser_id;
	private Tag mTag;
	private String mDistance;

	public Group(JSONObject jo) {
		super(null);
		JsonParseUtils.parseAll(jo, this);
	}

	public String getName() {
		return mName;
	}

	public Avatar getAvatar() {
		return mAvatar;
	}

	public String getThumbAvatar() {
		// Null-safe: a group without an avatar yields null instead of throwing.
		return mAvatar == null ? null : mAvatar.getThumb();
	}

	public String getSignature() {
		return mSignature;
	}

	public String getMembers() {
		return mMembers;
	}

	public List<IDAndAvatarThumb> getMember_list() {
		return mMember_list;
	}

	public String getRelation() {
		return mRelation;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getUser_id() {
		return mUser_id;
	}

	public Tag getTag() {
		return mTag;
	}

	public String getDistance() {
		return mDistance;
	}
}
