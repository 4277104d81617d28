/*
 * Invites users to a group using the user_ids string and group_id from the GroupHttpInfo in param
 * 0; the reply is not read.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.runner.HttpRunner;

/**
 * @功能描述 邀请好友加群
 * */
public class GroupInviteRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		GroupHttpInfo groupHttpInfo = (GroupHttpInfo) event.getParamAtIndex(0);

		RequestParams params = new RequestParams();
		// Unlike GroupAgreeInviteRunner, this reads getUser_ids, the plural field, and sends it as
		// user_ids.
		params.add("user_ids", groupHttpInfo.getUser_ids());
		params.add("group_id", groupHttpInfo.getGroup_id());

		this.doPost(event, "http://api.server.example/tongxiangapi/group/invite", params);
		event.setSuccess(true);
	}
	
}
