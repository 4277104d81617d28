/*
 * Hook that receives an Event, a URL and loopj RequestParams and returns a String.
 */
package com.garbenor.core.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;

public interface HttpCommonParamsIntercepter {

	public String onInterceptAddCommonParams(Event event,String url,RequestParams params);
}
