/*
 * The central singleton of the messaging layer. It holds the login info saved in the "imkernel"
 * preferences, the context, the service class that runs messaging, an optional push client, and
 * the registered modules. initial stores the context that requestStartIM and logout use. It also
 * creates one instance of each registered module, initializing app modules at once and user
 * modules only when login info exists. login saves credentials, initializes user modules, notifies
 * application managers and starts the service. logout stops the service, releases initialized user
 * modules and clears the saved info.
 */
package com.garbenor.im;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.db.MessageBaseRunner;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 即时通讯内核：登录信息、功能块（应用的和用户的）、启动IM服务
 */
public class IMKernel {

	private static final String PREFS = "imkernel";
	private static final String KEY_USER = "user";
	private static final String KEY_PWD = "pwd";
	
	/** 发送消息(XMessage)，由IM服务执行：上传文件、发出、更新发送状态和数据库 */
	public static final int IM_SendMessage = EventCode.generateEventCode();
	
	/** 推送，登录的用户交给它 */
	public interface PushClient{
		public void setPushUser(String userId);
	}
	
	private static IMKernel sInstance = new IMKernel();
	
	private IMLoginInfo mLoginInfo;
	
	private Context mContext;
	
	private Class<?> mIMSystemClass;
	
	private PushClient mPushClient;
	
	private final Map<String, Class<? extends IMModule>> mMapNameToModuleClass = new LinkedHashMap<String, Class<? extends IMModule>>();
	
	private final Set<String> mUserModuleNames = new HashSet<String>();
	
	private final Map<String, IMModule> mMapNameToUserModule = new LinkedHashMap<String, IMModule>();
	
	public static IMKernel getInstance(){
		return sInstance;
	}
	
	private static SharedPreferences getPrefs(){
		return XApplication.getApplication().getSharedPreferences(PREFS, 0);
	}
	
	public static String getLocalUser(){
		IMLoginInfo info = sInstance.getLoginInfo();
		// Returns null when no login info has been saved.
		return info == null ? null : info.getUser();
	}
	
	public static boolean canLogin(){
		return sInstance.getLoginInfo() != null;
	}
	
	/** 去掉jid的@域/资源 */
	public static String removeSuffix(String jid){
		if(jid == null){
			return null;
		}
		int pos = jid.indexOf('@');
		// Keeps only the text before the first '@'; "u1@host/res" becomes "u1".
		return pos >= 0 ? jid.substring(0, pos) : jid;
	}
	
	/** 以自己的名义发给toId（fromType 1单聊），保存、更新最近会话并发出 */
	public static void requestSendSimpleMessage(XMessage xm,String toId,String toName,int fromType){
		fillSendMessage(xm, toId, toName, fromType);
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.runEvent(EventCode.DB_SaveMessage, xm);
		em.runEvent(EventCode.HandleRecentChat, xm);
		em.pushEvent(IM_SendMessage, xm);
	}
	
	/** 自己发给toId的消息：填好双方和时间 */
	public static void fillSendMessage(XMessage xm,String toId,String toName,int fromType){
		xm.setFromSelf(true);
		xm.setFromType(fromType);
		// For a group message the group is the target and the user id is the local user; for a
		// single chat the user id is the peer.
		if(xm.isFromGroup()){
			xm.setGroupId(toId);
			xm.setGroupName(toName);
			xm.setUserId(getLocalUser());
		}else{
			xm.setUserId(toId);
			xm.setUserName(toName);
		}
		xm.setReaded(true);
		xm.setSendTime(XApplication.getFixSystemTime());
	}
	
