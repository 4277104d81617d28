/*
 * Builds the row for a fixed id when loading finds none stored.
 */
package com.garbenor.im.recentchat;

public interface DefaultRecentChatCreator {
	public RecentChat createDefaultRecentChat(String id);
}
