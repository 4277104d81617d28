/*
 * Posts a password reset for an account: parameter 0 is sent as user and parameter 1, after
 * Encrypter.encryptByMD5, as pwd. The response is ignored, and success is set only when doPost
 * does not throw.
 */
package com.garbenor.tongxiang.runner.account;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;
import com.garbenor.utils.Encrypter;

public class FindPwdRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String account = (String) event.getParamAtIndex(0);
		String newpwd = (String) event.getParamAtIndex(1);
		
		RequestParams params = new RequestParams();
		params.add("user", account);
		params.add("pwd", Encrypter.encryptByMD5(newpwd));
		
		
		doPost(event, "http://api.service.example/tongxiangapi/account/find", params);
		event.setSuccess(true);
	}

}