	public synchronized IMLoginInfo getLoginInfo(){
		// Loaded lazily from preferences. It stays null unless both user and password are saved,
		// and loading is retried on later calls.
		if(mLoginInfo == null){
			SharedPreferences sp = getPrefs();
			String user = sp.getString(KEY_USER, null);
			String pwd = sp.getString(KEY_PWD, null);
			if(user != null && pwd != null){
				mLoginInfo = XApplication.getApplication().createIMLoginInfo(user, pwd);
			}
		}
		return mLoginInfo;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public void setUsePush(boolean bUse,PushClient push){
		mPushClient = bUse ? push : null;
	}
	
	/** IM服务（XIMSystem的子类） */
	public void registerIMSystem(Class<?> imSystemClass){
		mIMSystemClass = imSystemClass;
	}
	
	/**
	 * @param moduleName 基类名，moduleClass可以是替代它的子类
	 * @param bUserModule 用户的功能块，每次登录重新初始化
	 */
	public void registerModule(String moduleName,Class<? extends IMModule> moduleClass,boolean bUserModule){
		// Registering a name again replaces its class but keeps its first position, and modules
		// are created in registration order.
		mMapNameToModuleClass.put(moduleName, moduleClass);
		if(bUserModule){
			mUserModuleNames.add(moduleName);
		}
	}
	
	/** 创建全部功能块，初始化应用的（已有登录用户时也初始化用户的） */
	public void initial(Context context){
		mContext = context;
		AndroidEventManager em = AndroidEventManager.getInstance();
		MessageBaseRunner r = new MessageBaseRunner();
		em.registerEventRunner(EventCode.DB_SaveMessage, r);
		em.registerEventRunner(EventCode.DB_DeleteMessage, r);
		for(Map.Entry<String, Class<? extends IMModule>> e : mMapNameToModuleClass.entrySet()){
			try{
				// getDeclaredConstructor with setAccessible allows a private no-argument
				// constructor; a class without one makes initial throw a RuntimeException.
				Constructor<? extends IMModule> c = e.getValue().getDeclaredConstructor();
				c.setAccessible(true);
				IMModule m = c.newInstance();
				// User modules are only created here and are initialized later in
				// initialUserModules, once someone is logged in.
				if(mUserModuleNames.contains(e.getKey())){
					mMapNameToUserModule.put(e.getKey(), m);
				}else{
					m.initial(this);
				}
			}catch(Exception ex){
				throw new RuntimeException(ex);
			}
		}
		if(canLogin()){
			initialUserModules();
		}
	}
	
	private void initialUserModules(){
		for(IMModule m : mMapNameToUserModule.values()){
			m.initial(this);
		}
	}
	
	/** 用保存的登录信息启动IM服务 */
	public void requestStartIM(){
		// Does nothing without saved login info or a registered service class; the push client
		// gets the user before the service starts.
		if(canLogin() && mIMSystemClass != null){
			if(mPushClient != null){
				mPushClient.setPushUser(getLocalUser());
			}
			mContext.startService(new Intent(mContext, mIMSystemClass));
		}
	}
	
	public void login(String userId,String pwd){
		// Credentials are saved and the login info replaced under the same lock as getLoginInfo,
		// so a reader sees either the old state or the new one.
		synchronized (this) {
			getPrefs().edit().putString(KEY_USER, userId).putString(KEY_PWD, pwd).commit();
			mLoginInfo = XApplication.getApplication().createIMLoginInfo(userId, pwd);
		}
		// Every login calls initial on every user module again, whether or not it was already
		// initialized.
		initialUserModules();
		XApplication.getApplication().notifyUserInitial();
		requestStartIM();
	}
	
	public void logout(){
		if(mIMSystemClass != null){
			mContext.stopService(new Intent(mContext, mIMSystemClass));
		}
		if(mPushClient != null){
			mPushClient.setPushUser(null);
		}
		for(IMModule m : mMapNameToUserModule.values()){
			// Only modules that report themselves as initialized are released.
			if(m.mIsInitial){
				m.release();
			}
		}
		synchronized (this) {
			// clear removes every key, user and password included, so getLoginInfo returns null
			// until the next login.
			getPrefs().edit().clear().commit();
			mLoginInfo = null;
		}
	}
}
