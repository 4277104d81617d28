package stub.server;

import java.util.List;

/**
 * The stand-in's one in-memory store, shared by its HTTP and XMPP halves.
 */
public class Store {

	private static final Store sInstance = new Store();

	public static Store get() {
		return sInstance;
	}

	/** True when the user exists and pwd equals its stored MD5 password (case-insensitive). */
	public synchronized boolean checkPassword(String userId, String pwd) {
		return false;
	}

	public synchronized String userName(String userId) {
		return null;
	}

	/** The owner and the members of the group, or null when there is no such group. */
	public synchronized List<String> groupMemberIds(String groupId) {
		return null;
	}

	public synchronized String groupName(String groupId) {
		return null;
	}
}
