/*
 * Single-method callback that is handed a BaseActivity when that activity is created.
 */
package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

public interface ActivityCreateListener {

	public void onActivityCreate(BaseActivity activity);
}
