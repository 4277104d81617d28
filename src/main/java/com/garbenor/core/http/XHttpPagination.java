/*
 * Exposes a has-more flag and an offset string for paged HTTP results.
 */
package com.garbenor.core.http;

public interface XHttpPagination {

	public boolean hasMore();
	
	public String getOffset();
}
