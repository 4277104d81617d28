/*
 * Accepts a group invitation by posting the user_id and group_id read from the GroupHttpInfo in
 * param 0; only the success flag is set.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.runner.HttpRunner;

/**
 * @功能描述 同意群邀请
 * */
public class GroupAgreeInviteRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// The cast throws ClassCastException if param 0 is not a GroupHttpInfo.
		GroupHttpInfo groupHttpInfo = (GroupHttpInfo) event.getParamAtIndex(0);

		RequestParams params = new RequestParams();
		params.add("user_id", groupHttpInfo.getUser_id());
		params.add("group_id", groupHttpInfo.getGroup_id());

		this.doPost(event, "http://api.server.example/tongxiangapi/group/agreeinvite", params);
		event.setSuccess(true);
	}
	
}
