/*
 * Serializable avatar with an original and a thumbnail value, both filled from a JSON object by
 * JsonParseUtils.parseAll.
 */
package com.garbenor.tongxiang.model;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Avatar implements Serializable{
	private static final long serialVersionUID = 1L;

	private String mOrigin;
	private String mThumb;

	public Avatar(JSONObject jo) {
		JsonParseUtils.parseAll(jo, this);
	}

	public String getOrigin() {
		return mOrigin;
	}

	public String getThumb() {
		return mThumb;
	}
}
