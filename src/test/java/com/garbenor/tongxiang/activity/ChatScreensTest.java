/*
 * Exercises the single chat screen and the recent chat tab end to end. Each test registers users
 * through StubAccounts, connects the other side as a Smack peer and logs in. It then opens a
 * screen, drives clicks and messages, and waits until the list, MessageBaseRunner's stored
 * messages and RecentChatManager agree. Packet collectors on the peer, filtered to chat messages,
 * show what the app sent. The helpers read list rows: lastMessage the last item, rowOf the visible
 * row of a recent chat, unreadOf its badge, voiceIcon the last bubble's icon, and fetch an
 * uploaded file's bytes.
 */
package com.garbenor.tongxiang.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.im.ui.XChatListView;
import com.garbenor.utils.SystemUtils;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.zenravio.cichu.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

// the chat screens as the app opens them, logged in as one user of the stand-in; the other user is a plain Smack connection
public class ChatScreensTest extends TXTestCase {
	
	@Test
	public void singleChatSendsTextAndShowsTheReply() throws Exception{
		StubAccounts a = StubAccounts.register("小明");
		StubAccounts b = StubAccounts.register("小红");
		XMPPConnection pb = peer(b);
		// Created before login so no chat message to b is missed; nextResult blocks up to 10 s for
		// the next one.
		PacketCollector toB = pb.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		login(a);
		// Activity type 1 is the single chat, as each test here opens it with the other user's id
		// and name.
		Activity chat = open(1, b.mId, "小红");
		
		((EditText)chat.findViewById(R.id.etTalk)).setText("晚上一起吃饭吗");
		chat.findViewById(R.id.btnSend).performClick();
		assertEquals("晚上一起吃饭吗", ((Message)toB.nextResult(10000)).getBody());
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("好啊");
		final ListView lv = (ListView)chat.findViewById(R.id.lv);
		// Waits for both the list and the recent chat entry, so the reply was shown and recorded.
		waitFor(() -> "好啊".equals(lastMessage(lv).getContent()) 
				&& "好啊".equals(RecentChatManager.getInstance().getRecentChat(b.mId).getContent()));
		shadowOf(Looper.getMainLooper()).idle();
		// The second-to-last item is the message sent above; idling first lets its send state be
		// updated.
		assertTrue(((XMessage)lv.getItemAtPosition(lv.getCount() - 2)).isSendSuccess());
		// no notice for the chat on screen
		assertTrue(notices().isEmpty());
		// the back end's chat words show as stars, each as written
		AndroidEventManager.getInstance().pushEvent(TXEventCode.HTTP_GetSensitiveWords);
		waitFor(() -> TXUtils.getNameSensitiveWords() != null);
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("good luck, f*ck 笨蛋");
		waitFor(() -> "good luck, f*ck 笨蛋".equals(lastMessage(lv).getContent()));
		shot(chat, "chat_single");
		// Each matched word turns into as many stars as it has characters: f*ck gives four and 笨蛋
		// gives two, while good luck stays.
		assertNotNull(withText(lv, "good luck, **** **"));
	}
	
	@Test
	public void blankTextIsNotSent() throws Exception{
		StubAccounts a = StubAccounts.register("小刚");
		login(a);
		// Any id serves here, since blank text must never reach the network.
		Activity chat = open(1, "100", "小丽");
		
		((EditText)chat.findViewById(R.id.etTalk)).setText("   ");
		chat.findViewById(R.id.btnSend).performClick();
		// Three spaces count as blank: neither the list nor the store gains a message.
		assertEquals(0, ((ListView)chat.findViewById(R.id.lv)).getAdapter().getCount());
		assertTrue(MessageBaseRunner.readMessages("100", 1, 0, 1).isEmpty());
	}
	
