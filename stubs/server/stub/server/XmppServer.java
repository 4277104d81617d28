package stub.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the back end's XMPP server (domain im.cn), see StubServer: one session per user, one-to-one and group
 * message routing, the server's notices, offline storage, and Jingle IQs to bare user JIDs.
 */
public class XmppServer {

	public static final String DOMAIN = "im.cn";
	public static final String GROUP_DOMAIN = "qz." + DOMAIN;

	private static final XmppServer sInstance = new XmppServer();

	private ServerSocket mServerSocket;
	private final Map<String, XmppSession> mSessions = new HashMap<String, XmppSession>();
	private final Map<String, List<XmppElement>> mStored = new HashMap<String, List<XmppElement>>();
	private int mNoticeId;

	public static XmppServer get() {
		return sInstance;
	}

	/** Listens on the address of im.server.example, port 37202. */
	public synchronized void start(int port) throws IOException {
		if (mServerSocket != null) {
			return;
		}
		mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("im.server.example"));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Socket s = mServerSocket.accept();
						Thread c = new Thread(new XmppSession(XmppServer.this, s), "xmpp-session");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * A notice from the acting user (nick = that user's name), event type 10: the two now follow each other; type 1,
	 * subtype 1 or 2: a group application made or passed; type 2, subtype 1 or 2: a group invitation made or agreed to.
	 */
	public void sendUserNotice(String toUserId, String fromUserId, String fromNick, Map<String, String> eventAttrs, String jsonText) {
		sendNotice(toUserId, fromUserId + "@" + DOMAIN, fromNick, eventAttrs, jsonText);
	}

	/** A notice from the group's JID (nick = the group name), event kind kickout, startforbid, endforbid, handto or delete. */
	public void sendGroupNotice(String toUserId, String groupId, String groupName, Map<String, String> eventAttrs) {
		sendNotice(toUserId, groupId + "@" + GROUP_DOMAIN, groupName, eventAttrs, null);
	}

	private synchronized void sendNotice(String toUserId, String from, String nick, Map<String, String> eventAttrs, String text) {
		XmppElement m = new XmppElement("message");
		m.mAttrs.put("id", "notice" + (++mNoticeId));
		m.mAttrs.put("type", "chat");
		m.mAttrs.put("from", from);
		m.mAttrs.put("to", toUserId + "@" + DOMAIN);
		if (nick != null) {
			m.mAttrs.put("nick", nick);
		}
		XmppElement event = new XmppElement("event");
		event.mAttrs.put("xmlns", "jabber:client");
		event.mAttrs.putAll(eventAttrs);
		if (text != null && !text.isEmpty()) {
			event.mChildren.add(text);
		}
		m.mChildren.add(event);
		deliver(toUserId, m);
	}

	synchronized void bound(XmppSession session) {
		mSessions.put(session.getUserId(), session);
	}

	synchronized void closed(XmppSession session) {
		if (session.getUserId() != null && mSessions.get(session.getUserId()) == session) {
			mSessions.remove(session.getUserId());
		}
	}

	/** The first available presence delivers what was stored for the user. */
	synchronized void available(XmppSession session, boolean available) {
		session.setAvailable(available);
		List<XmppElement> stored = available ? mStored.remove(session.getUserId()) : null;
		if (stored != null) {
			for (XmppElement m : stored) {
				session.send(m.toXml());
			}
		}
	}

	void routeMessage(XmppSession from, XmppElement m) {
		String to = m.attr("to");
		if (to == null) {
			return;
		}
		String bare = to.indexOf('/') < 0 ? to : to.substring(0, to.indexOf('/'));
		if (bare.endsWith("@" + DOMAIN)) {
			deliver(bare.substring(0, bare.indexOf('@')), m);
		} else if (bare.endsWith("@" + GROUP_DOMAIN)) {
			String groupId = bare.substring(0, bare.indexOf('@'));
			List<String> members = Store.get().groupMemberIds(groupId);
			if (members == null || !members.contains(from.getUserId())) {
				return;
			}
			String name = Store.get().userName(from.getUserId());
			for (String member : members) {
				if (member.equals(from.getUserId())) {
					continue;
				}
				XmppElement copy = m.copy();
				copy.mAttrs.put("from", bare + "/" + from.getUserId());
				copy.mAttrs.put("to", member + "@" + DOMAIN);
				if (name != null) {
					copy.mAttrs.put("nick", name);
				}
				deliver(member, copy);
			}
		}
	}

	/** Whether messages wait for the user's next available presence. */
	public synchronized boolean hasStored(String userId) {
		return mStored.containsKey(userId);
	}

	/** Sends the message to the user when available, else stores it with a delay stamp. */
	private synchronized void deliver(String userId, XmppElement m) {
		XmppSession s = mSessions.get(userId);
		if (s != null && s.isAvailable()) {
			s.send(m.toXml());
			return;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		XmppElement stored = m.copy();
		XmppElement delay = new XmppElement("delay");
		delay.mAttrs.put("xmlns", "urn:xmpp:delay");
		delay.mAttrs.put("stamp", f.format(new Date()));
		stored.mChildren.add(delay);
		List<XmppElement> list = mStored.get(userId);
		if (list == null) {
			list = new ArrayList<XmppElement>();
			mStored.put(userId, list);
		}
		list.add(stored);
	}

	/** The session and roster requests of a login are answered; Jingle IQs go to the user they are addressed to (a bare JID). */
	synchronized void routeIq(XmppSession from, XmppElement iq) {
		if (iq.child("session") != null || iq.child("query") != null) {
			from.send("<iq type=\"result\" id=\"" + XmppElement.escape(String.valueOf(iq.attr("id"))) + "\" to=\""
					+ XmppElement.escape(from.getJid()) + "\">"
					+ (iq.child("session") != null ? "" : "<query xmlns=\"jabber:iq:roster\"/>") + "</iq>");
			return;
		}
		String to = iq.attr("to");
		XmppSession s = mSessions.get(to.substring(0, to.indexOf('@')));
		if (s != null) {
			s.send(iq.toXml());
		}
	}
}
