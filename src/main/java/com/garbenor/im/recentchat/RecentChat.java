/*
 * Holds one row of the recentchat table in memory; RecentChatManager loads, edits and writes these
 * objects.
 */
package com.garbenor.im.recentchat;

/**
 * 最近会话列表的一行
 */
public class RecentChat {

	private final String mId;
	private String mName;
	private String mContent;
	private int mActivityType;
	private long mTime;
	/**
	 * Package-private with no public setter, so only code in this package, such as
	 * RecentChatManager, changes the unread count.
	 */
	int mUnreadMessageCount;
	private Object mExtraObj;
	private boolean mIsExtraObjChanged;
	
	public RecentChat(String id){
		mId = id;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public int getActivityType() {
		return mActivityType;
	}

	public void setActivityType(int activityType) {
		mActivityType = activityType;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public int getUnreadMessageCount() {
		return mUnreadMessageCount;
	}

	public Object getExtraObj() {
		return mExtraObj;
	}

	/** extraObj须可序列化 */
	public void setExtraObj(Object extraObj) {
		mExtraObj = extraObj;
		// The changed flag tells the database writer to store the extra object;
		// RecentChatManager.saveAll resets it to whether an extra object exists.
		mIsExtraObjChanged = true;
	}

	public boolean isExtraObjChanged() {
		return mIsExtraObjChanged;
	}

	public void setExtraObjChanged(boolean changed) {
		mIsExtraObjChanged = changed;
	}
}
