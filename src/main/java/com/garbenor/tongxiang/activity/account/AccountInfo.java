/*
 * Immutable holder of an account name, user id and password, each set once in the constructor and
 * only readable afterwards.
 */
package com.garbenor.tongxiang.activity.account;

public class AccountInfo {

	private final String mAccount;
	private final String mUserId;
	private final String mPwd;

	public AccountInfo(String account, String userId, String pwd) {
		mAccount = account;
		mUserId = userId;
		mPwd = pwd;
	}

	public String getAccount() {
		return mAccount;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getPwd() {
		return mPwd;
	}
}
