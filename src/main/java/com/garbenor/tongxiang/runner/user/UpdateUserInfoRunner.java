/*
 * Copies every entry of the HashMap in param 0 into the POST parameters, so callers choose which
 * profile fields are sent. The response is ignored.
 */
package com.garbenor.tongxiang.runner.user;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoRunner extends HttpRunner{

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		// The map is required: a null value throws at entrySet before anything is posted.
		HashMap<String, String> values = (HashMap<String, String>) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		for(Map.Entry<String, String> e : values.entrySet()){
			params.add(e.getKey(), e.getValue());
		}
		doPost(event, "http://api.service.example/tongxiangapi/user/chg", params);
		event.setSuccess(true);
	}

}
