/*
 * Single-method callback that is handed a BaseActivity when that activity is destroyed.
 */
package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

public interface ActivityDestoryListener {

	public void onActivityDestory(BaseActivity activity);
}
