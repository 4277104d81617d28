/*
 * Dissolves the group whose id is in param 0 with a single post; the reply is not read, and
 * success is set once doPost returns.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

/**
 * @功能描述 解散一个群
 * */
public class GroupDissolveRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String group_id = (String) event.getParamAtIndex(0);

		RequestParams params = new RequestParams();
		params.add("group_id", group_id);

		this.doPost(event, "http://api.server.example/tongxiangapi/group/dissolve", params);
		event.setSuccess(true);
	}
	
}
