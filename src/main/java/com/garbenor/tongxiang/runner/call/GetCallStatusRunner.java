/*
 * Fetches the call status with a parameterless post. It returns a
 * RandomCallRecentChatHandler.CallStatus, built from the whole response by
 * JsonParseUtils.buildObject, as the only return value.
 */
package com.garbenor.tongxiang.runner.call;

import com.garbenor.core.Event;
import com.garbenor.extention.webrtc.RandomCallRecentChatHandler;
import com.garbenor.tongxiang.runner.HttpRunner;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class GetCallStatusRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jObject = doPost(event, "http://api.service.example/tongxiangapi/call/status",null);
		event.addReturnParam(JsonParseUtils.buildObject(RandomCallRecentChatHandler.CallStatus.class, jObject));
		event.setSuccess(true);
	}

}
