package stub.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stub.server.Store.CallRecord;
import stub.server.Store.Group;
import stub.server.Store.User;

/**
 * The back end's JSON API (/tongxiangapi/...) of the stand-in server, see StubServer: one request, answered from and
 * into the Store while StubServer holds the Store's lock; the XMPP notices it causes are sent afterwards.
 */
public class HttpApi {

	static class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg);
		}
	}

	/** A JSON text written out as it is. */
	static class Raw {
		final String mJson;

		Raw(String json) {
			mJson = json;
		}
	}

	private static final int PAGE_SIZE = 20;
	private static final int MAX_MEMBERS = 100;
	private static final long POOL_MILLIS = 10000, ONLINE_MILLIS = 30000;
	static final String FILES = "/tongxiangapi/upfile/", FILE_URL = "http://api.server.example" + FILES;
	private static final Pattern THUMB = Pattern.compile("\"thumb\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static final List<String> OPEN = Arrays.asList("account/getcode", "account/verify",
			"account/reg", "account/login", "account/oauth", "account/find", "upfile/pic", "sys/filter", "sys/update",
			"user/gettag");

	private final Store mStore = Store.get();
	private final Map<String, String> mParams;
	private final Map<String, Store.StoredFile> mFiles;
	private final List<Runnable> mNotices = new ArrayList<Runnable>();
	private User mMe;

	HttpApi(Map<String, String> params, Map<String, Store.StoredFile> files) {
		mParams = params;
		mFiles = files;
	}

	void sendNotices() {
		for (Runnable r : mNotices) {
			r.run();
		}
	}

	/** Adds the answer's business fields to r, or throws a Refusal carrying the text for the user. */
	void answer(String action, Map<String, Object> r) {
		String uid = p("uid");
		mMe = mStore.checkPassword(uid, p("token")) ? mStore.mUsers.get(uid) : null;
		if (mMe == null && !OPEN.contains(action)) {
			throw new Refusal("请先登录");
		}
		switch (action) {
		case "account/getcode": {
			String phone = p("phone");
			if (!phone.matches("1\\d{10}")) {
				throw new Refusal("手机号格式不正确");
			}
			boolean registered = byPhone(phone) != null;
			if ("1".equals(p("type")) && registered) {
				throw new Refusal("该手机号已注册");
			} else if (!"1".equals(p("type")) && !registered) {
				throw new Refusal("该手机号未注册");
			}
			mStore.newCode(phone);
			break;
		}
		case "account/verify":
			if (!p("code").equals(mStore.mCodes.get(p("phone")))) {
				throw new Refusal("验证码错误");
			}
			mStore.mVerifiedPhones.add(p("phone"));
			break;
		case "account/reg": {
			User u = new User();
			if (!p("user").isEmpty()) {
				if (byPhone(p("user")) != null) {
					throw new Refusal("该手机号已注册");
				}
				if (!mStore.mVerifiedPhones.contains(p("user"))) {
					throw new Refusal("请先验证手机号");
				}
				u.mPhone = p("user");
				u.mPwd = p("pwd");
			} else {
				u.mOauth = p("type") + ":" + p("account");
				if (p("account").isEmpty() || byOauth(u.mOauth) != null) {
					throw new Refusal("该账号已注册");
				}
				u.mPwd = UUID.randomUUID().toString().replace("-", "");
			}
			u.mId = mStore.nextId();
			u.mSex = p("sex").isEmpty() ? "0" : p("sex");
			for (String k : new String[] { "name", "avatar", "province", "city", "district", "tag_ids" }) {
				change(u, k);
			}
			setLocation(u);
			mStore.mVerifiedPhones.remove(p("user"));
			mStore.mUsers.put(u.mId, u);
			r.putAll(user(u, true));
			r.put("pwd", u.mPwd);
			break;
		}
		case "account/login": {
			User u = byPhone(p("account"));
			if (u == null || !u.mPwd.equalsIgnoreCase(p("pwd"))) {
				throw new Refusal("账号或密码错误");
			}
			r.putAll(user(u, true));
			r.put("status", "1");
			break;
		}
		case "account/oauth": {
			User u = byOauth(p("type") + ":" + p("account"));
			r.put("status", u == null ? "-1" : "1");
			if (u != null) {
				r.putAll(user(u, true));
				r.put("pwd", u.mPwd);
			}
			break;
		}
		case "account/find": {
			User u = byPhone(p("user"));
			if (u == null) {
				throw new Refusal("该手机号未注册");
			}
			if (!mStore.mVerifiedPhones.remove(p("user"))) {
				throw new Refusal("请先验证手机号");
			}
			u.mPwd = p("pwd");
			break;
		}
		case "account/chgpwd":
			if (!mMe.mPwd.equalsIgnoreCase(p("old_pwd"))) {
				throw new Refusal("原密码错误");
			}
			mMe.mPwd = p("new_pwd");
			break;
		case "user/index": {
			List<User> list = new ArrayList<User>();
			for (User u : mStore.mUsers.values()) {
				boolean near = "1".equals(p("type")) && u.mLat != null;
				boolean fellow = "2".equals(p("type")) && !mMe.mProvince.isEmpty()
						&& u.mProvince.equals(mMe.mProvince) && u.mCity.equals(mMe.mCity);
				if (u != mMe && (near || fellow) && (p("sex").matches("0?") || p("sex").equals(u.mSex))) {
					list.add(u);
				}
			}
			page(byDistance(list), r);
			break;
		}
		case "user/search": {
			List<User> list = new ArrayList<User>();
			for (User u : mStore.mUsers.values()) {
				if (u != mMe && !p("keyword").isEmpty() && (u.mId.equals(p("keyword")) || u.mName.contains(p("keyword")))) {
					list.add(u);
				}
			}
			page(list, r);
			break;
		}
		case "user/myfollow": {
			List<User> list = new ArrayList<User>();
			for (String id : mMe.mFollows) {
				list.add(mStore.mUsers.get(id));
			}
			page(list, r);
			break;
		}
		case "user/mygroup":
			page(groupsOf(mMe.mId), r);
			break;
		case "user/follow": {
			User u = otherUser(p("user_id"));
			if (u == mMe) {
				throw new Refusal("不能关注自己");
			}
			if (mMe.mFollows.add(u.mId) && u.mFollows.contains(mMe.mId)) {
				userNotice(u.mId, "10", null, "");
			}
			break;
		}
		case "user/unfollow":
			mMe.mFollows.remove(otherUser(p("user_id")).mId);
			break;
		case "user/relation": {
			User u = otherUser(p("user_id"));
			boolean mine = mMe.mFollows.contains(u.mId), theirs = u.mFollows.contains(mMe.mId);
			r.put("relation", mine && theirs ? "1" : mine ? "2" : theirs ? "3" : "0");
			break;
		}
		case "user/chg":
			for (String k : new String[] { "name", "signature", "tag_ids", "avatar", "album", "province", "city",
					"district" }) {
				if (mParams.containsKey(k)) {
					change(mMe, k);
				}
			}
			break;
		case "user/detail":
			r.putAll(user(otherUser(p("user_id")), true));
			break;
		case "user/location":
			setLocation(mMe);
			break;
		case "user/number":
			r.put("follow_number", String.valueOf(mMe.mFollows.size()));
			r.put("group_number", String.valueOf(groupsOf(mMe.mId).size()));
			break;
		case "user/gettag":
			r.put("list", tags(mStore.mUserTags, mMe == null ? Collections.<String> emptyList() : mMe.mTagIds, true));
			break;
		case "group/index":
			page(byDistance(new ArrayList<Group>(mStore.mGroups.values())), r);
			break;
		case "group/search": {
			List<Group> list = new ArrayList<Group>();
			for (Group g : mStore.mGroups.values()) {
				if (!p("keyword").isEmpty() && (g.mId.equals(p("keyword")) || g.mName.contains(p("keyword")))) {
					list.add(g);
				}
			}
			page(list, r);
			break;
		}
		case "group/new": {
			if (p("name").isEmpty()) {
				throw new Refusal("请输入群名称");
			}
			Group g = new Group();
			g.mId = mStore.nextId();
			g.mOwner = mMe.mId;
			g.mName = p("name");
			g.mTagId = p("tag_ids").split(",")[0];
			mStore.mGroups.put(g.mId, g);
			r.put("id", g.mId);
			break;
		}
		case "group/detail":
			r.putAll(group(group()));
			break;
		case "group/members": {
			Group g = group();
			r.put("owner", user(mStore.mUsers.get(g.mOwner), false));
			List<Object> list = new ArrayList<Object>();
			for (String id : g.mMembers) {
				list.add(user(mStore.mUsers.get(id), false));
			}
			r.put("list", list);
			break;
		}
		case "group/gettag":
			r.put("list", tags(mStore.mGroupTags, Collections.<String> emptyList(), true));
			break;
		case "group/apply": {
			Group g = group();
			if (isIn(g, mMe.mId)) {
				throw new Refusal("你已经是群成员了");
			}
			checkRoom(g, 1);
			g.mApplicants.add(mMe.mId);
			userNotice(g.mOwner, "1", "1", groupInfo(g, p("reason")));
			break;
		}
		case "group/agreeapply": {
			Group g = ownGroup();
			User u = otherUser(p("user_id"));
			if (!g.mApplicants.remove(u.mId)) {
				throw new Refusal("没有该用户的入群申请");
			}
			if (!isIn(g, u.mId)) {
				checkRoom(g, 1);
				g.mMembers.add(u.mId);
			}
			userNotice(u.mId, "1", "2", groupInfo(g, null));
			break;
		}
		case "group/invite": {
			Group g = group();
			if (!isIn(g, mMe.mId)) {
				throw new Refusal("你不是群成员");
			}
			List<String> ids = new ArrayList<String>();
			for (String id : p("user_ids").split(",")) {
				if (!id.isEmpty() && !isIn(g, otherUser(id).mId)) {
					ids.add(id);
				}
			}
			checkRoom(g, ids.size());
			for (String id : ids) {
				g.mInviters.put(id, mMe.mId);
				userNotice(id, "2", "1", groupInfo(g, null));
			}
			break;
		}
		case "group/agreeinvite": {
			Group g = group();
			if (!p("user_id").equals(g.mInviters.get(mMe.mId))) {
				throw new Refusal("邀请已失效");
			}
			g.mInviters.remove(mMe.mId);
			if (!isIn(g, mMe.mId)) {
				checkRoom(g, 1);
				g.mMembers.add(mMe.mId);
			}
			userNotice(p("user_id"), "2", "2", groupInfo(g, null));
			break;
		}
		case "group/chg": {
			Group g = ownGroup();
			if (mParams.containsKey("name") && p("name").isEmpty()) {
				throw new Refusal("请输入群名称");
			}
			g.mName = mParams.containsKey("name") ? p("name") : g.mName;
			g.mAvatar = mParams.containsKey("avatar") ? p("avatar") : g.mAvatar;
			g.mSignature = mParams.containsKey("signature") ? p("signature") : g.mSignature;
			g.mTagId = mParams.containsKey("tag_ids") ? p("tag_ids").split(",")[0] : g.mTagId;
			break;
		}
		case "group/exit": {
			Group g = group();
			if (g.mOwner.equals(mMe.mId)) {
				throw new Refusal("群主不能退出群，请先转让或解散");
			}
			if (!g.mMembers.remove(mMe.mId)) {
				throw new Refusal("你不是群成员");
			}
			break;
		}
		case "group/kick": {
			Group g = ownGroup();
			if (!g.mMembers.remove(p("user_id"))) {
				throw new Refusal("该用户不是群成员");
			}
			groupNotice(g, Collections.singletonList(p("user_id")), "kind", "kickout", "name", mMe.mName);
			break;
		}
		case "group/gag": {
			Group g = ownGroup();
			if (!p("type").matches("[12]")) {
				throw new Refusal("参数错误");
			}
			g.mStatus = p("type");
			groupNotice(g, g.mMembers, "kind", "2".equals(g.mStatus) ? "startforbid" : "endforbid");
			break;
		}
		case "group/move": {
			Group g = ownGroup();
			if (!g.mMembers.remove(p("user_id"))) {
				throw new Refusal("该用户不是群成员");
			}
			g.mMembers.add(0, g.mOwner);
			g.mOwner = p("user_id");
			List<String> to = new ArrayList<String>(g.mMembers);
			to.remove(mMe.mId);
			to.add(g.mOwner);
			groupNotice(g, to, "kind", "handto", "name", mMe.mName, "target_name", mStore.userName(g.mOwner));
			break;
		}
		case "group/dissolve": {
			Group g = ownGroup();
			mStore.mGroups.remove(g.mId);
			groupNotice(g, g.mMembers, "kind", "delete");
			break;
		}
		case "call/random":
			randomCall(r);
			break;
		case "call/number":
			r.put("online_number", online());
			break;
		case "call/status": {
			List<CallRecord> mine = callRecords();
			r.put("last_time", mine.isEmpty() ? 0 : mine.get(0).mTime);
			r.put("number", mine.size());
			break;
		}
		case "call/record": {
			CallRecord c = new CallRecord();
			c.mId = mStore.nextId();
			c.mOwner = mMe.mId;
			c.mPartner = otherUser(p("user_id")).mId;
			c.mDuration = Long.parseLong(p("duration"));
			c.mTime = System.currentTimeMillis() / 1000;
			mStore.mCallRecords.add(c);
			break;
		}
		case "call/index": {
			List<CallRecord> mine = callRecords();
			long total = 0;
			for (CallRecord c : mine) {
				total += c.mDuration;
			}
			page(mine, r);
			r.put("total_num", String.valueOf(mine.size()));
			r.put("total_time", String.valueOf(total));
			break;
		}
		case "call/del":
			for (CallRecord c : callRecords()) {
				if (p("record_id").isEmpty() || p("record_id").equals(c.mId)) {
					mStore.mCallRecords.remove(c);
				}
			}
			break;
		case "upfile/pic":
			upload(r);
			break;
		case "sys/filter":
			r.put("filter_name", mStore.mFilterName);
			r.put("filter_im", mStore.mFilterIm);
			break;
		case "sys/update":
			r.putAll(updateInfo(mStore));
			break;
		case "sys/accuse":
			if (p("reason").isEmpty()) {
				throw new Refusal("请选择举报原因");
			}
			otherUser(p("user_id"));
			break;
		case "sys/advise":
			if (p("cont").isEmpty() || p("cont").length() > 500) {
				throw new Refusal("反馈内容应为1到500个字");
			}
			mStore.mAdvices.add(new String[] { mMe.mId, p("cont") });
			break;
		default:
			throw new Refusal("接口不存在");
		}
	}

	static Map<String, Object> updateInfo(Store s) {
		boolean none = s.mNewVersion == null;
		return map("update", none ? 0 : 1, "must", s.mNewVersionMust ? 1 : 0, "version", none ? "" : s.mNewVersion,
				"url", none ? "" : s.mNewVersionUrl, "title", none ? "已是最新版本" : "发现新版本 " + s.mNewVersion,
				"content", none ? "当前已是最新版本。" : "同乡 " + s.mNewVersion + " 已发布，欢迎更新。");
	}

	private String p(String key) {
		String v = mParams.get(key);
		return v == null ? "" : v;
	}

	private User byPhone(String phone) {
		for (User u : mStore.mUsers.values()) {
			if (phone.equals(u.mPhone)) {
				return u;
			}
		}
		return null;
	}

	private User byOauth(String key) {
		for (User u : mStore.mUsers.values()) {
			if (key.equals(u.mOauth)) {
				return u;
			}
		}
		return null;
	}

	private User otherUser(String id) {
		User u = mStore.mUsers.get(id);
		if (u == null) {
			throw new Refusal("用户不存在");
		}
		return u;
	}

	private Group group() {
		Group g = mStore.mGroups.get(p("group_id"));
		if (g == null) {
			throw new Refusal("群组不存在");
		}
		return g;
	}

	private Group ownGroup() {
		Group g = group();
		if (!g.mOwner.equals(mMe.mId)) {
			throw new Refusal("只有群主可以这样做");
		}
		return g;
	}

	private static boolean isIn(Group g, String userId) {
		return g.mOwner.equals(userId) || g.mMembers.contains(userId);
	}

	private static void checkRoom(Group g, int more) {
		if (1 + g.mMembers.size() + more > MAX_MEMBERS) {
			throw new Refusal("群成员已满");
		}
	}

	private List<Group> groupsOf(String userId) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : mStore.mGroups.values()) {
			if (isIn(g, userId)) {
				list.add(g);
			}
		}
		return list;
	}

	private List<CallRecord> callRecords() {
		List<CallRecord> list = new ArrayList<CallRecord>();
		for (CallRecord c : mStore.mCallRecords) {
			if (c.mOwner.equals(mMe.mId)) {
				list.add(0, c);
			}
		}
		return list;
	}

	private void change(User u, String key) {
		String v = p(key);
		if ("name".equals(key)) {
			if (v.isEmpty()) {
				throw new Refusal("请输入昵称");
			}
			u.mName = v;
		} else if ("tag_ids".equals(key)) {
			u.mTagIds = new ArrayList<String>(Arrays.asList(v.split(",")));
			u.mTagIds.remove("");
		} else if ("avatar".equals(key)) {
			u.mAvatar = v.isEmpty() ? null : v;
		} else if ("album".equals(key)) {
			u.mAlbum = v.isEmpty() ? "[]" : v;
		} else if ("signature".equals(key)) {
			u.mSignature = v;
		} else if ("province".equals(key)) {
			u.mProvince = v;
		} else if ("city".equals(key)) {
			u.mCity = v;
		} else {
			u.mDistrict = v;
		}
	}

	private void setLocation(User u) {
		if (!p("lng").isEmpty() && !p("lat").isEmpty()) {
			u.mLng = Double.valueOf(p("lng"));
			u.mLat = Double.valueOf(p("lat"));
		}
		if (mParams.containsKey("location")) {
			u.mLocation = p("location");
		}
	}

	/** Meters between the caller and u (MAX_VALUE when either has no location). */
	private double meters(User u) {
		if (mMe == null || mMe.mLat == null || u.mLat == null) {
			return Double.MAX_VALUE;
		}
		double la1 = Math.toRadians(mMe.mLat), la2 = Math.toRadians(u.mLat);
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(u.mLng - mMe.mLng) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private String distance(User u) {
		double m = meters(u);
		return m == Double.MAX_VALUE ? "" : m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	private <T> List<T> byDistance(List<T> list) {
		Collections.sort(list, (a, b) -> Double.compare(meters(locator(a)), meters(locator(b))));
		return list;
	}

	private User locator(Object o) {
		return o instanceof User ? (User) o : mStore.mUsers.get(((Group) o).mOwner);
	}

	private void page(List<?> all, Map<String, Object> r) {
		int from = Math.min(all.size(), p("offset").isEmpty() ? 0 : Integer.parseInt(p("offset")));
		int to = Math.min(all.size(), from + PAGE_SIZE);
		List<Object> list = new ArrayList<Object>();
		for (Object o : all.subList(from, to)) {
			list.add(o instanceof User ? user((User) o, false) : o instanceof Group ? group((Group) o) : record((CallRecord) o));
		}
		r.put("list", list);
		r.put("hasmore", to < all.size() ? 1 : 0);
		r.put("offset", String.valueOf(to));
	}

	private Map<String, Object> user(User u, boolean detail) {
		Map<String, Object> m = map("id", u.mId, "name", u.mName, "sex", u.mSex, "avatar", raw(u.mAvatar), "signature",
				u.mSignature, "province", u.mProvince, "city", u.mCity, "district", u.mDistrict, "location", u.mLocation,
				"distance", distance(u), "tags", tags(mStore.mUserTags, u.mTagIds, false), "album", raw(u.mAlbum));
		if (detail) {
			List<Object> groups = new ArrayList<Object>();
			for (Group g : groupsOf(u.mId)) {
				groups.add(group(g));
			}
			m.put("groups", groups);
		}
		return m;
	}

	private Map<String, Object> group(Group g) {
		List<Object> thumbs = new ArrayList<Object>();
		List<String> ids = new ArrayList<String>(g.mMembers);
		ids.add(0, g.mOwner);
		for (String id : ids.subList(0, Math.min(4, ids.size()))) {
			thumbs.add(map("id", id, "avatar_thumb", thumb(mStore.mUsers.get(id).mAvatar)));
		}
		List<Object> tag = tags(mStore.mGroupTags, Collections.singletonList(g.mTagId), false);
		return map("id", g.mId, "name", g.mName, "avatar", raw(g.mAvatar), "signature", g.mSignature, "members",
				String.valueOf(ids.size()), "member_list", thumbs, "relation",
				mMe == null || !isIn(g, mMe.mId) ? "3" : g.mOwner.equals(mMe.mId) ? "1" : "2", "status", g.mStatus,
				"user_id", g.mOwner, "tag", tag.isEmpty() ? null : tag.get(0), "distance",
				distance(mStore.mUsers.get(g.mOwner)));
	}

	private Map<String, Object> record(CallRecord c) {
		User u = mStore.mUsers.get(c.mPartner);
		return map("id", c.mId, "user_id", u.mId, "name", u.mName, "avatar", raw(u.mAvatar), "city", u.mCity,
				"district", u.mDistrict, "duration", c.mDuration, "time", c.mTime);
	}

	/** A JSON object of the names and values given in turn; null values are left out. */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				m.put((String) kv[i], kv[i + 1]);
			}
		}
		return m;
	}

	private static Raw raw(String json) {
		return json == null ? null : new Raw(json);
	}

	/** With all: the whole catalogue, has_check true for the ids; otherwise the tags of the ids. */
	private static List<Object> tags(List<String[]> catalogue, List<String> ids, boolean all) {
		List<Object> list = new ArrayList<Object>();
		for (String[] t : catalogue) {
			if (all || ids.contains(t[0])) {
				list.add(tag(t, all && ids.contains(t[0])));
			}
		}
		return list;
	}

	private static Map<String, Object> tag(String[] t, boolean checked) {
		return map("id", t[0], "name", t[1], "icon", t[2], "color", t[3], "has_check", checked);
	}

	private static String thumb(String avatarJson) {
		Matcher m = THUMB.matcher(avatarJson == null ? "" : avatarJson);
		return m.find() ? m.group(1).replace("\\/", "/") : "";
	}

	private String groupInfo(Group g, String reason) {
		return StubServer.json(map("id", g.mId, "name", g.mName, "avatar_thumb", thumb(g.mAvatar), "reason", reason));
	}

	/** A notice from the caller to the user to, sent once the answer is made (XmppServer.sendUserNotice). */
	private void userNotice(final String to, String type, String subtype, final String json) {
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		attrs.put("kind", "notice");
		attrs.put("type", type);
		if (subtype != null) {
			attrs.put("subtype", subtype);
		}
		final String from = mMe.mId, nick = mMe.mName;
		mNotices.add(() -> XmppServer.get().sendUserNotice(to, from, nick, attrs, json));
	}

	/** A notice from the group to each of to, attrs given as name, value, name, value, ... (XmppServer.sendGroupNotice). */
	private void groupNotice(Group g, Collection<String> to, String... attrs) {
		final Map<String, String> a = new LinkedHashMap<String, String>();
		for (int i = 0; i < attrs.length; i += 2) {
			a.put(attrs[i], attrs[i + 1]);
		}
		final String id = g.mId, name = g.mName;
		for (final String userId : new ArrayList<String>(to)) {
			mNotices.add(() -> XmppServer.get().sendGroupNotice(userId, id, name, a));
		}
	}

	private String online() {
		int n = 0;
		for (User u : mStore.mUsers.values()) {
			if (System.currentTimeMillis() - u.mCallAskTime < ONLINE_MILLIS) {
				n++;
			}
		}
		return String.valueOf(n);
	}

	/** Pairs the caller with a user who asked within POOL_MILLIS: the caller gets 3 and calls, the other gets 2. */
	private void randomCall(Map<String, Object> r) {
		long now = System.currentTimeMillis();
		mMe.mCallAskTime = now;
		mMe.mOppositeOnly = "1".equals(p("is_sex"));
		int status = 1;
		if (mMe.mMatchedBy != null) {
			status = 2;
			mMe.mMatchedBy = null;
			mMe.mWaitCall = false;
		} else {
			mMe.mWaitCall = true;
			for (User u : mStore.mUsers.values()) {
				boolean sexOk = !u.mSex.equals(mMe.mSex) || !mMe.mOppositeOnly && !u.mOppositeOnly;
				if (u != mMe && u.mWaitCall && now - u.mCallAskTime < POOL_MILLIS && sexOk) {
					status = 3;
					r.putAll(user(u, false));
					r.put("user_id", u.mId);
					u.mWaitCall = mMe.mWaitCall = false;
					u.mMatchedBy = mMe.mId;
					break;
				}
			}
		}
		r.put("status", status);
		r.put("online_number", online());
	}

	private void upload(Map<String, Object> r) {
		Store.StoredFile f = mFiles.get(p("name"));
		if (f == null) {
			throw new Refusal("请选择文件");
		}
		String name = f.mName, ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
		String id = mStore.nextId() + ext;
		mStore.mFiles.put(id, f);
		r.put("url", FILE_URL + id);
		if ("1".equals(p("makethumb"))) {
			Matcher m = Pattern.compile("\"maxWidth\"\\s*:\\s*(\\d+)").matcher(p("thumbparam"));
			Store.StoredFile t = thumbnail(f, m.find() ? Integer.parseInt(m.group(1)) : 150);
			String thumbId = t == f ? id : mStore.nextId() + ".jpg";
			mStore.mFiles.put(thumbId, t);
			r.put("thumburl", FILE_URL + thumbId);
		}
	}

	/** The picture scaled to the width (keeping its shape), or f itself when it is no picture. */
	private static Store.StoredFile thumbnail(Store.StoredFile f, int width) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.mData));
			if (img == null) {
				return f;
			}
			BufferedImage t = new BufferedImage(width, Math.max(1, img.getHeight() * width / img.getWidth()),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.drawImage(img, 0, 0, t.getWidth(), t.getHeight(), null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(t, "jpg", out);
			Store.StoredFile s = new Store.StoredFile();
			s.mData = out.toByteArray();
			s.mType = "image/jpeg";
			return s;
		} catch (IOException e) {
			return f;
		}
	}
}
