/*
 * Caches profile objects ("vcards") of several kinds, keyed "fromType/id", in memory and in SQLite
 * tables named after the stored class. The static sInfos table maps each fromType to the event
 * code that loads it, its class and an optional saver that converts it to the stored form.
 * loadVCard checks memory, then the table, and can push the load event. onEventRunEnd picks up
 * successful load events, and onLoadVCardSuccess writes the result to memory and the database for
 * every kind whose class matches. The adapter loaders find their kind from their generic type
 * argument and run the load event directly when nothing is stored.
 */
package com.garbenor.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.common.AdapterViewValueLoader;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.DBUtils;
import com.garbenor.core.db.XDB;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资料（用户、群等）的缓存：内存、数据库，缺少时用注册的事件加载。fromType 1为用户
 */
public class VCardProvider extends IMModule implements EventManager.OnEventListener{
	
	/**
	 * onInitial subscribes only to kinds present when it runs, so kinds added afterwards are not
	 * listened for by that instance.
	 */
	private static final SparseArray<AutoUpdateInfo> sInfos = new SparseArray<AutoUpdateInfo>();
	
	private static VCardProvider sInstance;
	
	/**
	 * Returns the most recently constructed instance, or null if none has been constructed yet.
	 */
	public static VCardProvider getInstance(){
		return sInstance;
	}
	
	public static void setLoadVCardInfo(int eventCode,Class<?> vcardClass){
		// Key 1 is the user kind that loadVCard(id, ...), getCache and getCacheName use.
		sInfos.put(1, new AutoUpdateInfo(eventCode, vcardClass));
	}
	
	public static void addAutoUpdateInfo(int fromType,AutoUpdateInfo info){
		sInfos.put(fromType, info);
	}
	
	/** 名字：NameProtocol或getName() */
	public static String getName(Object vcard){
		if(vcard instanceof NameProtocol){
			return ((NameProtocol)vcard).getName();
		}
		return (String)invokeGetter(vcard, "getName");
	}
	
	private static Object invokeGetter(Object o,String getter){
		try{
			// A null object, a missing method or any exception thrown by the getter all give null.
			return o == null ? null : o.getClass().getMethod(getter).invoke(o);
		}catch(Exception e){
			return null;
		}
	}
	
	private final Map<String, Object> mCache = new ConcurrentHashMap<String, Object>();
	
	protected VCardProvider(){
		sInstance = this;
	}
	
	@Override
	protected void onInitial(IMKernel kernel) {
		for(int i = 0;i < sInfos.size();++i){
			mEventManager.addEventListener(sInfos.valueAt(i).mEventCode, this);
		}
	}

	@Override
	protected void onRelease() {
		for(int i = 0;i < sInfos.size();++i){
			mEventManager.removeEventListener(sInfos.valueAt(i).mEventCode, this);
		}
		mCache.clear();
	}
	
	/**
	 * @param bImmediate 本地没有且未在加载时立即请求加载，结果随加载事件到达
	 */
	public Object loadVCard(String id,boolean bImmediate){
		return loadVCard(1, id, bImmediate);
	}
	
	public Object loadVCard(int fromType,String id,boolean bImmediate){
		AutoUpdateInfo info = sInfos.get(fromType);
		if(info == null || id == null){
			return null;
		}
		// Example: fromType 2 with id "42" uses the key "2/42".
		Object o = mCache.get(fromType + "/" + id);
		if(o == null){
			SQLiteDatabase db = XDB.getInstance().getDatabase();
			String table = info.getTableName();
			if(DBUtils.tabbleIsExist(table, db)){
				Cursor c = db.query(table, null, "id=?", new String[]{id}, null, null, null);
				try{
					if(c.moveToFirst()){
						// A failed deserialization returns null here, which then leads to the load
						// branch below.
						o = MessageBaseRunner.byteArrayToObject(c.getBlob(c.getColumnIndex("data")));
					}
				}finally{
					c.close();
				}
			}
			if(o != null){
				mCache.put(fromType + "/" + id, o);
			}else if(bImmediate && mEventManager.getRuningEvent(info.mEventCode, id) == null){
				mEventManager.pushEvent(info.mEventCode, id);
			}
		}
		return o;
	}
	
	public Object getCache(String id){
		// Reads only the in-memory user entry; it never touches the database and never starts a
		// load.
		return mCache.get("1/" + id);
	}
	
	public String getCacheName(String id){
		// Loads without starting an event, so an unknown user yields a null name, because
		// getName(null) ends in invokeGetter(null).
		return getName(loadVCard(id, false));
	}
	
	public void setAvatar(ImageView iv,String id){
		// Passes true so a missing vcard starts a load; until it arrives the URL is null and the
		// default user avatar resource is passed instead.
		XApplication.setBitmap(iv, (String)invokeGetter(loadVCard(id, true), "getPicUrl"), R.drawable.avatar_user);
	}

