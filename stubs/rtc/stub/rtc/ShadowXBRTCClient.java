package stub.rtc;

import com.garbenor.rtcclient.XBRTCClient;
import com.garbenor.rtcclient.XBRTCClient.CallEvent;
import com.garbenor.rtcclient.XBRTCClient.CallState;
import com.garbenor.rtcclient.XBRTCClient.Observer;
import com.garbenor.rtcclient.XBRTCClient.SocketModule;
import com.garbenor.rtcclient.XBRTCClient.XmppState;

import java.io.StringReader;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.util.StringUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Stand-in for the native call engine (librtc_client_so, not available here): a Robolectric shadow supplying the
 * native methods of XBRTCClient that the app calls in plain Java, with no audio or video. It signals over the app's own XMPP connection:
 * Jingle IQs go out through the SocketModule given to login and come back through handleInput. The Observer is called
 * from the engine's own thread, as a native library would.
 */
@Implements(XBRTCClient.class)
public class ShadowXBRTCClient {

	private static final String CONTENT = "<content creator=\"initiator\" name=\"audio\">"
			+ "<description xmlns=\"urn:xmpp:jingle:apps:rtp:1\" media=\"audio\"/></content>";
	private static final AtomicInteger sId = new AtomicInteger();

	@RealObject
	private XBRTCClient mReal;
	private final ScheduledThreadPoolExecutor mThread = new ScheduledThreadPoolExecutor(1, r -> {
		Thread t = new Thread(r, "rtc-engine");
		t.setDaemon(true);
		return t;
	});
	private Observer mObserver;
	private SocketModule mSocket;
	private boolean mInitiator;
	private String mSid;
	private ScheduledFuture<?> mTimer;
	private volatile String mRemote;
	private volatile CallState mState = CallState.CALL_IDLE;

	@Implementation
	protected static void initializeAndroidGlobals(Object context) {
	}

	@Implementation
	protected static long nativeCreateObserver(Observer observer) {
		return 1;
	}

	@Implementation
	protected static long nativeCreateClient(long observer) {
		return 1;
	}

	@Implementation
	protected long nativeGetMediaManager() {
		mObserver = ReflectionHelpers.getField(mReal, "observer");
		mThread.setKeepAliveTime(1, TimeUnit.SECONDS);
		mThread.allowCoreThreadTimeOut(true);
		return 1;
	}

	@Implementation
	protected static void setStunServer(String host, int port) {
	}

	@Implementation
	protected static void setTurnServer(String host, int port, String username, String password) {
	}

	@Implementation
	protected void nativeLogin(String username, String password, String host, int port, boolean useSSL, Object socket) {
		post(() -> {
			mSocket = (SocketModule) socket;
			mObserver.onXmppState(XmppState.STATE_OPENING);
		});
	}

	@Implementation
	protected void nativeHandleInput(String data, int length) {
		post(() -> input(data));
	}

	@Implementation
	protected void nativeConnected(String fullJID) {
		post(() -> mObserver.onXmppState(XmppState.STATE_OPEN));
	}

	@Implementation
	protected void nativeCall(String username, int callTimeout, boolean doRTP, String ext) {
		post(() -> {
			if (mState != CallState.CALL_IDLE) {
				return;
			}
			mRemote = username;
			mSid = "rtc" + System.currentTimeMillis() + "-" + sId.incrementAndGet();
			mInitiator = true;
			state(CallState.CALL_SIGNALING);
			write(jingle(mRemote, "session-initiate", mSid, CONTENT));
			mTimer = mThread.schedule(guard(() -> close("timeout", CallEvent.CALL_EVENT_CALL_TIMEOUT, true)),
					callTimeout, TimeUnit.SECONDS);
		});
	}

	@Implementation
	protected void nativeAcceptCall(int acceptTimeout) {
		post(() -> {
			if (mInitiator || mState != CallState.CALL_SIGNALING) {
				return;
			}
			write(jingle(mRemote, "session-accept", mSid, CONTENT));
			state(CallState.CALL_CONNECTING);
			mTimer = mThread.schedule(guard(() -> close("timeout", CallEvent.CALL_EVENT_ACCEPT_TIMEOUT, true)),
					acceptTimeout, TimeUnit.SECONDS);
		});
	}

