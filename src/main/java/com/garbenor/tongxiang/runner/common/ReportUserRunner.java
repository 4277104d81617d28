/*
 * Reads a user id and a reason from the event's first two parameters and posts them as form fields
 * to the accuse endpoint through the inherited doPost.
 */
package com.garbenor.tongxiang.runner.common;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

/**
 * @功能描述 举报用户
 * */
public class ReportUserRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String userId = (String) event.getParamAtIndex(0);
		String reason = (String) event.getParamAtIndex(1);

		RequestParams params = new RequestParams();
		params.add("user_id", userId);
		params.add("reason", reason);
		this.doPost(event, "http://api.server.example/tongxiangapi/sys/accuse", params);
		// Reached only if doPost returns without throwing; an exception from it or from the casts
		// leaves onEventRun before success is set.
		event.setSuccess(true);
	}
	
}
