/*
 * Posts the user id from param 0 and returns the whole response object, wrapped as a User by the
 * User constructor.
 */
package com.garbenor.tongxiang.runner.user;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.HttpRunner;

public class GetUserInfoRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.add("user_id", (String) event.getParamAtIndex(0));
		event.addReturnParam(new User(doPost(event, "http://api.service.example/tongxiangapi/user/detail", params)));
		event.setSuccess(true);
	}

}
