/*
 * Logs in by posting the account and the Encrypter.encryptByMD5 result of the password. It then
 * builds both a User and a LoginResult from the same response.
 */
package com.garbenor.tongxiang.runner.account;

import com.zenravio.cichu.R;
import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.tongxiang.activity.account.AccountInfo;
import com.garbenor.tongxiang.model.LoginResult;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.HttpRunner;
import com.garbenor.utils.Encrypter;

import org.json.JSONObject;

public class LoginRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String account = (String) event.getParamAtIndex(0);
		String pwd = (String) event.getParamAtIndex(1);
		RequestParams params = new RequestParams();
		params.add("account", account);
		params.add("pwd", Encrypter.encryptByMD5(pwd));
		
		JSONObject jobj = doPost(event, "http://api.service.example/tongxiangapi/account/login", params);
		User user = new User(jobj);
		LoginResult loginResult = new LoginResult(jobj);
		// A status of "2" marks a forbidden account: the event fails with the
		// login_toast_forbidden string resource and no data is returned.
		if(loginResult.status.equals("2")){
			event.setFailException(new StringIdException(R.string.login_toast_forbidden));
			event.setSuccess(false);
		}else{
			// Any other status succeeds with two return values in this order: the User, then an
			// AccountInfo.
			event.addReturnParam(user);
			// The password kept in AccountInfo is taken from the pwd entry put into params above,
			// so it is the Encrypter.encryptByMD5 result rather than the typed text.
			AccountInfo acc = new AccountInfo(account, user.getId(),params.getUrlParams("pwd"));
			event.addReturnParam(acc);
			event.setSuccess(true);
		}
	}

}
