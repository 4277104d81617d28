package com.garbenor.im.recentchat;

public interface RecentChatEditCallback {
	/**
	 * @return true 有修改，需要保存
	 */
	public boolean onEditRecentChat(RecentChat rc);
}
