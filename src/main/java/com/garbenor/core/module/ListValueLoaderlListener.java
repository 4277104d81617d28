/*
 * Callback pair that tells a loader to pause and later resume.
 */
package com.garbenor.core.module;

public interface ListValueLoaderlListener {

	public void onPauseLoader();
	
	public void onResumeLoader();
	
}
