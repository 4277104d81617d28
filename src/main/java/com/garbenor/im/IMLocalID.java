package com.garbenor.im;

public class IMLocalID {

	public static final String ID_FriendVerify = "friendverify";
	
}
