/*
 * Abstract XHttpRunner base holding a URL and an item Class, both fixed at construction for
 * subclasses to read.
 */
package com.garbenor.core.http.impl;

import com.garbenor.core.http.XHttpRunner;

public abstract class SimpleItemBaseRunner extends XHttpRunner{
	
	protected final Class<?> mItemClass;
	protected final String mUrl;
	
	public SimpleItemBaseRunner(String url,Class<?> itemClass){
		mItemClass = itemClass;
		mUrl = url;
	}
}
