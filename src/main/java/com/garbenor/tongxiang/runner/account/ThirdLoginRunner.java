/*
 * Logs in through an external account and type, then branches on the response status. Status "1"
 * returns an existing user, "-1" returns a prefilled RegInfo for registration, and "2" fails as
 * forbidden.
 */
package com.garbenor.tongxiang.runner.account;

import com.zenravio.cichu.R;
import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.tongxiang.activity.account.AccountInfo;
import com.garbenor.tongxiang.model.RegInfo;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.HttpRunner;

import org.json.JSONObject;

public class ThirdLoginRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String account = (String) event.getParamAtIndex(0);
		String type = (String) event.getParamAtIndex(1);
		RequestParams params = new RequestParams();
		params.add("account", account);
		params.add("type", type);
		
		JSONObject jobj = doPost(event, "http://api.service.example/tongxiangapi/account/oauth", params);
		String status = jobj.getString("status");
		// The status is always the first return value, even in the forbidden case, so callers can
		// read it before anything else.
		event.addReturnParam(status);
		// For "1" the return order is status, User, an AccountInfo using the server-supplied pwd,
		// and then type.
		if(status.equals("1")){
			User user = new User(jobj);
			event.addReturnParam(user);
			String pwd = jobj.getString("pwd");
			AccountInfo acc = new AccountInfo(account, user.getId(),pwd);
			event.addReturnParam(acc);
			event.addReturnParam(type);
		}else if(status.equals("-1")){
			// For "-1" the RegInfo carries only type and account; RegRunner then sends those and
			// skips the empty user and pwd.
			RegInfo regInfo = new RegInfo();
			regInfo.setType(type);
			regInfo.setAccount(account);
			event.addReturnParam(regInfo);
		}else if(status.equals("2")){
			event.setFailException(new StringIdException(R.string.login_toast_forbidden));
			event.setSuccess(false);
			// Returns early so the setSuccess(true) below is not reached.
			return;
		}
		// Any status other than "1", "-1" or "2" also succeeds, with only the status returned.
		event.setSuccess(true);
	}

}
