/*
 * Keeps the current user's recent chats in a lazily loaded map from id to row, fed by
 * HandleRecentChat events. A RecentChatProvider, picked by the object's class, turns each event
 * object into row updates. Public methods lock the instance, call checkLoad to read the table on
 * first use, change the map and write a snapshot through DB_ReplaceAll; UnreadMessageCountChanged
 * then runs outside the lock. Pinned ids live in per-user SharedPreferences, and adding a user to
 * the black list can delete that user's row and messages.
 */
package com.garbenor.im.recentchat;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.db.DBUtils;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMModule;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.db.RecentChatClearUnreadCountRunner;
import com.garbenor.im.db.RecentChatReplaceAllRunner;
import com.garbenor.im.db.RecentChatSaveAllRunner;
import com.garbenor.im.extention.blacklist.BlackListPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 最近会话（当前用户的模块）：处理EventCode.HandleRecentChat，变化后发出EventCode.UnreadMessageCountChanged
 */
public class RecentChatManager extends IMModule implements EventManager.OnEventRunner,EventManager.OnEventListener{
	
	/**
	 * Private event codes for the database runners and for async loading, registered in onInitial.
	 */
	private static final int DB_SaveAll = EventCode.generateEventCode();
	private static final int DB_ReplaceAll = EventCode.generateEventCode();
	private static final int DB_ClearUnreadCount = EventCode.generateEventCode();
	private static final int LoadData = EventCode.generateEventCode();
	
	private static RecentChatManager sInstance;
	
	/**
	 * sInstance is set by the constructor, so this returns null until an instance exists and the
	 * latest instance afterwards.
	 */
	public static RecentChatManager getInstance(){
		return sInstance;
	}
	
	private final Map<Class<?>, RecentChatProvider> mMapClassToProvider = new LinkedHashMap<Class<?>, RecentChatProvider>();
	private final Map<String, DefaultRecentChatCreator> mMapIdToDefaultCreator = new LinkedHashMap<String, DefaultRecentChatCreator>();
	/**
	 * null means not loaded. It is reset in onInitial and onRelease, filled by checkLoad, and read
	 * or changed only under this instance's lock.
	 */
	private Map<String, RecentChat> mMapIdToRecentChat;
	private boolean mIsDeleteMessageWhenAddBlack = true;
	
	protected RecentChatManager(){
		sInstance = this;
	}
	
	@Override
	protected void onInitial(IMKernel kernel) {
		synchronized (this) {
			mMapIdToRecentChat = null;
		}
		mEventManager.registerEventRunner(EventCode.HandleRecentChat, this);
		mEventManager.registerEventRunner(LoadData, this);
		mEventManager.registerEventRunner(DB_SaveAll, new RecentChatSaveAllRunner());
		mEventManager.registerEventRunner(DB_ReplaceAll, new RecentChatReplaceAllRunner());
		mEventManager.registerEventRunner(DB_ClearUnreadCount, new RecentChatClearUnreadCountRunner());
		// Registered as a listener, not a runner, so it reacts after BlackListPlugin's runner has
		// finished the add.
		mEventManager.addEventListener(BlackListPlugin.IM_AddBlackList, this);
	}

	@Override
	protected void onRelease() {
		mEventManager.registerEventRunner(EventCode.HandleRecentChat, null);
		mEventManager.removeEventListener(BlackListPlugin.IM_AddBlackList, this);
		synchronized (this) {
			mMapIdToRecentChat = null;
		}
	}
	
	public RecentChatManager setDeleteMessageWhenAddBlack(boolean bDelete){
		mIsDeleteMessageWhenAddBlack = bDelete;
		return this;
	}
	
	public void registerRecentChatProvider(Class<?> objectClass,RecentChatProvider provider){
		mMapClassToProvider.put(objectClass, provider);
	}
	
	/** 加载时该id的会话不存在则由creator创建 */
	public void registerDefaultLoadRecentChat(String id,DefaultRecentChatCreator creator){
		mMapIdToDefaultCreator.put(id, creator);
	}
	
	public int getConstantIdActivityType(String id){
		// Only ids with a default creator are looked up; any other id, or a missing row, gives 0.
		RecentChat rc = mMapIdToDefaultCreator.containsKey(id) ? getRecentChat(id) : null;
		return rc == null ? 0 : rc.getActivityType();
	}
	
