package stub.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One client connection of the XMPP stand-in (see XmppServer): stream negotiation without TLS, SASL PLAIN, resource
 * binding, session, then hands every stanza to the server.
 */
public class XmppSession implements Runnable {

	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static int sId;

	private final XmppServer mServer;
	private final Socket mSocket;
	private final Writer mWriter;
	private String mUserId;
	private String mJid;
	private volatile boolean mAvailable;

	public XmppSession(XmppServer server, Socket socket) throws IOException {
		mServer = server;
		mSocket = socket;
		mWriter = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	public String getUserId() {
		return mUserId;
	}

	/** The bound full JID, or null before binding. */
	public String getJid() {
		return mJid;
	}

	public boolean isAvailable() {
		return mAvailable;
	}

	public void setAvailable(boolean available) {
		mAvailable = available;
	}

	@Override
	public void run() {
		try {
			PushbackReader in = new PushbackReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
			String t;
			while ((t = XmppElement.token(in)) != null) {
				if (t.startsWith("<stream:stream")) {
					openStream();
				} else if (t.startsWith("</")) {
					send("</stream:stream>");
					break;
				} else if (t.startsWith("<") && !t.startsWith("<?") && !t.startsWith("<!")) {
					handle(XmppElement.read(t.substring(1), in));
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		close();
	}

	private void openStream() {
		StringBuilder sb = new StringBuilder("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\"");
		sb.append(" xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"").append(XmppServer.DOMAIN);
		sb.append("\" id=\"s").append(nextId()).append("\" version=\"1.0\"><stream:features>");
		if (mUserId == null) {
			sb.append("<mechanisms xmlns=\"").append(SASL).append("\"><mechanism>PLAIN</mechanism></mechanisms>");
		} else {
			sb.append("<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>");
			sb.append("<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>");
		}
		send(sb.append("</stream:features>").toString());
	}

	private static synchronized int nextId() {
		return ++sId;
	}

	private void handle(XmppElement e) {
		if (e.mName.equals("auth")) {
			auth(e);
		} else if (mJid == null) {
			// Until binding, stanzas other than auth and a bind IQ are dropped without any reply;
			// for stanzas sent before authentication, XMPP says a server should answer with a
			// not-authorized stream error instead.
			if (mUserId != null && e.mName.equals("iq") && e.child("bind") != null) {
				bind(e);
			}
		} else if (e.mName.equals("presence")) {
			String type = e.attr("type");
			if (type == null || type.equals("unavailable")) {
				mServer.available(this, type == null);
			}
		} else if (e.mName.equals("message")) {
			e.mAttrs.put("from", mJid);
			mServer.routeMessage(this, e);
		} else if (e.mName.equals("iq")) {
			e.mAttrs.put("from", mJid);
			mServer.routeIq(this, e);
		}
	}

	private void auth(XmppElement e) {
		String[] parts = new String(Base64.getDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
		// The authorization identity in the first part is ignored and a domain after the @ of the
		// authentication identity is cut off, whereas SASL PLAIN asks a server to check a
		// non-empty authorization identity.
		String user = parts.length == 3 ? parts[1] : "";
		int at = user.indexOf('@');
		if (at >= 0) {
			user = user.substring(0, at);
		}
		if ("PLAIN".equals(e.attr("mechanism")) && Store.get().checkPassword(user, parts.length == 3 ? parts[2] : "")) {
			mUserId = user;
			send("<success xmlns=\"" + SASL + "\"/>");
		} else {
			send("<failure xmlns=\"" + SASL + "\"><not-authorized/></failure>");
		}
	}

	private void bind(XmppElement iq) {
		XmppElement res = iq.child("bind").child("resource");
		String resource = res == null || res.text().trim().isEmpty() ? "r" + nextId() : res.text().trim();
		mJid = mUserId + "@" + XmppServer.DOMAIN + "/" + resource;
		mServer.bound(this);
		send("<iq type=\"result\" id=\"" + XmppElement.escape(String.valueOf(iq.attr("id"))) + "\" to=\""
				+ XmppElement.escape(mJid) + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + XmppElement.escape(mJid)
				+ "</jid></bind></iq>");
	}

	/** Writes raw XML to the client; a failed write closes the socket, which ends the reading thread. */
	public synchronized void send(String xml) {
		try {
			mWriter.write(xml);
			mWriter.flush();
		} catch (IOException e) {
			closeSocket();
		}
	}

	private void close() {
		mAvailable = false;
		mServer.closed(this);
		closeSocket();
	}

	private void closeSocket() {
		try {
			mSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
