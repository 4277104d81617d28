/*
 * Asks the server for update information with an empty parameter set, wraps the JSON reply in an
 * UpdateInfo, and returns it as the event's only return param.
 */
package com.garbenor.tongxiang.runner.common;

import com.garbenor.core.Event;
import com.garbenor.tongxiang.model.UpdateInfo;
import com.garbenor.tongxiang.runner.HttpRunner;

import org.json.JSONObject;

/**
 * @功能描述 用于检测软件版本
 * */
public class CheckVersionRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String url = "http://api.server.example/tongxiangapi/sys/update";
		JSONObject jo = this.doPost(event, url, null);
		UpdateInfo updateInfo = new UpdateInfo(jo);
		event.addReturnParam(updateInfo);
		event.setSuccess(true);
	}
	
}
