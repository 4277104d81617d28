/*
 * Callback given an Event and the JSONObject response after an HTTP login.
 */
package com.garbenor.core.module;

import com.garbenor.core.Event;

import org.json.JSONObject;

public interface HttpLoginListener {

	public void onHttpLogined(Event event,JSONObject jsonObject);
}
