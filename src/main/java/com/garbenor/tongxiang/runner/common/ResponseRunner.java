/*
 * Sends the feedback text from the event's first param to the server as the field cont; nothing
 * from the reply is returned, only the success flag is set.
 */
package com.garbenor.tongxiang.runner.common;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

/**
 * @功能描述 意见反馈
 * */
public class ResponseRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String cont = (String) event.getParamAtIndex(0);

		RequestParams params = new RequestParams();
		params.add("cont", cont);

		this.doPost(event, "http://api.server.example/tongxiangapi/sys/advise", params);
		event.setSuccess(true);
	}
	
}
