/*
 * Wires one message type into the IM layer from a PluginConfig. The constructor registers the
 * config's recent-chat content provider. Because createIMPlugin returns this object,
 * IMSystem.onCreate registers it as a service plugin, and onAttachService then registers the type,
 * body type and processor on XIMSystem. Each time a ChatActivity is created, it adds the config's
 * chat-screen plugin and its "more" send entries. Subclasses of PluginConfig supply these objects
 * by overriding the create methods, which return null by default.
 */
package com.garbenor.im;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.IMServicePlugin;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一种消息类型的插件（应用的manager）：把配置的处理者交给IM服务、最近会话和聊天界面
 */
public class MessagePlugin implements IMServicePlugin,ServicePlugin<XIMSystem>,ActivityCreateListener{
	
	private final PluginConfig mConfig;
	
	public MessagePlugin(PluginConfig config){
		mConfig = config;
		// This runs at construction, so the provider is registered whether or not the service ever
		// starts; a null provider is skipped.
		ContentProvider cp = config.createRecentChatContentProvider();
		if(cp != null){
			XMessageRecentChatProvider.registerContentProvider(config.mMessageType, cp);
		}
	}

	@Override
	public Object createIMPlugin() {
		return this;
	}

	@Override
	public void onAttachService(XIMSystem service) {
		// createMessageTypeProcessor is called on every attach, so a recreated service gets a
		// fresh processor.
		service.registerMessageTypeProcessor(mConfig.mMessageType, mConfig.mBodyType, mConfig.createMessageTypeProcessor());
	}

	@Override
	public void onServiceDestory() {
	}

	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(activity instanceof ChatActivity){
			ChatActivity chatActivity = (ChatActivity)activity;
			Object plugin = mConfig.createChatActivityPlugin(chatActivity);
			if(plugin != null){
				activity.registerPlugin(plugin);
			}
			// The map is a LinkedHashMap, so send entries are registered in the order
			// addSendPluginHandler was called.
			for(Map.Entry<SendPlugin, ChatActivity.SendPluginHandler> e : mConfig.mSendPluginHandlers.entrySet()){
				chatActivity.registerSendPlugin(e.getKey(), e.getValue());
			}
		}
	}
	
	public static class PluginConfig{
		
		protected int mMessageType;
		
		private String mBodyType;
		
		private final Map<SendPlugin, ChatActivity.SendPluginHandler> mSendPluginHandlers = 
				new LinkedHashMap<SendPlugin, ChatActivity.SendPluginHandler>();
		
		public PluginConfig(int msgType){
			mMessageType = msgType;
		}
		
		/** 消息&lt;body type&gt;的值 */
		public PluginConfig setBodyType(String bodyType){
			mBodyType = bodyType;
			return this;
		}
		
		/** 聊天界面"更多"中的一项 */
		public PluginConfig addSendPluginHandler(String name,ChatActivity.SendPluginHandler handler){
			mSendPluginHandlers.put(new SendPlugin(name, 0), handler);
			return this;
		}
		
		public MessageTypeProcessor createMessageTypeProcessor(){
			return null;
		}
		
		public ContentProvider createRecentChatContentProvider(){
			return null;
		}
		
		/** 注册到聊天界面的插件 */
		public Object createChatActivityPlugin(ChatActivity activity){
			return null;
		}
	}
}
