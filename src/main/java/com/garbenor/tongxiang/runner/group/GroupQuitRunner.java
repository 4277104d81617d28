/*
 * Leaves a group by posting group_id from param 0 and user_id from param 1, the opposite param
 * order to GroupKickOutRunner; the reply is not read.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

/**
 * @功能描述 退出群
 * */
public class GroupQuitRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String group_id = (String) event.getParamAtIndex(0);
		String user_id = (String) event.getParamAtIndex(1);

		RequestParams params = new RequestParams();
		params.add("group_id", group_id);
		params.add("user_id", user_id);

		this.doPost(event, "http://api.server.example/tongxiangapi/group/exit", params);
		event.setSuccess(true);
	}
	
}