	public synchronized RecentChat getRecentChat(String id){
		checkLoad();
		return mMapIdToRecentChat.get(id);
	}
	
	/** 置顶的在前，其余按时间从新到旧 */
	public synchronized List<RecentChat> getRecentChats(){
		checkLoad();
		final Set<String> topIds = getTopIds();
		// Sorts a copy, so callers can change the returned list without touching the map.
		List<RecentChat> rcs = new ArrayList<RecentChat>(mMapIdToRecentChat.values());
		Collections.sort(rcs, new Comparator<RecentChat>() {
			@Override
			public int compare(RecentChat lhs, RecentChat rhs) {
				boolean lTop = topIds.contains(lhs.getId());
				// Rows that differ in pin state put the pinned one first; otherwise rhs is
				// compared to lhs for newest first. E.g. pinned A at time 1, B at 5 and C at 3
				// sort as A, B, C.
				if(lTop != topIds.contains(rhs.getId())){
					return lTop ? -1 : 1;
				}
				return Long.valueOf(rhs.getTime()).compareTo(lhs.getTime());
			}
		});
		return rcs;
	}
	
	public synchronized int getUnreadMessageTotalCount(){
		checkLoad();
		int count = 0;
		for(RecentChat rc : mMapIdToRecentChat.values()){
			count += rc.getUnreadMessageCount();
		}
		return count;
	}
	
	public void asyncLoadDataNotify(){
		// The LoadData runner only calls checkLoad and then notifies, so listeners redraw once the
		// data is in memory.
		mEventManager.pushEvent(LoadData);
	}
	
	public void editRecentChat(String id,RecentChatEditCallback cb){
		synchronized (this) {
			RecentChat rc = getRecentChat(id);
			// A missing row, or a callback returning false, ends the call with nothing saved or
			// notified.
			if(rc == null || !cb.onEditRecentChat(rc)){
				return;
			}
			saveAll();
		}
		notifyChanged();
	}
	
	public void checkAndModifyName(String id,final String name){
		editRecentChat(id, new RecentChatEditCallback() {
			@Override
			public boolean onEditRecentChat(RecentChat rc) {
				// A null name or the current name counts as no change.
				if(name == null || name.equals(rc.getName())){
					return false;
				}
				rc.setName(name);
				return true;
			}
		});
	}
	
	public void deleteRecentChat(String id){
		synchronized (this) {
			checkLoad();
			// An unknown id is a no-op, with no save and no notification.
			if(mMapIdToRecentChat.remove(id) == null){
				return;
			}
			saveAll();
		}
		notifyChanged();
	}
	
	public void clearRecentChatExclude(List<String> keepIds){
		synchronized (this) {
			checkLoad();
			// Keeps only rows whose id is in keepIds, so an empty list removes every row. It saves
			// and notifies even when nothing was removed.
			mMapIdToRecentChat.keySet().retainAll(keepIds);
			saveAll();
		}
		notifyChanged();
	}
	
	/** 会话已查看 */
	public void clearUnreadCount(String id){
		synchronized (this) {
			RecentChat rc = getRecentChat(id);
			// A missing row or a count already at zero returns early, with no write and no
			// notification.
			if(rc == null || rc.mUnreadMessageCount == 0){
				return;
			}
			rc.mUnreadMessageCount = 0;
			// Writes only this row's count through its own runner instead of rewriting the table.
			mEventManager.runEvent(DB_ClearUnreadCount, id);
		}
		notifyChanged();
	}
	
	public void addTopId(String id){
		// Changes a copy and commits it without taking the instance lock. It then notifies so
		// lists re-sort with the new pin.
		Set<String> ids = getTopIds();
		ids.add(id);
		getPrefs().edit().putStringSet("topids", ids).commit();
		notifyChanged();
	}
	
	public void removeTopId(String id){
		Set<String> ids = getTopIds();
		ids.remove(id);
		getPrefs().edit().putStringSet("topids", ids).commit();
		notifyChanged();
	}
	
	public boolean isTopId(String id){
		return getTopIds().contains(id);
	}
	
	private Set<String> getTopIds(){
		return new HashSet<String>(getPrefs().getStringSet("topids", new HashSet<String>()));
	}
	
