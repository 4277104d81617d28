/*
 * Creates a group from the name in param 0 and the tag_ids string in param 1, and returns the new
 * group's id from the reply.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

import org.json.JSONObject;

/**
 * @功能描述 创建群组
 * */
public class GroupCreateRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String name = (String) event.getParamAtIndex(0);
		String tag_ids = (String) event.getParamAtIndex(1);
		
		RequestParams params = new RequestParams();
		params.add("name", name);
		params.add("tag_ids", tag_ids);
		
		JSONObject jo = this.doPost(event, "http://api.server.example/tongxiangapi/group/new", params);

		// getString throws if the reply has no id, and then setSuccess is skipped.
		event.addReturnParam(jo.getString("id"));
		event.setSuccess(true);
	}
	
}
