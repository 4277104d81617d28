/*
 * Base Android service that keeps a list of plugin objects and the event runners it has
 * registered. onCreate asks every IMServicePlugin manager for a plugin and registers it, and
 * plugins that implement ServicePlugin are attached to this service. Subclasses look plugins up by
 * interface through getPlugins and hand each incoming XMessage to onReceiveMessage. That method
 * lets interceptors drop the message, then fires the receive, save and recent-chat events in that
 * order. onDestroy unregisters every runner added through managerRegisterRunner, notifies
 * ServicePlugins and empties the plugin list.
 */
package com.garbenor.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.IMServicePlugin;
import com.garbenor.im.ui.IMGlobalSetting;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;

/**
 * 即时通讯服务：插件、事件执行者的管理和收到消息的处理
 */
public abstract class IMSystem extends Service{
	
	/** 连接建立后、登录前 */
	public interface OnPreLoginPlugin{
		public void onPreLogin();
	}
	
	/** 收到带event的单聊消息 */
	public interface OnMessageEventPlugin{
		public void onHandleMessageEvent(Chat chat,Message smackMessage,MessageEvent messageEvent);
	}
	
	/** 返回true丢弃收到的消息 */
	public interface OnReceiveMessageInterceptPlugin{
		public boolean onInterceptReceiveMessage(XMessage m);
	}
	
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	/**
	 * Read and written only inside synchronized blocks on the list itself; getPlugins copies
	 * matches out, so callers iterate without holding the lock.
	 */
	private final List<Object> mPlugins = new ArrayList<Object>();
	
	/**
	 * Codes recorded by managerRegisterRunner so onDestroy can release them; registering the same
	 * code twice records it twice.
	 */
	private final List<Integer> mRegisteredRunnerCodes = new ArrayList<Integer>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		for(IMServicePlugin p : XApplication.getManagers(IMServicePlugin.class)){
			registerPlugin(p.createIMPlugin());
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * The plugin is added before it is attached, so inside onAttachService it can already be found
	 * through getPlugins.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void registerPlugin(Object plugin){
		synchronized (mPlugins) {
			mPlugins.add(plugin);
		}
		if(plugin instanceof ServicePlugin){
			((ServicePlugin)plugin).onAttachService(this);
		}
	}
	
	/**
	 * Builds a new list filtered with cls.isInstance, in registration order; an object
	 * implementing several plugin interfaces shows up in each matching query.
	 */
	@SuppressWarnings("unchecked")
	protected <T> List<T> getPlugins(Class<T> cls){
		List<T> ps = new ArrayList<T>();
		synchronized (mPlugins) {
			for(Object o : mPlugins){
				if(cls.isInstance(o)){
					ps.add((T)o);
				}
			}
		}
		return ps;
	}
	
	/** 服务销毁时注销 */
	public void managerRegisterRunner(int eventCode,EventManager.OnEventRunner runner){
		mEventManager.registerEventRunner(eventCode, runner);
		mRegisteredRunnerCodes.add(eventCode);
	}
	
	protected XMessage onCreateXMessage(String id,int type){
		return IMGlobalSetting.msgFactory.createXMessage(id, type);
	}
	
	/** 通知界面、保存、更新最近会话；状态栏提醒由StatusBarManager监听其后的DB_SaveMessage */
	protected void onReceiveMessage(XMessage xm){
		// The first interceptor that returns true ends processing, so later interceptors are
		// skipped and none of the three events below fire.
		for(OnReceiveMessageInterceptPlugin p : getPlugins(OnReceiveMessageInterceptPlugin.class)){
			if(p.onInterceptReceiveMessage(xm)){
				return;
			}
		}
		mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for(int code : mRegisteredRunnerCodes){
			// Setting a null runner is how each recorded code is released when the service goes
			// away.
			mEventManager.registerEventRunner(code, null);
		}
		mRegisteredRunnerCodes.clear();
		for(ServicePlugin<?> p : getPlugins(ServicePlugin.class)){
			p.onServiceDestory();
		}
		synchronized (mPlugins) {
			mPlugins.clear();
		}
	}
}
