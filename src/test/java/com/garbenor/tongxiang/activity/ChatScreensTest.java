package com.garbenor.tongxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.zenravio.cichu.R;


import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

// the chat screens as the app opens them, logged in as one user of the stand-in; the other user is a plain Smack connection
public class ChatScreensTest extends TXTestCase {
	
	@Test
	public void singleChatSendsTextAndShowsTheReply() throws Exception{
		StubAccounts a = StubAccounts.register("小明");
		StubAccounts b = StubAccounts.register("小红");
		XMPPConnection pb = peer(b);
		PacketCollector toB = pb.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		login(a);
		Activity chat = open(1, b.mId, "小红");
		
		((EditText)chat.findViewById(R.id.etTalk)).setText("晚上一起吃饭吗");
		chat.findViewById(R.id.btnSend).performClick();
		assertEquals("晚上一起吃饭吗", ((Message)toB.nextResult(10000)).getBody());
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("好啊");
		final ListView lv = (ListView)chat.findViewById(R.id.lv);
		waitFor(() -> "好啊".equals(lastMessage(lv).getContent()));
		assertTrue(((XMessage)lv.getItemAtPosition(lv.getCount() - 2)).isSendSuccess());
		shot(chat, "chat_single");
	}
	
	@Test
	public void blankTextIsNotSent() throws Exception{
		StubAccounts a = StubAccounts.register("小刚");
		login(a);
		Activity chat = open(1, "100", "小丽");
		
		((EditText)chat.findViewById(R.id.etTalk)).setText("   ");
		chat.findViewById(R.id.btnSend).performClick();
		assertEquals(0, ((ListView)chat.findViewById(R.id.lv)).getAdapter().getCount());
		assertTrue(MessageBaseRunner.readMessages("100", 1, 0, 1).isEmpty());
	}
	
	@Test
	public void aFailedMessageIsResentAfterTheDialog() throws Exception{
		StubAccounts a = StubAccounts.register("阿伟");
		StubAccounts b = StubAccounts.register("阿杰");
		XMPPConnection pb = peer(b);
		PacketCollector toB = pb.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		login(a);
		XMessage failed = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 1);
		failed.setContent("刚才没发出去");
		failed.setFromSelf(true);
		failed.setUserId(b.mId);
		failed.setSendTime(System.currentTimeMillis());
		failed.setSended();
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, failed);
		Activity chat = open(1, b.mId, "阿杰");
		ListView lv = (ListView)chat.findViewById(R.id.lv);
		View warning = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.ivWarning);
		assertEquals(View.VISIBLE, warning.getVisibility());
		
		warning.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(chat.getString(R.string.dialog_msg_resend), ((TextView)d.findViewById(R.id.tvMessage)).getText().toString());
		d.findViewById(R.id.btnOK).performClick();
		assertEquals("刚才没发出去", ((Message)toB.nextResult(10000)).getBody());
		waitFor(() -> MessageBaseRunner.readMessages(b.mId, 1, 0, 1).get(0).isSendSuccess());
	}
	
	@Test
	public void unreadCountRisesAndOpeningTheChatClearsIt() throws Exception{
		StubAccounts a = StubAccounts.register("阿强");
		StubAccounts b = StubAccounts.register("阿珍");
		XMPPConnection pb = peer(b);
		login(a);
		TabMessageActivity tab = Robolectric.buildActivity(TabMessageActivity.class).setup().get();
		final ListView lv = tab.getListView();
		
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("在吗");
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("回个话");
		waitFor(() -> "2".equals(unreadOf(lv, b.mId)));
		View row = rowOf(lv, b.mId);
		assertEquals("回个话", ((TextView)row.findViewById(R.id.tvMessage)).getText().toString());
		shot(tab, "chat_recent");
		
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		Intent i = shadowOf(tab).getNextStartedActivity();
		assertEquals(b.mId, i.getStringExtra("id"));
		Robolectric.buildActivity(TXSingleChatActivity.class, i).setup();
		waitFor(() -> unreadOf(lv, b.mId) == null);
		assertEquals(0, RecentChatManager.getInstance().getRecentChat(b.mId).getUnreadMessageCount());
	}
	
	@Test
	public void blacklistedUsersMessagesStop() throws Exception{
		StubAccounts a = StubAccounts.register("阿美");
		StubAccounts b = StubAccounts.register("阿烦");
		String gid = a.createGroup("茶话会", b);
		XMPPConnection pb = peer(b);
		login(a);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		from.startActivity(new Intent(from, ChatSettingActivity.class).putExtra("id", b.mId));
		final ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class, 
				shadowOf(from).getNextStartedActivity()).setup().get();
		
		setting.findViewById(R.id.tv_add_to_blacklist).performClick();
		waitFor(() -> setting.getString(R.string.chat_setting_remove_blacklist).equals(
				((TextView)setting.findViewById(R.id.tv_add_to_blacklist)).getText().toString()));
		assertTrue(BlackListPlugin.getInterface().isInBlackList(b.mId));
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("还在吗");
		Message m = new Message(gid + "@qz.im.cn", Message.Type.groupchat);
		m.setBody("群里说");
		pb.sendPacket(m);
		// the group message, sent after the dropped one, still arrives
		waitFor(() -> RecentChatManager.getInstance().getRecentChat(gid) != null 
				&& "阿烦: 群里说".equals(RecentChatManager.getInstance().getRecentChat(gid).getContent()));
		assertNull(RecentChatManager.getInstance().getRecentChat(b.mId));
		assertTrue(MessageBaseRunner.readMessages(b.mId, 1, 0, 1).isEmpty());
	}
	
	private static XMessage lastMessage(ListView lv){
		return (XMessage)lv.getItemAtPosition(lv.getCount() - 1);
	}
	
	private static View rowOf(ListView lv,String chatId){
		for(int i = 0;i < lv.getChildCount();++i){
			Object item = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
			if(item instanceof RecentChat && chatId.equals(((RecentChat)item).getId())){
				return lv.getChildAt(i);
			}
		}
		return null;
	}
	
	private static String unreadOf(ListView lv,String chatId){
		View row = rowOf(lv, chatId);
		TextView tv = row == null ? null : (TextView)row.findViewById(R.id.tvNumber);
		return tv != null && tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}
}
