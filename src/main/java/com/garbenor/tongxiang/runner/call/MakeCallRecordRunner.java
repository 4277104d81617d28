/*
 * Records a call by posting parameter 0 as user_id and parameter 1 as duration, both cast to
 * String. A non-String parameter fails with ClassCastException before any request is made.
 */
package com.garbenor.tongxiang.runner.call;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

public class MakeCallRecordRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String receiver_id = (String) event.getParamAtIndex(0);
		String duration = (String) event.getParamAtIndex(1);
		
		RequestParams rp = new RequestParams();
		rp.add("user_id",receiver_id);
		rp.add("duration", duration);
		
		doPost(event, "http://api.service.example/tongxiangapi/call/record",rp);
		event.setSuccess(true);
	}

}
