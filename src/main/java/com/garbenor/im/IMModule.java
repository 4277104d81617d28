package com.garbenor.im;

import com.garbenor.core.AndroidEventManager;

/**
 * 即时通讯功能块抽象类
 * @see IMKernel
 */
public abstract class IMModule {
	
	protected static AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	protected boolean mIsInitial;
	
	protected void initial(IMKernel kernel){
		if(mIsInitial){//防止重复调用Initial
			release();
		}
		onInitial(kernel);
		mIsInitial = true;
	}
	
	/**
	 * 初始化
	 * @param kernel
	 */
	protected abstract void onInitial(IMKernel kernel);
	
	protected void release(){
		onRelease();
		mIsInitial = false;
	}
	
	/**
	 * 释放资源
	 */
	protected abstract void onRelease();
	
}
