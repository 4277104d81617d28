/*
 * Single-method callback that is handed a BaseActivity when that activity pauses.
 */
package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

public interface ActivityPauseListener {

	public void onActivityPause(BaseActivity activity);
}