	@Implementation
	protected void nativeRejectCall() {
		post(() -> close("decline", null, true));
	}

	@Implementation
	protected void nativeTerminateCall() {
		post(() -> close(mState == CallState.CALL_IN_CALLING ? "success" : "cancel", null, true));
	}

	@Implementation
	protected void nativeLogout() {
		post(() -> {
			close(mState == CallState.CALL_IN_CALLING ? "success" : "cancel", null, true);
			mObserver.onXmppState(XmppState.STATE_CLOSED);
		});
	}

	private void input(String data) throws Exception {
		if (data.startsWith("<stream:stream")) {
			// the stream header the app feeds in at STATE_OPENING
			return;
		}
		Element iq = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(data))).getDocumentElement();
		Element j = (Element) iq.getElementsByTagName("jingle").item(0);
		String from = iq.getAttribute("from");
		String action = j.getAttribute("action");
		String sid = j.getAttribute("sid");
		if ("session-initiate".equals(action)) {
			String remote = from.indexOf('/') < 0 ? from : from.substring(0, from.indexOf('/'));
			if (mState != CallState.CALL_IDLE) {
				write(jingle(remote, "session-terminate", sid, "<reason><busy/></reason>"));
				return;
			}
			mRemote = remote;
			mSid = sid;
			mInitiator = false;
			state(CallState.CALL_SIGNALING);
			mObserver.onCallEvent(mRemote, CallEvent.CALL_EVENT_CALLED, j.getAttribute("ext"));
		} else if (!sid.equals(mSid)) {
			return;
		} else if ("session-accept".equals(action) && mInitiator && mState == CallState.CALL_SIGNALING) {
			mTimer.cancel(false);
			state(CallState.CALL_CONNECTING);
			write(jingle(mRemote, "session-info", mSid, "<active xmlns=\"urn:xmpp:jingle:apps:rtp:info:1\"/>"));
			state(CallState.CALL_IN_CALLING);
		} else if ("session-info".equals(action) && !mInitiator && mState == CallState.CALL_CONNECTING) {
			mTimer.cancel(false);
			state(CallState.CALL_IN_CALLING);
		} else if ("session-terminate".equals(action)) {
			Element r = (Element) j.getElementsByTagName("reason").item(0);
			Element why = r == null ? null : (Element) r.getElementsByTagName("*").item(0);
			String reason = why == null ? "" : why.getTagName();
			close(reason, "decline".equals(reason) ? CallEvent.CALL_EVENT_REJECTED : "busy".equals(reason)
					? CallEvent.CALL_EVENT_OCCUPIED : "timeout".equals(reason) ? CallEvent.CALL_EVENT_CALL_TIMEOUT
					: CallEvent.CALL_EVENT_TERMINATED, false);
		}
	}

	/** Ends the current call: the peer is told unless it ended it, then the event (if any) and CALL_CLOSED. */
	private void close(String reason, CallEvent event, boolean tell) {
		if (mState == CallState.CALL_IDLE) {
			return;
		}
		if (mTimer != null) {
			mTimer.cancel(false);
		}
		if (tell) {
			write(jingle(mRemote, "session-terminate", mSid, "<reason><" + reason + "/></reason>"));
		}
		if (event != null) {
			mObserver.onCallEvent(mRemote, event, reason);
		}
		state(CallState.CALL_CLOSED);
		mState = CallState.CALL_IDLE;
		mRemote = null;
		mSid = null;
	}

	private void state(CallState state) {
		mState = state;
		mObserver.onCallStateChange(mRemote, state);
	}

	private String jingle(String to, String action, String sid, String children) {
		return "<iq type=\"set\" id=\"rtc" + sId.incrementAndGet() + "\" to=\"" + StringUtils.escapeForXML(to)
				+ "\"><jingle xmlns=\"urn:xmpp:jingle:1\" action=\"" + action + "\" sid=\"" + StringUtils.escapeForXML(sid)
				+ "\">" + children + "</jingle></iq>";
	}

	private void write(String xml) {
		mSocket.writeOutput(xml, xml.length());
	}

	private interface Task {
		void run() throws Exception;
	}

	private void post(Task task) {
		mThread.execute(guard(task));
	}

	private static Runnable guard(Task task) {
		return () -> {
			try {
				task.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}
}
