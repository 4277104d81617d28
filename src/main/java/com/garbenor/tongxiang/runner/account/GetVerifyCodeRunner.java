/*
 * Requests a verification code by posting event parameters 0 and 1 as type and phone. The response
 * body is discarded, and success is set only after doPost returns.
 */
package com.garbenor.tongxiang.runner.account;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

public class GetVerifyCodeRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String) event.getParamAtIndex(0);
		String phone = (String) event.getParamAtIndex(1);
		
		RequestParams params = new RequestParams();
		params.add("type", type);
		params.add("phone", phone);
		
		doPost(event, "http://api.service.example/tongxiangapi/account/getcode", params);
		event.setSuccess(true);
	}

}
