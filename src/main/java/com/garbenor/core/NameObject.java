/*
 * Adds a settable name to an id object; the name plays no part in equals or hashCode, which stay
 * id-only.
 */
package com.garbenor.core;

public class NameObject extends IDObject{
	private static final long serialVersionUID = 1L;
	
	protected String mName;

	public NameObject(String id) {
		super(id);
	}
	
	public String getName(){
		return mName;
	}
	
	public void setName(String name){
		mName = name;
	}
}
