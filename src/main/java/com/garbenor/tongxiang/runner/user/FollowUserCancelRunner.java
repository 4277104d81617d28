/*
 * Posts an unfollow request for the user id in param 0, marking success once the post completes
 * without throwing.
 */
package com.garbenor.tongxiang.runner.user;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

public class FollowUserCancelRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String userId = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.add("user_id", userId);
		doPost(event, "http://api.service.example/tongxiangapi/user/unfollow", params);
		// The user id is returned so whoever handles the result can tell which user it concerned.
		event.addReturnParam(userId);
		event.setSuccess(true);
	}

}