	@Test
	public void theWarningMarkFetchesAReceivedVoiceAndResendsAFailedMessageAfterTheDialog() throws Exception{
		StubAccounts a = StubAccounts.register("阿伟");
		StubAccounts b = StubAccounts.register("阿杰");
		XMPPConnection pb = peer(b);
		PacketCollector toB = pb.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		login(a);
		// a voice fetched before whose file has gone
		XMessage voice = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 2);
		voice.setUserId(b.mId);
		voice.setFileSize(2);
		voice.setSendTime(System.currentTimeMillis() - 1000);
		voice.setDownloaded(true);
		// The file is uploaded first so the fetch that the warning mark starts has something to
		// download; index 0 of the returned params is the uploaded URL.
		voice.setUrl((String)AndroidEventManager.getInstance().runEvent(TXEventCode.HTTP_PostFile, "3", 
				picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.amr"))).getReturnParamAtIndex(0));
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, voice);
		XMessage failed = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 1);
		failed.setContent("刚才没发出去");
		failed.setFromSelf(true);
		failed.setUserId(b.mId);
		failed.setSendTime(System.currentTimeMillis());
		// Marked as sent but not as successful, so its bubble shows the warning mark.
		failed.setSended();
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, failed);
		Activity chat = open(1, b.mId, "阿杰");
		ListView lv = (ListView)chat.findViewById(R.id.lv);
		// The two saved messages are the last rows in send time order: the voice, one second
		// older, second to last, and the text last.
		View voiceWarning = lv.getChildAt(lv.getChildCount() - 2).findViewById(R.id.ivWarning);
		View warning = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.ivWarning);
		assertEquals(View.VISIBLE, voiceWarning.getVisibility());
		assertEquals(View.VISIBLE, warning.getVisibility());
		
		voiceWarning.performClick();
		waitFor(() -> voice.isFileExists());
		warning.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Resending asks first; only OK sends, and the peer then gets the same text.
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
		// The recent chats tab is built on its own, outside a tab host.
		TabMessageActivity tab = Robolectric.buildActivity(TabMessageActivity.class).setup().get();
		final ListView lv = tab.getListView();
		
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("在吗");
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("回个话");
		// Two messages give a badge of 2 on b's row, which shows the later text, with one
		// notification since no chat with b is on screen.
		waitFor(() -> "2".equals(unreadOf(lv, b.mId)));
		View row = rowOf(lv, b.mId);
		assertEquals("回个话", ((TextView)row.findViewById(R.id.tvMessage)).getText().toString());
		assertEquals(1, notices().size());
		shot(tab, "chat_recent");
		
		// The click starts the chat with b's id, and creating that chat screen clears the unread
		// count and hides the badge.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		Intent i = shadowOf(tab).getNextStartedActivity();
		assertEquals(b.mId, i.getStringExtra("id"));
		Robolectric.buildActivity(TXSingleChatActivity.class, i).setup();
		waitFor(() -> unreadOf(lv, b.mId) == null);
		assertEquals(0, RecentChatManager.getInstance().getRecentChat(b.mId).getUnreadMessageCount());
		
		// a group not yet known shows its name once its info has arrived
		String gid = b.createGroup("读书会", a);
		// A group message is addressed to the group id in the qz.im.cn domain.
		Message m = new Message(gid + "@qz.im.cn", Message.Type.groupchat);
		m.setBody("明天见");
		pb.sendPacket(m);
		waitFor(() -> rowOf(lv, gid) != null && withText(rowOf(lv, gid), "读书会") != null);
		
		// The row's delete button removes the chat from both the list and the manager.
		rowOf(lv, b.mId).findViewById(R.id.tv_delete).performClick();
		waitFor(() -> rowOf(lv, b.mId) == null);
		assertNull(RecentChatManager.getInstance().getRecentChat(b.mId));
	}
	
	@Test
	public void blacklistedUsersMessagesStop() throws Exception{
		StubAccounts a = StubAccounts.register("阿美");
		StubAccounts b = StubAccounts.register("阿烦");
		// Made before blacklisting, with b as a member, so b's group messages can be checked to
		// still arrive.
		String gid = a.createGroup("茶话会", b);
		XMPPConnection pb = peer(b);
		login(a);
		Activity chat = open(1, b.mId, "阿烦");
		// The title bar's right button opens ChatSettingActivity.
		clickTitleRight(chat);
		final ChatSettingActivity setting = next(chat, ChatSettingActivity.class);
		
		setting.findViewById(R.id.tv_add_to_blacklist).performClick();
		// The label changes to the remove text once blacklisting has finished.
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
		// The group message arrived, so the single message sent before it was dropped, not merely
		// late: no recent chat and nothing stored.
		assertNull(RecentChatManager.getInstance().getRecentChat(b.mId));
		assertTrue(MessageBaseRunner.readMessages(b.mId, 1, 0, 1).isEmpty());
	}
	
	@Test
	public void pullingDownUntilTheHeaderGoesShowsEveryMessageOnceInOrder() throws Exception{
		StubAccounts a = StubAccounts.register("阿云");
		StubAccounts b = StubAccounts.register("阿雨");
		XMPPConnection pb = peer(b);
		login(a);
		List<String> expected = new ArrayList<String>();
		long time = System.currentTimeMillis() - 100000;
		// 45 stored old messages, plus 2 sent and 1 received, are the 48 waited for below.
		for(int i = 0;i < 45;++i){
			XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 1);
			m.setContent("旧" + i);
			m.setUserId(b.mId);
			// three at a time share a send time, as a burst of offline messages does
			m.setSendTime(time + i / 3 * 1000);
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, m);
			expected.add(m.getContent());
		}
		Activity chat = open(1, b.mId, "阿雨");
		XChatListView lv = (XChatListView)chat.findViewById(R.id.lv);
		for(int i = 0;i < 2;++i){
			((EditText)chat.findViewById(R.id.etTalk)).setText("新" + i);
			chat.findViewById(R.id.btnSend).performClick();
			expected.add("新" + i);
		}
		pb.getChatManager().createChat(a.mId + "@im.cn", null).sendMessage("好啊");
		expected.add("好啊");
		waitFor(() -> "好啊".equals(lastMessage(lv).getContent()) && MessageBaseRunner.readMessages(b.mId, 1, 0, 99).size() == 48);
		shot(chat, "chat_sent");
		// At most five pulls, stopping once the list drops its header, which is what marks that no
		// older page remains.
		for(int i = 0;i < 5 && lv.getHeaderViewsCount() > 0;++i){
			// scrolled to the top, as the user does before pulling
			lv.setSelection(0);
			shot(chat, "chat_pull");
			// A press at y 0 and a release at y 600, 100 ms later, is the downward drag that loads
			// an earlier page.
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 600, 0));
		}
		List<String> texts = new ArrayList<String>();
		for(int i = 0;i < lv.getCount();++i){
			Object o = lv.getItemAtPosition(i);
			// Only type 1 text messages are collected; other items in the list are skipped.
			if(o instanceof XMessage && ((XMessage)o).getType() == 1){
				texts.add(((XMessage)o).getContent());
			}
		}
		assertEquals(0, lv.getHeaderViewsCount());
		// Every message exactly once, oldest first, with those sharing a send time kept in their
		// saved order.
		assertEquals(expected, texts);
	}
	
	@Test
	public void photoAndVoiceReachTheOtherUserAndAReceivedVoiceIsFetchedAndPlayed() throws Exception{
		StubAccounts a = StubAccounts.register("阿光");
		StubAccounts b = StubAccounts.register("阿亮");
		XMPPConnection pb = peer(b);
		PacketCollector toB = pb.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		login(a);
		Activity chat = open(1, b.mId, "阿亮");
		ListView lv = (ListView)chat.findViewById(R.id.lv);
		
		chat.findViewById(R.id.btnAdd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// btnAdd opens the plugin pager; the photo entry is found by its label, and its grid
		// performs the item click.
		View item = (View)withText(chat.findViewById(R.id.vpMore), chat.getString(R.string.chat_btn_plugin_photo)).getParent();
		AdapterView<?> grid = (AdapterView<?>)item.getParent();
		grid.performItemClick(item, grid.getPositionForView(item), 0);
		File photo = new File(chat.getCacheDir(), "view.png");
		// Answers the picker the app started with the path of a written PNG in the path extra.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, 
				new Intent().putExtra("path", picture(photo)));
		Message.Body body = ((Message)toB.nextResult(10000)).getBodies().iterator().next();
		assertEquals("photo", body.attributes.getAttributeValue("type"));
		// The photo goes as a body with type photo and a URL whose bytes equal the file.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(body.attributes.getAttributeValue("url")));
		
		// btnSwitch brings up the press-to-talk button.
		chat.findViewById(R.id.btnSwitch).performClick();
		View talk = chat.findViewById(R.id.btnPressTalk);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the microphone's recording
		byte[] sound = "#!AMR\n voice".getBytes("UTF-8");
		// Written while the button is held, at the external cache path the recording is read from.
		Files.write(new File(SystemUtils.getExternalCachePath(chat), "record.amr").toPath(), sound);
		// Released 2500 ms after the press; the voice sent reports size 2 for this hold.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 0, 0, 0));
		body = ((Message)toB.nextResult(10000)).getBodies().iterator().next();
		assertEquals("voice", body.attributes.getAttributeValue("type"));
		assertEquals("2", body.attributes.getAttributeValue("size"));
		assertArrayEquals(sound, fetch(body.attributes.getAttributeValue("url")));
		
		// the other user's voice, fetched and played from its bubble
		Message m = new Message(a.mId + "@im.cn", Message.Type.chat);
		// A voice with empty body text: the type, url and size attributes carry it, as
		// parseMessage copies them onto the Body.
		m.addBody(null, "").attributes.addAttribute("type", "voice");
		m.getBodies().iterator().next().attributes.addAttribute("url", body.attributes.getAttributeValue("url"));
		m.getBodies().iterator().next().attributes.addAttribute("size", "2");
		pb.sendPacket(m);
		waitFor(() -> lastMessage(lv).getType() == 2 && !lastMessage(lv).isFromSelf());
		// The player reports 1000 ms for any source, so playback ends within the two seconds idled
		// below and the icon turns to played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		lv.performItemClick(lv.getChildAt(lv.getChildCount() - 1), lv.getCount() - 1, 0);
		waitFor(() -> lastMessage(lv).isFileExists() && voiceIcon(lv) == R.drawable.animlist_play_voice_left);
		assertEquals(View.GONE, lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.pbDownload).getVisibility());
		shot(chat, "chat_voice_playing");
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(R.drawable.voice_played, voiceIcon(lv));
		
		// The photo is third from last, before the voice sent and the voice received.
		lv.performItemClick(lv.getChildAt(lv.getChildCount() - 3), lv.getCount() - 3, 0);
		LookPhotosActivity look = next(chat, LookPhotosActivity.class);
		assertEquals(View.VISIBLE, look.findViewById(R.id.viewTitle).getVisibility());
		shot(look, "chat_photo_view");
	}
	
	/** the resource the last bubble's voice icon shows */
	private static int voiceIcon(ListView lv){
		ImageView iv = (ImageView)lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.ivVoice);
		// Robolectric records the resource id a drawable was created from.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}
	
	private static byte[] fetch(String url) throws Exception{
		InputStream is = new URL(url).openStream();
		byte[] b = is.readAllBytes();
		is.close();
		return b;
	}
	
	private static List<Notification> notices(){
		return shadowOf((NotificationManager)RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
	
	private static XMessage lastMessage(ListView lv){
		return (XMessage)lv.getItemAtPosition(lv.getCount() - 1);
	}
	
	private static View rowOf(ListView lv,String chatId){
		for(int i = 0;i < lv.getChildCount();++i){
			// getChildAt counts only visible rows, so the item position adds
			// getFirstVisiblePosition; a chat that is off screen gives null.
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
		// null when the chat has no visible row or its badge is hidden.
		return tv != null && tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}
}
