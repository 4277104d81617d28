/*
 * Mutable chat message identified only by its id, which alone defines equality and hash code. It
 * is built either from a received packet or from a row of a per-conversation table, where five
 * status booleans are packed into the flags column; getFlags packs them back when writing.
 * fromType 2 and 3 mark group messages, and then the conversation key is the group id, otherwise
 * the user id. That key selects both the message table and the local file folder.
 */
package com.garbenor.im;

import android.database.Cursor;

import com.garbenor.im.db.MessageBaseRunner;

import java.io.File;
import java.util.UUID;

/**
 * 聊天消息。单聊时userId为对方，群聊时为发送者
 */
public class XMessage {

	public static String buildMessageId(){
		// A random UUID string, so locally created ids do not depend on any counter.
		return UUID.randomUUID().toString();
	}
	
	private final String mId;
	private final int mType;
	private String mUserId;
	private String mUserName;
	private String mGroupId;
	private String mGroupName;
	private String mContent;
	private boolean mIsFromSelf;
	/**
	 * Starts as 1, the single-chat kind, until set otherwise.
	 */
	private int mFromType = 1;
	private long mSendTime;
	private String mExtString;
	private Object mExtObj;
	private String mUrl;
	private long mFileSize;
	private boolean mIsReaded;
	private boolean mIsSended;
	private boolean mIsSendSuccess;
	private boolean mIsDownloaded;
	private boolean mIsPlayed;
	/**
	 * Not part of the flags, so it is never stored and starts false in every new object.
	 */
	private boolean mIsDownloading;
	
	public XMessage(String id,int type){
		mId = id;
		mType = type;
	}
	
	/**
	 * Reads the columns of the per-conversation table created on DB_SaveMessage.
	 */
	public XMessage(Cursor c){
		this(c.getString(c.getColumnIndex("msgid")), c.getInt(c.getColumnIndex("type")));
		mUserId = c.getString(c.getColumnIndex("userid"));
		mUserName = c.getString(c.getColumnIndex("username"));
		mGroupName = c.getString(c.getColumnIndex("groupname"));
		mContent = c.getString(c.getColumnIndex("content"));
		mIsFromSelf = c.getInt(c.getColumnIndex("fromself")) == 1;
		mSendTime = c.getLong(c.getColumnIndex("sendtime"));
		mExtString = c.getString(c.getColumnIndex("extstring"));
		mExtObj = MessageBaseRunner.byteArrayToObject(c.getBlob(c.getColumnIndex("extobj")));
		mUrl = c.getString(c.getColumnIndex("url"));
		mFileSize = c.getLong(c.getColumnIndex("filesize"));
		// Example: flags 6 is 2|4, meaning sent and succeeded but not read, downloaded or played.
		int flags = c.getInt(c.getColumnIndex("flags"));
		mIsReaded = (flags & 1) != 0;
		mIsSended = (flags & 2) != 0;
		mIsSendSuccess = (flags & 4) != 0;
		mIsDownloaded = (flags & 8) != 0;
		mIsPlayed = (flags & 16) != 0;
	}
	
	/** 状态位：已读1，发送结束2，发送成功4，已下载8，已播放16 */
	public int getFlags(){
		// Example: read and sent but failed gives 1|2 = 3.
		return (mIsReaded ? 1 : 0) | (mIsSended ? 2 : 0) | (mIsSendSuccess ? 4 : 0)
				| (mIsDownloaded ? 8 : 0) | (mIsPlayed ? 16 : 0);
	}
	
	public String getId() {
		return mId;
	}

	public int getType() {
		return mType;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public boolean isFromSelf() {
		return mIsFromSelf;
	}
	
	public void setFromSelf(boolean fromSelf){
		mIsFromSelf = fromSelf;
	}

	public int getFromType() {
		return mFromType;
	}

	public void setFromType(int fromType) {
		mFromType = fromType;
	}
	
	public boolean isFromGroup(){
		// 2 is a group and 3 a discussion; both send as groupchat.
		return mFromType == 2 || mFromType == 3;
	}
	
	public String getOtherSideId(){
		return isFromGroup() ? mGroupId : mUserId;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public void setSendTime(long sendTime) {
		mSendTime = sendTime;
	}

	public String getExtString() {
		return mExtString;
	}

	public void setExtString(String extString) {
		mExtString = extString;
	}

	public Object getExtObj() {
		return mExtObj;
	}

	public void setExtObj(Object extObj) {
		mExtObj = extObj;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	public boolean isReaded() {
		return mIsReaded;
	}

	public void setReaded(boolean readed) {
		mIsReaded = readed;
	}
	
	public boolean isSended(){
		return mIsSended;
	}
	
	public void setSended(){
		// There is no way to clear this flag; the send runner sets it once the attempt ends.
		mIsSended = true;
	}
	
	public boolean isSendSuccess(){
		return mIsSendSuccess;
	}
	
	public void setSendSuccess(boolean success){
		mIsSendSuccess = success;
	}
	
	public boolean isDownloading() {
		return mIsDownloading;
	}
	
	public void setDownloading(boolean downloading) {
		mIsDownloading = downloading;
	}

	public boolean isDownloaded() {
		return mIsDownloaded;
	}
	
	public void setDownloaded(boolean downloaded) {
		mIsDownloaded = downloaded;
	}

	public boolean isPlayed() {
		return mIsPlayed;
	}
	
	public void setPlayed(boolean played) {
		mIsPlayed = played;
	}
	
	/** 语音、图片的本地文件 */
	public String getFilePath(){
		// Files sit in one folder per conversation key and are named by the message id.
		return IMFilePathManager.getInstance().getMessageFolderPath() + getOtherSideId() + File.separator + mId;
	}
	
	public boolean isFileExists(){
		return new File(getFilePath()).exists();
	}
	
	/** 把当前状态写入所在的表 */
	public void updateDB(){
		// Changes nothing if the conversation table does not exist yet.
		MessageBaseRunner.updateMessage(this);
	}

	@Override
	public boolean equals(Object o) {
		// Two objects with the same id are equal even if their other fields differ.
		return o instanceof XMessage && mId.equals(((XMessage)o).mId);
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}
}
