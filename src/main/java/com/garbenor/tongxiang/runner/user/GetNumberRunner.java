/*
 * Posts with no parameters and returns two strings in order: follow_number, then group_number. If
 * either is missing, getString throws before success is set.
 */
package com.garbenor.tongxiang.runner.user;

import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

import org.json.JSONObject;

public class GetNumberRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doPost(event, "http://api.service.example/tongxiangapi/user/number", null);
		event.addReturnParam(jo.getString("follow_number"));
		event.addReturnParam(jo.getString("group_number"));
		event.setSuccess(true);
	}

}
