/*
 * Callback that receives a user's ID and name when that user is initialised.
 */
package com.garbenor.core.module;

public interface UserInitialListener {

	public void onUserInitial(String userId,String userName);
}
