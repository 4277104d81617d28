/*
 * Two sexes, each with an int code (1 or 2) that is also available as its decimal string.
 */
package com.garbenor.tongxiang.model;

public enum Sex {
	MALE(1), FEMALE(2);

	private final int mValue;

	private Sex(int value) {
		mValue = value;
	}

	public int getIntValue() {
		return mValue;
	}

	public String getStringValue() {
		return String.valueOf(mValue);
	}
}
