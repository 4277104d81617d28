/*
 * Serializable tag that JsonParseUtils.parseAll fills into public fields; has_check stays false
 * unless parsing sets it.
 */
package com.garbenor.tongxiang.model;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Tag implements Serializable{
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String icon;
	public String color;
	public boolean has_check;

	public Tag(JSONObject jo) {
		JsonParseUtils.parseAll(jo, this);
	}
}
