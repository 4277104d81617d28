/*
 * Single-method callback with no arguments, fired on low memory.
 */
package com.garbenor.core.module;

public interface OnLowMemoryListener {

	public void onLowMemory();
}