	@Override
	public void onEventRunEnd(Event evt) {
		for(int i = 0;i < sInfos.size();++i){
			AutoUpdateInfo info = sInfos.valueAt(i);
			// Only successful events whose code matches a registered kind are used; a code shared
			// by several kinds is checked once per kind.
			if(info.mEventCode == evt.getEventCode() && evt.isSuccess()){
				Object vcard = evt.findReturnParam(info.mVCardClass);
				// A vcard that is not an IDObject is ignored, because its id is needed for the
				// cache key.
				if(vcard instanceof IDObject){
					onLoadVCardSuccess(((IDObject)vcard).getId(), vcard);
				}
			}
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void onLoadVCardSuccess(String id,Object vcard){
		for(int i = 0;i < sInfos.size();++i){
			AutoUpdateInfo info = sInfos.valueAt(i);
			// Every kind whose class accepts the object gets an entry, so one vcard can be cached
			// under several fromType prefixes.
			if(info.mVCardClass.isInstance(vcard)){
				Object o = info.mSaver == null ? vcard : ((VCardSaver)info.mSaver).convertDBObject(vcard);
				mCache.put(sInfos.keyAt(i) + "/" + id, o);
				SQLiteDatabase db = XDB.getInstance().getDatabase();
				String table = info.getTableName();
				try{
					// Locking the shared database object keeps the table check, creation and write
					// together; MessageBaseRunner locks the same object.
					synchronized (db) {
						if(!DBUtils.tabbleIsExist(table, db)){
							db.execSQL("CREATE TABLE " + table + " (id TEXT PRIMARY KEY, data BLOB)");
						}
						ContentValues cv = new ContentValues();
						cv.put("id", id);
						cv.put("data", SystemUtils.objectToByteArray(o));
						// replace overwrites any earlier row with the same primary-key id.
						db.replace(table, null, cv);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public static class AutoUpdateInfo{
		final int mEventCode;
		final Class<?> mVCardClass;
		/**
		 * When this is null, the vcard itself is stored and its own class names the table.
		 */
		VCardSaver<?> mSaver;
		
		public AutoUpdateInfo(int eventCode,Class<?> vcardClass){
			mEventCode = eventCode;
			mVCardClass = vcardClass;
		}
		
		public AutoUpdateInfo setSaver(VCardSaver<?> saver){
			mSaver = saver;
			return this;
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Class<?> getDBObjectClass(){
			return mSaver == null ? mVCardClass : ((VCardSaver)mSaver).getDBObjectClass(mVCardClass);
		}
		
		String getTableName(){
			// Example: a stored class with simple name User gives table "vcard_User"; kinds whose
			// stored classes share a simple name share a table.
			return "vcard_" + getDBObjectClass().getSimpleName();
		}
	}
	
	public static interface NameProtocol{
		public void setName(String name);
		
		public String getName();
	}
	
	/** 资料在本地保存时的形式 */
	public static interface VCardSaver<T>{
		public IDObject convertDBObject(T obj);
		
		public Class<?> getDBObjectClass(Class<T> clazz);
	}
	
	/** 按本地保存的类（T）找到资料种类，在后台线程里加载：本地没有时直接运行加载事件（结果另经onEventRunEnd存入缓存） */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> T loadByDBObjectClass(Object loader,String id){
		// Reads T from the loader subclass's generic superclass, so a loader must be a subclass
		// with a concrete type argument.
		Class<?> c = (Class<?>)((ParameterizedType)loader.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		for(int i = 0;i < sInfos.size();++i){
			AutoUpdateInfo info = sInfos.valueAt(i);
			// The first kind whose stored class equals T is used.
			if(info.getDBObjectClass() == c){
				Object o = getInstance().loadVCard(sInfos.keyAt(i), id, false);
				if(o == null){
					// On a miss, runEvent's finished event supplies the vcard, which is converted
					// like onLoadVCardSuccess does, so the caller gets the same stored form.
					o = mEventManager.runEvent(info.mEventCode, id).findReturnParam(info.mVCardClass);
					if(o != null && info.mSaver != null){
						o = ((VCardSaver)info.mSaver).convertDBObject(o);
					}
				}
				return (T)o;
			}
		}
		return null;
	}
	
	public abstract static class AvatarLoader<T> extends AdapterViewValueLoader<ImageView, String, T>{
		@Override
		protected T doInBackground(String id) {
			return loadByDBObjectClass(this, id);
		}
	}
	
	public abstract static class NameLoader<T> extends AdapterViewValueLoader<TextView, String, T>{
		
		/**
		 * False only while super.bindView runs, so values applied during binding report false and
		 * values delivered later report true.
		 */
		private boolean mIsFromVCardChange = true;
		
		@Override
		protected T doInBackground(String id) {
			return loadByDBObjectClass(this, id);
		}
		
		@Override
		public void bindView(TextView holder, String item) {
			mIsFromVCardChange = false;
			super.bindView(holder, item);
			mIsFromVCardChange = true;
		}
		
		/** 不是绑定时已有的值，而是之后加载到的 */
		public boolean isFromVCardChange(){
			return mIsFromVCardChange;
		}
	}
}
