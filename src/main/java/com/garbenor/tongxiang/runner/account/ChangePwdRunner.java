/*
 * Posts a password change: event parameters 0 and 1 are the old and new passwords, each passed
 * through Encrypter.encryptByMD5 and sent as old_pwd and new_pwd.
 */
package com.garbenor.tongxiang.runner.account;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;
import com.garbenor.utils.Encrypter;

public class ChangePwdRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String oldpwd = (String) event.getParamAtIndex(0);
		String newpwd = (String) event.getParamAtIndex(1);
		RequestParams rp = new RequestParams();
		rp.add("old_pwd",Encrypter.encryptByMD5(oldpwd));
		rp.add("new_pwd", Encrypter.encryptByMD5(newpwd));
		doPost(event, "http://api.service.example/tongxiangapi/account/chgpwd",rp);
		// Reached only when doPost returns without throwing; nothing from the response is
		// returned.
		event.setSuccess(true);
	}

}
