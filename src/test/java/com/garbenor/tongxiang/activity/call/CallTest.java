/*
 * Drives audio calls end to end under Robolectric. The app is logged in as one registered account,
 * and a second account is played by Phone, which wraps a Smack connection and its own XBRTCClient.
 * Phone passes Jingle IQs from the connection into its client and sends the client's output back
 * out over the same connection. It records every XMPP state, call event and call state in mEvents,
 * and the tests poll that list with waitFor to keep in step with the app. Each test dials from a
 * chat or receives a call, then checks screen text, the record messages sent to the peer, and the
 * random-call records list.
 */
package com.garbenor.tongxiang.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.extention.webrtc.RandomCallRecentChatHandler;
import com.garbenor.extention.webrtc.WebRtcPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.rtcclient.XBRTCClient;
import com.garbenor.rtcclient.XBRTCClient.CallEvent;
import com.garbenor.rtcclient.XBRTCClient.CallState;
import com.garbenor.rtcclient.XBRTCClient.XmppState;
import com.garbenor.rtcclient.XBRTCMediaManager;
import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.tongxiang.activity.MainActivity;
import com.garbenor.tongxiang.activity.TabContactActivity;
import com.garbenor.tongxiang.activity.TabContactCallActivity;
import com.garbenor.tongxiang.activity.TXSingleChatActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.im.ui.CallSendPlugin;
import com.zenravio.cichu.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// calls between the app and another user whose plain Smack connection drives its own engine under the stand-in
public class CallTest extends TXTestCase {

	@Test
	public void callFromChatTalksAndHangsUpWithItsRecord() throws Exception{
		StubAccounts a = StubAccounts.register("小明");
		StubAccounts b = StubAccounts.register("小红");
		Phone pb = friends(a, b);
		// The collector is made before dialling so that the call record the app later sends to b
		// as a chat message is queued here. A Smack collector only gathers packets that arrive
		// after it is created.
		PacketCollector toB = pb.mConn.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		TXSingleChatActivity chat = (TXSingleChatActivity)open(1, b.mId, "小红");
		CallActivity call = dial(chat);
		waitFor(() -> pb.mEvents.contains(CallEvent.CALL_EVENT_CALLED));
		// The reason of the CALLED event carries the caller's URL-encoded ext. Decoding it shows
		// that the app put the local user's name in it.
		assertTrue(URLDecoder.decode(pb.mCalledExt, "UTF-8").contains("\"name\":\"小明\""));
		shot(call, "call_dialling");
		
		pb.mRtc.acceptCall(15);
		waitFor(() -> WebRtcPlugin.isCalling() && pb.mEvents.contains(CallState.CALL_IN_CALLING));
		// One second of real time passes, then the main looper is advanced one second, so the call
		// timer has ticked at least once and tvTime must read 00:01 to 00:09.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(shows(call, "通话中"));
		assertTrue(text(call, R.id.tvTime).matches("00:0[1-9]"));
		call.findViewById(R.id.btnHandsFree).performClick();
		// Tapping hands-free switches the button's label to the earpiece text.
		assertEquals("听筒", text(call, R.id.btnHandsFree));
		shot(call, "call_incall");
		call.findViewById(R.id.viewHangup).performClick();
		waitFor(() -> pb.mEvents.contains(CallEvent.CALL_EVENT_TERMINATED) && call.isFinishing());
		// The first body's attributes of the record message carry status and length. The length
		// must be a single digit, the same range the timer check above allows.
		Message m = (Message)toB.nextResult(10000);
		assertEquals("1", m.getBodies().iterator().next().attributes.getAttributeValue("status"));
		String length = m.getBodies().iterator().next().attributes.getAttributeValue("length");
		assertTrue(length.matches("[1-9]"));
		// The chat's last row is built from the same length. For example, length "3" must show
		// "通话时长 00:03".
		waitFor(() -> lastShows(chat, "通话时长 00:0" + length));
		shot(chat, "call_record");
	}
	
