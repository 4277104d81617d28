/*
 * Looks up one group by the id string in param 0 and returns a Group built from the server's JSON
 * reply as the only return param.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.runner.HttpRunner;

import org.json.JSONObject;

/**
 * @功能描述 获取群组基本信息
 * */
public class GetGroupInfoRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String group_id = (String) event.getParamAtIndex(0);

		RequestParams params = new RequestParams();
		params.add("group_id", group_id);

		JSONObject jo = this.doPost(event, "http://api.server.example/tongxiangapi/group/detail", params);
		
		event.addReturnParam(new Group(jo));
		// This line is reached only when doPost and the Group constructor both return without
		// throwing.
		event.setSuccess(true);
	}
	
}
