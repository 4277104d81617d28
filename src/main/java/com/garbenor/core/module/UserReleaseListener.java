/*
 * Callback that receives the ID of the user being released.
 */
package com.garbenor.core.module;

public interface UserReleaseListener {

	public void onUserRelease(String userId);
}
