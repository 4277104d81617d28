package com.garbenor.im;

import android.app.Service;

/**
 * Service插件接口
 */
public interface ServicePlugin<T extends Service>{
	
	/**
	 * @param service
	 */
	public void onAttachService(T service);
	
	public void onServiceDestory();
	
}
