package com.garbenor.core.module;

public interface RecordCheckListener {
	
	/**
	 * true if pause current
	 * */
	public boolean onRecordCheck();

}
