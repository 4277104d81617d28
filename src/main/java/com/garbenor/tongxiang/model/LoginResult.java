/*
 * Reads only status, using optString so a missing key does not throw.
 */
package com.garbenor.tongxiang.model;

import org.json.JSONObject;

public class LoginResult {

	public String status;

	public LoginResult(JSONObject jo) {
		status = jo.optString("status");
	}
}
