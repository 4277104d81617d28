package stub.server;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the back end's XMPP server (domain im.cn), see StubServer.
 */
public class XmppServer {

	private static final XmppServer sInstance = new XmppServer();

	public static XmppServer get() {
		return sInstance;
	}

	/** Listens on the address of im.server.example, port 37202. */
	public synchronized void start(int port) throws IOException {
	}

	/** A user notice (40-server.md 3.5 N1-N6): from the acting user, nick = that user's name. */
	public void sendUserNotice(String toUserId, String fromUserId, String fromNick, Map<String, String> eventAttrs, String jsonText) {
	}

	/** A group notice (N7-N11): from the group's JID, nick = the group name. */
	public void sendGroupNotice(String toUserId, String groupId, String groupName, Map<String, String> eventAttrs) {
	}
}
