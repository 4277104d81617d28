/*
 * Single factory method that returns an IM plugin typed as Object.
 */
package com.garbenor.core.module;

public interface IMServicePlugin {

	public Object createIMPlugin();
	
}
