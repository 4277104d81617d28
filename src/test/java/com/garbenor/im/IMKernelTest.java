package com.garbenor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.garbenor.core.db.XDB;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXTestCase;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import stub.server.XmppServer;

// the IM kernel as TXApplication registers it, logged in as one user of the stand-in; the others are plain Smack connections
public class IMKernelTest extends TXTestCase {
	
	@Test
	public void textBothWaysIsStoredWithRecentChat() throws Exception{
		StubAccounts a = StubAccounts.register("甲");
		StubAccounts b = StubAccounts.register("乙");
		XMPPConnection pb = peer(b);
		PacketCollector toB = pb.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		login(a);
		
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("你好");
		RecentChat rc = waitRecentChat(b.mId, "你好");
		assertEquals(1, rc.getUnreadMessageCount());
		assertEquals(1, rc.getActivityType());
		XMessage in = readLast(b.mId, 1);
		assertEquals("你好", in.getContent());
		assertEquals(b.mId, in.getUserId());
		assertFalse(in.isFromSelf());
		
		XMessage out = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 1);
		out.setContent("收到");
		IMKernel.requestSendSimpleMessage(out, b.mId, "乙", 1);
		Message m = (Message)toB.nextResult(10000);
		assertEquals("收到", m.getBody());
		assertEquals(a.mId, IMKernel.removeSuffix(m.getFrom()));
		assertNull(m.getBodies().iterator().next().attributes.getAttributeValue("type"));
		rc = waitRecentChat(b.mId, "收到");
		assertEquals(1, rc.getUnreadMessageCount());
		final String id = out.getId();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				XMessage x = readLast(b.mId, 1);
				return x.getId().equals(id) && x.isSended();
			}
		});
		XMessage sent = readLast(b.mId, 1);
		assertTrue(sent.isFromSelf());
		assertTrue(sent.isSendSuccess());
	}
	
	@Test
	public void groupMessageReachesEveryMember() throws Exception{
		StubAccounts a = StubAccounts.register("群主");
		StubAccounts b = StubAccounts.register("成员乙");
		StubAccounts c = StubAccounts.register("成员丙");
		String gid = a.createGroup("同乡会", b, c);
		XMPPConnection pb = peer(b);
		XMPPConnection pc = peer(c);
		PacketCollector toB = pb.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		PacketCollector toC = pc.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		login(a);
		
		XMessage out = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 1);
		out.setContent("大家好");
		IMKernel.requestSendSimpleMessage(out, gid, "同乡会", 2);
		for(PacketCollector pcol : new PacketCollector[]{toB, toC}){
			Message m = (Message)pcol.nextResult(10000);
			assertEquals("大家好", m.getBody());
			assertEquals(gid + "@qz.im.cn/" + a.mId, m.getFrom());
			assertEquals("群主", m.attributes.getAttributeValue("nick"));
		}
		
		Message m = new Message(gid + "@qz.im.cn", Message.Type.groupchat);
		m.setBody("你好群主");
		pb.sendPacket(m);
		RecentChat rc = waitRecentChat(gid, "成员乙: 你好群主");
		assertEquals(2, rc.getActivityType());
		assertEquals(1, rc.getUnreadMessageCount());
		XMessage in = readLast(gid, 2);
		assertEquals(b.mId, in.getUserId());
		assertEquals("成员乙", in.getUserName());
		assertEquals(gid, in.getGroupId());
	}
	
	@Test
	public void messageSentWhileOfflineArrivesAtLogin() throws Exception{
		StubAccounts a = StubAccounts.register("晚到");
		StubAccounts b = StubAccounts.register("早发");
		peer(b).getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("在吗");
		waitFor(() -> XmppServer.get().hasStored(a.mId));
		// the stamp lies in an earlier millisecond than the login
		Thread.sleep(1);
		long loginTime = System.currentTimeMillis();
		login(a);
		
		RecentChat rc = waitRecentChat(b.mId, "在吗");
		assertEquals(1, rc.getUnreadMessageCount());
		assertTrue(readLast(b.mId, 1).getSendTime() < loginTime);
	}
	
	private static XMessage readLast(String otherSideId,int fromType){
		List<XMessage> xms = MessageBaseRunner.readMessages(otherSideId, fromType, 0, 1);
		return xms.isEmpty() ? null : xms.get(0);
	}
	
	private static RecentChat waitRecentChat(final String id,final String content) throws Exception{
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				RecentChat rc = RecentChatManager.getInstance().getRecentChat(id);
				return rc != null && content.equals(rc.getContent());
			}
		});
		RecentChat rc = RecentChatManager.getInstance().getRecentChat(id);
		assertNotNull(XDB.getInstance().readItem("recentchat", "userid='" + id + "'", new com.garbenor.core.db.XDBObjectCreator<Object>() {
			@Override
			public Object createObject(android.database.Cursor c) {
				return c.getInt(c.getColumnIndex("unreadcount")) == rc.getUnreadMessageCount() ? c : null;
			}
		}));
		return rc;
	}
}
