/*
 * Fetches a group's owner and members for the id in param 0. It returns the owner as a User first
 * and the member list second.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.HttpRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * @功能描述 获取群主和群组成员
 * */
public class GetGroupMembersRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String group_id = (String) event.getParamAtIndex(0);

		RequestParams params = new RequestParams();
		params.add("group_id", group_id);

		JSONObject jo = this.doPost(event, "http://api.server.example/tongxiangapi/group/members", params);

		// getJSONObject throws a JSONException if owner is missing, and in that case no return
		// params are added.
		User owner = new User(jo.getJSONObject("owner"));
		List<User> list = JsonParseUtils.parseArrays(jo, "list", User.class);

		event.addReturnParam(owner);
		event.addReturnParam(list);
		event.setSuccess(true);
	}
	
}
