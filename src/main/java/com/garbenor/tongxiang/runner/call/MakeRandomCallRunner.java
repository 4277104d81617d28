/*
 * Asks the server for a random call partner, sending is_sex from the event's Boolean parameter. It
 * returns the integer status, then the matched User when the status is 3, and finally the raw
 * response object.
 */
package com.garbenor.tongxiang.runner.call;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.runner.HttpRunner;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class MakeRandomCallRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams();
		// The Boolean is looked up with findParam(Boolean.class) rather than by index, then
		// converted by TXUtils.booleanToHttpValue.
		rp.add("is_sex",TXUtils.booleanToHttpValue(event.findParam(Boolean.class)));
		JSONObject jObject = doPost(event, "http://api.service.example/tongxiangapi/call/random", rp);
		int status = jObject.getInt("status");
		event.addReturnParam(status);
		// status 3 means a partner was matched; the response carries the partner's user_id
		if(status==3){
			// Copies user_id into id so the response has an id key when the User is built from it.
			// The raw response returned below also carries this added key.
			jObject.put("id", jObject.getString("user_id"));
			User user = JsonParseUtils.buildObject(User.class, jObject);
			event.addReturnParam(user);
		}
		event.addReturnParam(jObject);
		event.setSuccess(true);
	}

}
