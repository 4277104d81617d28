/*
 * Posts user_id and type, taken from params 0 and 1, and returns the relation string from the
 * response.
 */
package com.garbenor.tongxiang.runner.user;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

import org.json.JSONObject;

public class GetFollowRelationRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.add("user_id", (String) event.getParamAtIndex(0));
		params.add("type", (String) event.getParamAtIndex(1));
		JSONObject jo = doPost(event, "http://api.service.example/tongxiangapi/user/relation", params);
		// getString throws when relation is missing, so success is set only when the field exists.
		event.addReturnParam(jo.getString("relation"));
		event.setSuccess(true);
	}

}