	private SharedPreferences getPrefs(){
		return IMKernel.getInstance().getContext().getSharedPreferences("recentchat_" + IMKernel.getLocalUser(), 0);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		if(event.getEventCode() == EventCode.HandleRecentChat){
			Object obj = event.getParamAtIndex(0);
			RecentChatProvider provider = null;
			// The loop keeps the last match, so registering Object and then XMessage sends
			// messages to the XMessage provider.
			for(Map.Entry<Class<?>, RecentChatProvider> e : mMapClassToProvider.entrySet()){
				if(e.getKey().isInstance(obj)){
					provider = e.getValue();
				}
			}
			String id = provider == null ? null : provider.getId(obj);
			// With no provider or a null id, the object gets no row and the event ends with
			// neither success nor notification.
			if(id == null){
				return;
			}
			synchronized (this) {
				checkLoad();
				RecentChat rc = mMapIdToRecentChat.get(id);
				if(rc == null){
					rc = new RecentChat(id);
					mMapIdToRecentChat.put(id, rc);
				}
				// The provider fills the row, then the time comes from the provider. Each unread
				// object adds one, so three unread messages from one user raise the count by 3.
				provider.handleRecentChat(rc, obj);
				rc.setTime(provider.getTime(obj));
				if(provider.isUnread(obj)){
					++rc.mUnreadMessageCount;
				}
				saveAll();
			}
		}else{
			synchronized (this) {
				checkLoad();
			}
		}
		event.setSuccess(true);
		notifyChanged();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// After a successful IM_AddBlackList, param 0 is the added user id. Its row is deleted,
		// and DB_DeleteMessage runs with only that id, which BaseChatActivity treats as clearing
		// the whole conversation.
		if(mIsDeleteMessageWhenAddBlack && event.isSuccess()){
			String id = (String)event.getParamAtIndex(0);
			deleteRecentChat(id);
			mEventManager.runEvent(EventCode.DB_DeleteMessage, id);
		}
	}
	
	private void notifyChanged(){
		mEventManager.runEvent(EventCode.UnreadMessageCountChanged);
	}
	
	/**
	 * Called with the lock held. It marks every row with an extra object as changed so the
	 * replace-all runner writes its blob. It passes copies of the list and the map, so later map
	 * changes do not alter the collections being written.
	 */
	private void saveAll(){
		List<RecentChat> rcs = new ArrayList<RecentChat>(mMapIdToRecentChat.values());
		for(RecentChat rc : rcs){
			rc.setExtraObjChanged(rc.getExtraObj() != null);
		}
		mEventManager.runEvent(DB_ReplaceAll, rcs, new HashMap<String, RecentChat>(mMapIdToRecentChat));
	}
	
	/**
	 * Called with the lock held and returns at once after the first load. It reads every stored
	 * row, deserializing the extra object from its blob. It then creates rows for registered
	 * default ids that are missing and saves only those new rows through DB_SaveAll.
	 */
	private void checkLoad(){
		if(mMapIdToRecentChat != null){
			return;
		}
		mMapIdToRecentChat = new HashMap<String, RecentChat>();
		SQLiteDatabase db = XDB.getInstance().getDatabase();
		if(DBUtils.tabbleIsExist("recentchat", db)){
			Cursor c = db.query("recentchat", null, null, null, null, null, null);
			try{
				while(c.moveToNext()){
					RecentChat rc = new RecentChat(c.getString(c.getColumnIndex("userid")));
					rc.setName(c.getString(c.getColumnIndex("name")));
					rc.setContent(c.getString(c.getColumnIndex("content")));
					rc.setActivityType(c.getInt(c.getColumnIndex("activitytype")));
					rc.setTime(c.getLong(c.getColumnIndex("updatetime")));
					rc.mUnreadMessageCount = c.getInt(c.getColumnIndex("unreadcount"));
					rc.setExtraObj(MessageBaseRunner.byteArrayToObject(c.getBlob(c.getColumnIndex("extraobj"))));
					mMapIdToRecentChat.put(rc.getId(), rc);
				}
			}finally{
				c.close();
			}
		}
		List<RecentChat> creates = new ArrayList<RecentChat>();
		for(Map.Entry<String, DefaultRecentChatCreator> e : mMapIdToDefaultCreator.entrySet()){
			if(!mMapIdToRecentChat.containsKey(e.getKey())){
				RecentChat rc = e.getValue().createDefaultRecentChat(e.getKey());
				mMapIdToRecentChat.put(rc.getId(), rc);
				creates.add(rc);
			}
		}
		if(!creates.isEmpty()){
			mEventManager.runEvent(DB_SaveAll, creates);
		}
	}
}
