/*
 * Posts a gag setting for a group, passing the type code from param 0 and the group id from param
 * 1 to the server unchanged.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

/**
 * @功能描述 禁言设置
 * */
public class GroupGagRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String) event.getParamAtIndex(0);
		String group_id = (String) event.getParamAtIndex(1);

		RequestParams params = new RequestParams();
		params.add("type", type);
		params.add("group_id", group_id);

		this.doPost(event, "http://api.server.example/tongxiangapi/group/gag", params);
		event.setSuccess(true);
	}
	
}
