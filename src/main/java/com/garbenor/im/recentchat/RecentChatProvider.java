/*
 * Supplies id, time, row content and unread state for one class of object; RecentChatManager picks
 * the provider by class.
 */
package com.garbenor.im.recentchat;

/**
 * 由某类对象（消息、通话等）生成最近会话
 */
public interface RecentChatProvider {
	
	/** null表示不进最近会话 */
	public String getId(Object obj);
	
	public long getTime(Object obj);
	
	public void handleRecentChat(RecentChat rc,Object obj);
	
	public boolean isUnread(Object obj);
}
