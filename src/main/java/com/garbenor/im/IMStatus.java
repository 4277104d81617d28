package com.garbenor.im;

public class IMStatus {

	public boolean mIsLogining;

	public boolean mIsLoginSuccess;
	
	public boolean mIsConflict;
}
