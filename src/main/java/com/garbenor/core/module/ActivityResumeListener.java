/*
 * Single-method callback that is handed a BaseActivity when that activity resumes.
 */
package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

public interface ActivityResumeListener {

	public void onActivityResume(BaseActivity activity);
}
