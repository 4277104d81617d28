/*
 * Posts with no parameters and returns the response's online_number string as the only return
 * value. getString throws if that key is absent.
 */
package com.garbenor.tongxiang.runner.call;

import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

import org.json.JSONObject;

public class GetCallNumberRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jObject = doPost(event, "http://api.service.example/tongxiangapi/call/number",null);
		event.addReturnParam(jObject.getString("online_number"));
		event.setSuccess(true);
	}

}
