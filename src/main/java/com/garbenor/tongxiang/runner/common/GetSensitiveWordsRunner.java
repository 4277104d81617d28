/*
 * Fetches two comma-separated word lists from the server: nickname words under filter_name and
 * message words under filter_im. It returns them as two string arrays, in that order.
 */
package com.garbenor.tongxiang.runner.common;

import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

import org.json.JSONObject;

/**
 * @功能描述 获取敏感字,分别是昵称敏感字和消息敏感字
 * */
public class GetSensitiveWordsRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = this.doPost(event, "http://api.server.example/tongxiangapi/sys/filter", null);
		
		event.addReturnParam(jo.getString("filter_name").split(","));
		event.addReturnParam(jo.getString("filter_im").split(","));
		event.setSuccess(true);
	}
}
