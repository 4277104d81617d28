/*
 * Posts with no parameters, turns each element of the response's list array into a Tag, and
 * returns them as an ArrayList; an empty array gives an empty list.
 */
package com.garbenor.tongxiang.runner.user;

import com.garbenor.core.Event;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.runner.HttpRunner;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetUserTagsRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// getJSONArray throws when the list key is missing, so the event is not marked successful.
		JSONArray list = doPost(event, "http://api.service.example/tongxiangapi/user/gettag", null).getJSONArray("list");
		ArrayList<Tag> tags = new ArrayList<Tag>();
		for (int i = 0; i < list.length(); i++) {
			tags.add(new Tag(list.getJSONObject(i)));
		}
		event.addReturnParam(tags);
		event.setSuccess(true);
	}

}
