/*
 * Updates a group from a string map in param 0. It always sends group_id and adds each of name,
 * avatar, signature and tag_ids only when the map holds that key.
 */
package com.garbenor.tongxiang.runner.group;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.runner.HttpRunner;

import java.util.HashMap;

/**
 * @功能描述 修改群组信息
 * */
public class GroupChangeInfoRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		@SuppressWarnings("unchecked")
		HashMap<String, String> updateInfo = (HashMap<String, String>) event.getParamAtIndex(0);
		
		RequestParams params = new RequestParams();
		params.add("group_id", updateInfo.get("group_id"));
		
		// These checks use containsKey rather than testing for null, so a key mapped to null is
		// still passed to params.add.
		if(updateInfo.containsKey("name")) params.add("name", updateInfo.get("name"));
		if(updateInfo.containsKey("avatar")) params.add("avatar", updateInfo.get("avatar"));
		if(updateInfo.containsKey("signature")) params.add("signature", updateInfo.get("signature"));
		if(updateInfo.containsKey("tag_ids")) params.add("tag_ids", updateInfo.get("tag_ids"));
		
		this.doPost(event, "http://api.server.example/tongxiangapi/group/chg", params);
		event.setSuccess(true);
	}
	
}
