package com.garbenor.im.ui;

import com.garbenor.core.XBaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 聊天界面（issue 6完善）：消息插件加入的"更多"项及其处理者
 */
public class ChatActivity extends XBaseActivity{
	
	public interface SendPluginHandler{
		public void onHandleSendPlugin(SendPlugin sp,ChatActivity activity);
	}
	
	protected final Map<SendPlugin, SendPluginHandler> mMapSendPluginToHandler = new LinkedHashMap<SendPlugin, SendPluginHandler>();
	
	public void registerSendPlugin(SendPlugin sp,SendPluginHandler handler){
		mMapSendPluginToHandler.put(sp, handler);
	}
}
