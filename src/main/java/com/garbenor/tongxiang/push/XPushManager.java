package com.garbenor.tongxiang.push;

import com.garbenor.im.IMKernel;

/**
 * 推送：IM内核把登录的用户交给它（推送服务商不在代码中）
 */
public class XPushManager implements IMKernel.PushClient{
	
	private static XPushManager sInstance;
	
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
