/*
 * Lazily created singleton push client; setPushUser keeps the given id as its only state.
 */
package com.garbenor.tongxiang.push;

import com.garbenor.im.IMKernel;

/**
 * 推送的替身（stand-in）：推送服务商不在代码中也无从获得，IM内核把登录的用户交给它，它只记下这个用户
 */
public class XPushManager implements IMKernel.PushClient{
	
	private static XPushManager sInstance;
	
	/**
	 * synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized XPushManager getInstance(){
		if(sInstance == null){
			sInstance = new XPushManager();
		}
		return sInstance;
	}
	
	private String mUserId;

	@Override
	public void setPushUser(String userId) {
		mUserId = userId;
	}
}
