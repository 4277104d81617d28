package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the back end's database: the one in-memory store shared by the HTTP half (HttpApi) and the XMPP half
 * (XmppServer) of the stand-in server, see StubServer. HttpApi works on it while holding its lock.
 */
public class Store {

	private static final Store sInstance = new Store();

	public static Store get() {
		return sInstance;
	}

	static class User {
		String mId, mPhone, mOauth, mPwd, mName = "", mSex = "0", mAvatar, mAlbum = "[]", mSignature = "";
		String mProvince = "", mCity = "", mDistrict = "", mLocation = "";
		Double mLng, mLat;
		List<String> mTagIds = new ArrayList<String>();
		Set<String> mFollows = new LinkedHashSet<String>();
		boolean mWaitCall, mOppositeOnly;
		long mCallAskTime;
		String mMatchedBy;
	}

	static class Group {
		String mId, mOwner, mName = "", mAvatar, mSignature = "", mTagId, mStatus = "1";
		List<String> mMembers = new ArrayList<String>();
		Set<String> mApplicants = new HashSet<String>();
		Map<String, String> mInviters = new HashMap<String, String>();
	}

	static class CallRecord {
		String mId, mOwner, mPartner;
		long mDuration, mTime;
	}

	static class StoredFile {
		byte[] mData;
		String mName, mType;
	}

	final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
	final List<CallRecord> mCallRecords = new ArrayList<CallRecord>();
	final Map<String, StoredFile> mFiles = new HashMap<String, StoredFile>();
	final Map<String, String> mCodes = new HashMap<String, String>();
	final Set<String> mVerifiedPhones = new HashSet<String>();
	final List<String[]> mAdvices = new ArrayList<String[]>();
	final List<String[]> mUserTags = Arrays.asList(new String[] { "1", "美食", "", "#FF7F50" },
			new String[] { "2", "旅行", "", "#1E90FF" }, new String[] { "3", "音乐", "", "#9370DB" },
			new String[] { "4", "运动", "", "#3CB371" }, new String[] { "5", "电影", "", "#FF69B4" },
			new String[] { "6", "游戏", "", "#FFA500" });
	final List<String[]> mGroupTags = Arrays.asList(new String[] { "1", "老乡会", "", "#FF6347" },
			new String[] { "2", "兴趣", "", "#4682B4" }, new String[] { "3", "交友", "", "#DA70D6" },
			new String[] { "4", "学习", "", "#2E8B57" }, new String[] { "5", "工作", "", "#D2691E" });
	final String mFilterName = "管理员,客服";
	final String mFilterIm = "傻瓜,笨蛋,f*ck";
	String mNewVersion, mNewVersionUrl;
	boolean mNewVersionMust;
	private final Random mRandom = new Random();
	private int mLastId = 10000;

	synchronized String nextId() {
		return String.valueOf(++mLastId);
	}

	synchronized String newCode(String phone) {
		String code = String.valueOf(100000 + mRandom.nextInt(900000));
		mCodes.put(phone, code);
		return code;
	}

	/** True when the user exists and pwd equals its stored MD5 password (case-insensitive). */
	public synchronized boolean checkPassword(String userId, String pwd) {
		User u = mUsers.get(userId);
		return u != null && u.mPwd.equalsIgnoreCase(pwd);
	}

	public synchronized String userName(String userId) {
		User u = mUsers.get(userId);
		return u == null ? null : u.mName;
	}

	/** The owner and the members of the group, or null when there is no such group. */
	public synchronized List<String> groupMemberIds(String groupId) {
		Group g = mGroups.get(groupId);
		if (g == null) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		ids.add(g.mOwner);
		ids.addAll(g.mMembers);
		return ids;
	}

	/** The code account/getcode last sent to the phone (null when none). */
	public synchronized String verifyCode(String phone) {
		return mCodes.get(phone);
	}

	/** Makes sys/update offer that version (null: no newer version). */
	public synchronized void offerVersion(String version, String apkUrl, boolean must) {
		mNewVersion = version;
		mNewVersionUrl = apkUrl;
		mNewVersionMust = must;
	}

	/** The feedback sys/advise received: {user id, text}. */
	public synchronized List<String[]> advices() {
		return new ArrayList<String[]>(mAdvices);
	}
}
