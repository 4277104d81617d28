/*
 * Checks that a chat message sent to a user who is not logged in is kept by XmppServer and
 * delivered at login. It must then show as a recent chat with one unread message and be stored
 * with a send time before the login. waitRecentChat polls RecentChatManager and compares its
 * unread count with the recentchat table row.
 */
package com.garbenor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.garbenor.core.db.XDB;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXTestCase;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import stub.server.XmppServer;

// the IM kernel as TXApplication registers it, logged in as one user of the stand-in; the others are plain Smack connections
public class IMKernelTest extends TXTestCase {
	
	@Test
	public void messageSentWhileOfflineArrivesAtLogin() throws Exception{
		StubAccounts a = StubAccounts.register("晚到");
		StubAccounts b = StubAccounts.register("早发");
		peer(b).getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("在吗");
		waitFor(() -> XmppServer.get().hasStored(a.mId));
		// the stamp lies in an earlier millisecond than the login
		Thread.sleep(1);
		// Taken after the message was stored and before login, so the last check passes only if
		// the stored time is the sending time, not the arrival time.
		long loginTime = System.currentTimeMillis();
		login(a);
		
		RecentChat rc = waitRecentChat(b.mId, "在吗");
		assertEquals(1, rc.getUnreadMessageCount());
		assertTrue(readLast(b.mId, 1).getSendTime() < loginTime);
	}
	
	private static XMessage readLast(String otherSideId,int fromType){
		// Offset 0, count 1: the first message readMessages returns for this side, or null when
		// there is none.
		List<XMessage> xms = MessageBaseRunner.readMessages(otherSideId, fromType, 0, 1);
		return xms.isEmpty() ? null : xms.get(0);
	}
	
	private static RecentChat waitRecentChat(final String id,final String content) throws Exception{
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				RecentChat rc = RecentChatManager.getInstance().getRecentChat(id);
				// Polls until the recent chat for id exists and shows content as its text.
				return rc != null && content.equals(rc.getContent());
			}
		});
		RecentChat rc = RecentChatManager.getInstance().getRecentChat(id);
		// The creator returns the cursor only when its unreadcount equals the in-memory count, so
		// a mismatch reads as null and fails the assertion.
		assertNotNull(XDB.getInstance().readItem("recentchat", "userid='" + id + "'", new com.garbenor.core.db.XDBObjectCreator<Object>() {
			@Override
			public Object createObject(android.database.Cursor c) {
				return c.getInt(c.getColumnIndex("unreadcount")) == rc.getUnreadMessageCount() ? c : null;
			}
		}));
		return rc;
	}
}