	@Test
	public void rejectedAndBusyCallsShowTheirTexts() throws Exception{
		StubAccounts a = StubAccounts.register("阿强");
		StubAccounts b = StubAccounts.register("阿珍");
		Phone pb = friends(a, b);
		// With mExt set, Phone's writeOutput splices this ext into the session-initiate it sends.
		// The ringing screen is then expected to show the name from it.
		pb.mExt = URLEncoder.encode("{\"id\":\"" + b.mId + "\",\"user_id\":\"" + b.mId + "\",\"name\":\"阿珍\",\"sex\":1}", "UTF-8");
		pb.mRtc.call(a.mId + "@im.cn", 30, false, "");
		// The app starts the call screen from the application context. The test waits until that
		// intent is posted, then builds and sets up the activity from it itself.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		CallActivity ring = Robolectric.buildActivity(CallActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertTrue(shows(ring, "阿珍 来电"));
		assertEquals(View.VISIBLE, ring.findViewById(R.id.btnAccept).getVisibility());
		shot(ring, "call_ringing");
		// Terminating while ringing must reach b as a REJECTED event and close the screen.
		ring.findViewById(R.id.btnTerminate).performClick();
		waitFor(() -> pb.mEvents.contains(CallEvent.CALL_EVENT_REJECTED) && ring.isFinishing());
		
		TXSingleChatActivity chat = (TXSingleChatActivity)open(1, b.mId, "阿珍");
		dial(chat);
		waitFor(() -> pb.mEvents.contains(CallEvent.CALL_EVENT_CALLED));
		// b turns down a's dial, and a's chat must then end with the cancelled text.
		pb.mRtc.rejectCall();
		waitFor(() -> lastShows(chat, "已取消"));
		
		// b starts an outgoing call to a third account, which keeps b busy. The next dial from a
		// is therefore answered as busy, shown both in the chat and in a toast. terminateCall ends
		// b's call afterwards.
		pb.mRtc.call(StubAccounts.register("阿忙").mId + "@im.cn", 30, false, "");
		dial(chat);
		waitFor(() -> lastShows(chat, "对方正忙"));
		assertEquals("对方正忙", ((TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
		pb.mRtc.terminateCall();
	}
	
	@Test
	public void randomCallMatchesConnectsAndIsRecorded() throws Exception{
		// each test's TXApplication added its handler to the global listeners: only this one's counts
		List<RandomCallRecentChatHandler> hs = XApplication.getManagers(RandomCallRecentChatHandler.class);
		// subList(0, size - 1) drops every handler but the last one, so at least one handler must
		// be registered, or subList throws.
		for(RandomCallRecentChatHandler h : hs.subList(0, hs.size() - 1)){
			AndroidEventManager.getInstance().removeEventListener(WebRtcPlugin.RTC_CallStateObserver, h);
		}
		// The local user gets six tag ids, enough that the tag area wraps into several rows.
		StubAccounts a = StubAccounts.register("小刚", "tag_ids", "1,2,3,4,5,6");
		StubAccounts b = StubAccounts.register("小丽");
		login(a);
		Phone pb = new Phone(peer(b));
		PacketCollector toB = pb.mConn.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity hosts its tabs as embedded activities. The contact tab's child tab at index
		// 1 holds the call screen.
		TabActivity contact = (TabActivity)main.getLocalActivityManager().getActivity(TabContactActivity.class.getName());
		contact.getTabWidget().getChildTabViewAt(1).performClick();
		TabContactCallActivity tab = (TabContactCallActivity)contact.getLocalActivityManager().getCurrentActivity();
		// The status text is read only after the match request has finished.
		waitFor(() -> !AndroidEventManager.getInstance().hasEventRunning(TXEventCode.HTTP_MakeRandomCall));
		assertEquals("正在寻找同乡…", text(tab, R.id.tvTime));
		shot(main, "call_random_tab");
		// a tap on the match-all already chosen keeps it
		View all = tab.findViewById(R.id.ivMatchAll);
		// A raw down then up at (1, 1) reaches the view as touch events. idle runs whatever work
		// they posted before the check.
		all.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		all.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab.findViewById(R.id.ivMatchSex).isClickable());
		// the local user's tags in three rows, each centred
		ViewGroup tags = (ViewGroup)tab.findViewById(R.id.vg_tag);
		shot(tags, 130, 100, "call_random_tags");
		// Children are grouped by their top edge. The TreeMap keeps one span per row, merging to
		// the smallest left and largest right. For example, children spanning 20–60 and 62–109 in
		// one row merge to [20, 109].
		Map<Integer, int[]> rows = new TreeMap<Integer, int[]>();
		for(int i = 0;i < tags.getChildCount();++i){
			View c = tags.getChildAt(i);
			rows.merge(c.getTop(), new int[]{c.getLeft(), c.getRight()}, (x, y) -> new int[]{Math.min(x[0], y[0]), Math.max(x[1], y[1])});
		}
		assertTrue(rows.size() >= 3);
		for(int[] r : rows.values()){
			// The row's left margin must equal its right margin within 1 px, where 130 is the
			// width given to the shot above. For example, [20, 109] gives 20 against 21 and
			// passes.
			assertTrue(Math.abs(r[0] - (130 - r[1])) <= 1);
		}
		
		// b's own random-call request must return status 3.
		assertEquals(3, StubAccounts.post(b, "call/random", "is_sex", "0").getInt("status"));
		// The ext carries "random":true, and the app then shows the call with the connect label
		// while audio is muted.
		pb.mExt = URLEncoder.encode("{\"random\":true,\"id\":\"" + b.mId + "\",\"name\":\"小丽\"}", "UTF-8");
		pb.mRtc.call(a.mId + "@im.cn", 30, false, "");
		CallActivity call = waitForNext(main, CallActivity.class);
		waitFor(() -> text(call, R.id.tvHangup).equals("接通"));
		assertTrue(WebRtcPlugin.getInterface().isAudioMute());
		shot(call, "call_random");
		// The first tap on the hang-up view unmutes audio and sends b a chat message. The regex
		// pulls that message's event type out of its XML.
		call.findViewById(R.id.viewHangup).performClick();
		assertFalse(WebRtcPlugin.getInterface().isAudioMute());
		assertEquals("100", ((Message)toB.nextResult(10000)).toXML().replaceAll(".*<event[^>]* type=\"(\\d+)\".*", "$1"));
		assertEquals("换一个", text(call, R.id.tvHangup));
		// The wait keeps the recorded length at one second or more, as the list check below
		// expects.
		Thread.sleep(1000);
		call.findViewById(R.id.viewHangup).performClick();
		// The count in the recent chat holds only because a single handler is still listening.
		waitFor(() -> pb.mEvents.contains(CallEvent.CALL_EVENT_TERMINATED) 
				&& "随机通话 1 次".equals(RecentChatManager.getInstance().getRecentChat("random_call").getContent()));
		waitFor(() -> !AndroidEventManager.getInstance().hasEventRunning(TXEventCode.HTTP_UploadRandomCallRecord));
		
		// The records screen is opened only after the upload has finished, so the list can load
		// the new record.
		Activity records = open(10, "random_call", null);
		ListView lv = (ListView)records.findViewById(R.id.prlv);
		waitFor(() -> withText(lv, "小丽") != null);
		assertTrue(text(lv.getChildAt(lv.getChildCount() - 1), R.id.tv_calltime).matches("通话时长 00:0[1-9]"));
		assertEquals(View.VISIBLE, records.findViewById(R.id.layout_share).getVisibility());
		shot(records, "call_random_records");
		records.findViewById(R.id.layout_share).performClick();
		// Sharing goes through the dialog's QQ item and is confirmed by the success toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qq).performClick();
		waitForToast(R.string.share_success);
		// Clearing asks for confirmation. Once cleared, the list loses the row, the share layout
		// is hidden and the recent chat shows its empty text.
		withText(records.getWindow().getDecorView(), "清空").performClick();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
		waitFor(() -> withText(lv, "小丽") == null && records.findViewById(R.id.layout_share).getVisibility() == View.GONE);
		assertEquals("还没有随机通话", RecentChatManager.getInstance().getRecentChat("random_call").getContent());
	}
	
	/** a and b following each other, a logged in, b's phone */
	private Phone friends(StubAccounts a,StubAccounts b) throws Exception{
		// The follows are posted before login, so the relation the chat's call item checks is
		// already in place.
		StubAccounts.post(a, "user/follow", "user_id", b.mId);
		StubAccounts.post(b, "user/follow", "user_id", a.mId);
		login(a);
		return new Phone(peer(b));
	}
	
	/** the chat's "call" item: the relation is checked, then the call screen dials */
	private static CallActivity dial(TXSingleChatActivity chat) throws Exception{
		// Passing a CallSendPlugin acts as picking the call item. waitForNext then waits for the
		// CallActivity that the chat starts.
		chat.onSendPlugin(new CallSendPlugin());
		return waitForNext(chat, CallActivity.class);
	}
	
	/** whether the last row of the chat shows text */
	private static boolean lastShows(TXSingleChatActivity chat,String text){
		ListView lv = (ListView)chat.findViewById(R.id.lv);
		// Only the last attached row is checked. With no rows, v is null and the result is false.
		View v = lv.getChildAt(lv.getChildCount() - 1);
		return v != null && withText(v, text) != null;
	}
	
	private static boolean shows(Activity a,String text){
		return withText(a.getWindow().getDecorView(), text) != null;
	}
	
	private static String text(Activity a,int id){
		return text(a.getWindow().getDecorView(), id);
	}
	
	private static String text(View v,int id){
		// Throws if the view has no such id or if that id is not a TextView.
		return ((TextView)v.findViewById(id)).getText().toString();
	}
	
	/** another user's phone: a plain Smack connection driving its own engine (the stand-in's shadow) */
	static class Phone implements XBRTCClient.Observer, XBRTCClient.SocketModule{
		final XMPPConnection mConn;
		final XBRTCClient mRtc = new XBRTCClient(this);
		/**
		 * A copy-on-write list lets waitFor iterate it while the client's callbacks add to it,
		 * without locking.
		 */
		final List<Object> mEvents = new CopyOnWriteArrayList<Object>();
		volatile String mCalledExt;
		/**
		 * When non-null, this is spliced into outgoing session-initiate stanzas by writeOutput.
		 */
		String mExt;
		
		Phone(XMPPConnection c) throws Exception{
			mConn = c;
			// Only IQs whose XML contains the Jingle namespace are fed to the client, each with
			// its character count as the length.
			c.addPacketListener(p -> mRtc.handleInput(p.toXML(), p.toXML().length()),
					p -> p instanceof IQ && p.toXML().contains("urn:xmpp:jingle:1"));
			// Passing this as the socket module routes the client's output to writeOutput instead
			// of a socket of its own.
			mRtc.login(c.getUser(), "test", c.getHost(), c.getPort(), false, this);
			// The constructor blocks until the client reports STATE_OPEN, which follows the stream
			// handshake fed in onXmppState.
			waitFor(() -> mEvents.contains(XmppState.STATE_OPEN));
		}
		
		@Override
		public void writeOutput(String data, long length){
			// String.replace rewrites every session-initiate action in the data. Stanzas without
			// one are sent unchanged.
			final String xml = mExt == null ? data : data.replace("action=\"session-initiate\"", 
					"action=\"session-initiate\" ext=\"" + mExt + "\"");
			// The anonymous Packet returns the prepared string, so Smack writes the stanza exactly
			// as built.
			mConn.sendPacket(new Packet(){
				@Override
				public String toXML(){
					return xml;
				}
			});
		}
		
		@Override
		public void onXmppState(XmppState state){
			mEvents.add(state);
			// The real stream belongs to the Smack connection. On OPENING, the client is therefore
			// given a server stream header, then told it is connected as the connection's user.
			if(state == XmppState.STATE_OPENING){
				String s = "<stream:stream from='im.cn' to='" + mConn.getUser() 
						+ "' version='1.0' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>";
				mRtc.handleInput(s, s.length());
				mRtc.externallyConnected(mConn.getUser());
			}
		}
		
		@Override
		public void onCallEvent(String remote, CallEvent event, String reason){
			// mCalledExt is set before CALLED is added, so a waiter that sees the event also finds
			// the ext.
			if(event == CallEvent.CALL_EVENT_CALLED){
				mCalledExt = reason;
			}
			mEvents.add(event);
		}
		
		@Override
		public void onCallStateChange(String remote, CallState state){
			mEvents.add(state);
		}
		
		/**
		 * Errors, device, track, stats, TLS and close callbacks are ignored, since the Smack
		 * connection owns the socket.
		 */
		@Override
		public void onXmppError(XBRTCClient.XmppError error){
		}
		
		@Override
		public void onDeviceManagerReady(boolean ready){
		}
		
		@Override
		public void onTrackNeedsRenderView(long track, XBRTCMediaManager.MediaRole role){
		}
		
		@Override
		public void onStatsUpdated(String remote, XBRTCClient.StatsValue[] stats){
		}
		
		@Override
		public void startTls(String jid){
		}
		
		@Override
		public void closeConnection(){
		}
	}
}
