/*
 * Sends longitude, latitude and a location text, all strings taken from params 0 to 2, and ignores
 * the response; success means only that the post did not throw.
 */
package com.garbenor.tongxiang.runner.user;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

public class PostLocationRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.add("lng", (String) event.getParamAtIndex(0));
		params.add("lat", (String) event.getParamAtIndex(1));
		params.add("location", (String) event.getParamAtIndex(2));
		doPost(event, "http://api.service.example/tongxiangapi/user/location", params);
		event.setSuccess(true);
	}

}
