/*
 * Abstract XHttpRunner base that stores a URL, fixed at construction, for subclasses to read.
 */
package com.garbenor.core.http.impl;

import com.garbenor.core.http.XHttpRunner;

public abstract class SimpleBaseRunner extends XHttpRunner{

	protected final String mUrl;
	
	public SimpleBaseRunner(String url) {
		mUrl = url;
	}
}
