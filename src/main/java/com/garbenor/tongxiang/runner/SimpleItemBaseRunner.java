/*
 * Abstract HTTP runner base holding a request URL and an item class, both fixed at construction
 * for subclasses.
 */
package com.garbenor.tongxiang.runner;

public abstract class SimpleItemBaseRunner extends HttpRunner {

	protected final Class<?> mItemClass;
	protected final String mUrl;
	
	public SimpleItemBaseRunner(String url,Class<?> clazz){
		mItemClass = clazz;
		mUrl = url;
	}
}
