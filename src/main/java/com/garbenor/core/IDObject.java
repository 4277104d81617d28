/*
 * A serializable value whose equals and hashCode depend only on its id string, so objects with
 * equal ids compare equal.
 */
package com.garbenor.core;

import java.io.Serializable;

public class IDObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String mId;
	
	public IDObject(String id){
		mId = id;
	}
	
	public String getId(){
		return mId;
	}

	@Override
	public boolean equals(Object o) {
		if(o == this){
			return true;
		}
		// Compares exact classes, so an IDObject and a subclass instance with the same id are not
		// equal.
		if(o == null || o.getClass() != getClass()){
			return false;
		}
		String id = ((IDObject)o).getId();
		// Two null ids count as equal, and hashCode returns 0 for a null id to match.
		return id == null ? getId() == null : id.equals(getId());
	}
	
	@Override
	public int hashCode() {
		String id = getId();
		return id == null ? 0 : id.hashCode();
	}
}
