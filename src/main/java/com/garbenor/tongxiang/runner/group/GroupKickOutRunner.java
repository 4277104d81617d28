/*
 * Removes a user from a group, taking user_id from param 0 and group_id from param 1, which is the
 * reverse of GroupQuitRunner's param order.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

/**
 * @功能描述 将用户剔除出群
 * */
public class GroupKickOutRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String user_id = (String) event.getParamAtIndex(0);
		String group_id = (String) event.getParamAtIndex(1);

		RequestParams params = new RequestParams();
		params.add("user_id", user_id);
		params.add("group_id", group_id);

		this.doPost(event, "http://api.server.example/tongxiangapi/group/kick", params);
		event.setSuccess(true);
	}
	
}
