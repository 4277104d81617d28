/*
 * Record with public fields and only a private constructor, which passes a null id to IDObject.
 */
package com.garbenor.tongxiang.model;

import com.garbenor.core.IDObject;

public class RandomCallRecord extends IDObject{
	private static final long serialVersionUID = 1L;

	public String user_id;
	public Avatar avatar;
	public String name;
	public String city;
	public String district;
	public long duration;
	public long time;

	private RandomCallRecord() {
		super(null);
	}
}
