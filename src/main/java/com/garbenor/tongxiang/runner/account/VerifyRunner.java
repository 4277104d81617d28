/*
 * Checks a verification code by posting phone from parameter 0 and code from parameter 1. Nothing
 * from the response is returned, and success is set only when doPost does not throw.
 */
package com.garbenor.tongxiang.runner.account;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

public class VerifyRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String phone = (String) event.getParamAtIndex(0);
		String verifyCode = (String) event.getParamAtIndex(1);
		
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("code", verifyCode);
		
		doPost(event, "http://api.service.example/tongxiangapi/account/verify", params);
		event.setSuccess(true);
	}

}
