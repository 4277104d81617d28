/*
 * Requests the tag catalogue with no parameters and returns every entry of the reply's list array
 * as a Tag, in server order.
 */
package com.garbenor.tongxiang.runner.group;

import com.garbenor.core.Event;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.runner.HttpRunner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @功能描述 获取群组标签
 * */
public class GetGroupTagsRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		ArrayList<Tag> tags = new ArrayList<Tag>();

		JSONObject jo = this.doPost(event, "http://api.server.example/tongxiangapi/group/gettag", null);
		// getJSONArray throws if list is absent; an empty array yields an empty ArrayList.
		JSONArray list = jo.getJSONArray("list");
		
		for (int i = 0; i < list.length(); i++) {
			Tag tag = new Tag(list.getJSONObject(i));
			tags.add(tag);
		}

		event.addReturnParam(tags);
		event.setSuccess(true);
	}
	
}
