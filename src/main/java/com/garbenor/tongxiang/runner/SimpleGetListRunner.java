/*
 * Generic list request runner. It turns the event's optional HashMap of fields and optional
 * pagination into POST parameters, posts to the configured url, and returns the parsed items, the
 * raw JSON and the next-page cursor.
 */
package com.garbenor.tongxiang.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SimpleGetListRunner extends SimpleItemBaseRunner {

	public SimpleGetListRunner(String url, Class<?> itemClass) {
		super(url, itemClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		// The field map is optional; when it is null, only pagination parameters are sent.
		HashMap<String, String> values = event.findParam(HashMap.class);
		if(values != null){
			for(Map.Entry<String, String> e : values.entrySet()){
				params.add(e.getKey(), e.getValue());
			}
		}
		XHttpPagination pagination = event.findParam(XHttpPagination.class);
		if(pagination != null){
			// Only the offset is sent; with no pagination in the event, no offset parameter is
			// added.
			params.add("offset", pagination.getOffset());
		}
		JSONObject jo = doPost(event, mUrl, params);
		// Return params go in a fixed order: items of mItemClass parsed from "list", the whole
		// response, then the Pagination.
		event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", mItemClass));
		event.addReturnParam(jo);
		// hasmore must equal 1 to mean more pages; 0, a missing key or any other number gives
		// false.
		event.addReturnParam(new Pagination(jo.optInt("hasmore") == 1, jo.optString("offset")));
		event.setSuccess(true);
	}

	private static class Pagination implements XHttpPagination {

		private final boolean mHasMore;
		private final String mOffset;

		public Pagination(boolean hasMore, String offset) {
			mHasMore = hasMore;
			mOffset = offset;
		}

		@Override
		public boolean hasMore() {
			return mHasMore;
		}

		@Override
		public String getOffset() {
			return mOffset;
		}
	}
}
