/*
 * Posts a random-call record to the same record endpoint that MakeCallRecordRunner uses, with
 * user_id from parameter 0 and duration from parameter 1.
 */
package com.garbenor.tongxiang.runner.call;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

public class UploadRandomCallRecordRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = (String) event.getParamAtIndex(0);
		// toString lets the duration parameter be any object, such as a number, unlike the String
		// cast used for the user id.
		String duration = event.getParamAtIndex(1).toString();
		RequestParams rp = new RequestParams();
		rp.add("user_id", uid);
		rp.add("duration", duration);
		doPost(event, "http://api.service.example/tongxiangapi/call/record", rp);
		event.setSuccess(true);
	}

}
