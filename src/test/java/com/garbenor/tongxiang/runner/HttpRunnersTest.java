package com.garbenor.tongxiang.runner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.im.IMKernel;
import com.garbenor.tongxiang.StubAccounts;
import com.garbenor.tongxiang.TXTestCase;
import com.garbenor.tongxiang.activity.account.AccountInfo;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.model.RandomCallRecord;
import com.garbenor.tongxiang.model.RegInfo;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.model.Tag;
import com.garbenor.tongxiang.model.User;
import com.garbenor.utils.Encrypter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stub.server.Store;
import stub.server.StubServer;

public class HttpRunnersTest extends TXTestCase {

	private static final String PWD = "secret1";

	@Before
	public void setUp() {
		StubServer.start();
	}

	private static Event run(int code, Object... params) {
		return AndroidEventManager.getInstance().runEvent(code, params);
	}

	private static Event ok(int code, Object... params) {
		Event e = run(code, params);
		assertTrue(e.getFailMessage(), e.isSuccess());
		return e;
	}

	/** A new account, registered as RegActivity, RegInfoActivity and RegTagActivity do. */
	private static Event register(String phone, String name) {
		ok(TXEventCode.HTTP_GetVerifyCode, "1", phone);
		ok(TXEventCode.HTTP_Verify, phone, Store.get().verifyCode(phone));
		RegInfo reg = new RegInfo();
		reg.setUser(phone);
		reg.setPwd(PWD);
		reg.setName(name);
		reg.setSex(Sex.FEMALE.getStringValue());
		reg.setProvince("浙江");
		reg.setCity("杭州");
		reg.setDistrict("西湖区");
		reg.setAvatar("{\"origin\":\"http://a/o.jpg\",\"thumb\":\"http://a/t.jpg\"}");
		reg.setTag_ids("1,3");
		return ok(TXEventCode.HTTP_Register, reg);
	}

	private static User newUser(String name) {
		return register(StubAccounts.newPhone(), name).findReturnParam(User.class);
	}

	private static void loginAs(User u) {
		IMKernel.getInstance().login(u.getId(), Encrypter.encryptByMD5(PWD));
	}

	@Test
	public void registerThenLoginRefusesAWrongPassword() {
		String phone = StubAccounts.newPhone();
		Event reg = register(phone, "小红");
		User u = reg.findReturnParam(User.class);
		AccountInfo acc = reg.findReturnParam(AccountInfo.class);
		assertEquals(phone, acc.getAccount());
		assertEquals(u.getId(), acc.getUserId());
		assertEquals(Encrypter.encryptByMD5(PWD), acc.getPwd());
		assertEquals(Sex.FEMALE, u.getSex());
		assertEquals("http://a/t.jpg", u.getPicUrl());
		assertEquals("杭州 西湖区", u.getAreaLevel2());

		Event wrong = run(TXEventCode.HTTP_Login, phone, "nottheone");
		assertFalse(wrong.isSuccess());
		assertEquals("账号或密码错误", wrong.getFailMessage());

		Event login = ok(TXEventCode.HTTP_Login, phone, PWD);
		User me = login.findReturnParam(User.class);
		assertEquals(u.getId(), me.getId());
		assertEquals("小红", me.getName());
		List<Tag> tags = me.getTags();
		assertEquals(2, tags.size());
		assertEquals("3", tags.get(1).id);
		assertEquals(acc.getPwd(), login.findReturnParam(AccountInfo.class).getPwd());
	}

	@Test
	public void followGivesTheRelationEachSideSees() {
		User a = newUser("甲");
		User b = newUser("乙");
		assertEquals("请先登录", run(TXEventCode.HTTP_FollowUser, b.getId()).getFailMessage());

		loginAs(a);
		ok(TXEventCode.HTTP_FollowUser, b.getId());
		assertEquals("2", ok(TXEventCode.HTTP_GetFollowRelation, b.getId()).getReturnParamAtIndex(0));
		loginAs(b);
		assertEquals("3", ok(TXEventCode.HTTP_GetFollowRelation, a.getId(), "1").getReturnParamAtIndex(0));
		ok(TXEventCode.HTTP_FollowUser, a.getId());
		assertEquals("1", ok(TXEventCode.HTTP_GetFollowRelation, a.getId(), "2").getReturnParamAtIndex(0));

		loginAs(a);
		assertEquals(b.getId(), ok(TXEventCode.HTTP_FollowUserCancel, b.getId()).getReturnParamAtIndex(0));
		assertEquals("3", ok(TXEventCode.HTTP_GetFollowRelation, b.getId()).getReturnParamAtIndex(0));
	}

	@Test
	public void anApprovedApplicantIsListedAsMember() {
		User owner = newUser("群主");
		User applicant = newUser("申请人");
		loginAs(owner);
		List<Tag> tags = ok(TXEventCode.HTTP_GetGroupTags).findReturnParam(List.class);
		String groupId = (String) ok(TXEventCode.HTTP_Group_Create, "同乡会", tags.get(0).id).getReturnParamAtIndex(0);

		loginAs(applicant);
		Group g = ok(TXEventCode.HTTP_GetGroupInfo, groupId).findReturnParam(Group.class);
		assertEquals("3", g.getRelation());
		assertEquals(tags.get(0).name, g.getTag().name);
		GroupHttpInfo apply = new GroupHttpInfo();
		apply.setUser_id(g.getUser_id());
		apply.setGroup_id(g.getId());
		apply.setReason("我是老乡");
		ok(TXEventCode.HTTP_Group_Apply, apply);

		loginAs(owner);
		GroupHttpInfo agree = new GroupHttpInfo();
		agree.setUser_id(applicant.getId());
		agree.setGroup_id(groupId);
		ok(TXEventCode.HTTP_Group_AgreeApply, agree, "2");
		Event members = ok(TXEventCode.HTTP_GetGroupMembers, groupId);
		assertEquals(owner.getId(), ((User) members.getReturnParamAtIndex(0)).getId());
		List<User> list = (List<User>) members.getReturnParamAtIndex(1);
		assertEquals(1, list.size());
		assertEquals("申请人", list.get(0).getName());

		User seen = ok(TXEventCode.HTTP_GetUserInfo, applicant.getId()).findReturnParam(User.class);
		assertEquals("同乡会", seen.getGroups().get(0).getName());
		assertEquals("2", seen.getGroups().get(0).getMembers());
	}

	@Test
	public void aListRunnerPages() throws Exception {
		User me = newUser("话痨");
		User partner = newUser("听众");
		loginAs(me);
		for (long i = 1; i <= 21; i++) {
			ok(TXEventCode.HTTP_UploadRandomCallRecord, partner.getId(), i);
		}
		int code = TXEventCode.HTTP_RandomCallRecordList;
		AndroidEventManager.getInstance().registerEventRunner(code, new SimpleGetListRunner(
				"http://api.service.example/tongxiangapi/call/index", RandomCallRecord.class));

		Event first = ok(code);
		assertEquals(20, first.findReturnParam(List.class).size());
		assertEquals("21", first.findReturnParam(JSONObject.class).getString("total_num"));
		XHttpPagination pagination = first.findReturnParam(XHttpPagination.class);
		assertTrue(pagination.hasMore());

		Event next = ok(code, pagination);
		List<RandomCallRecord> last = next.findReturnParam(List.class);
		assertEquals(1, last.size());
		assertEquals(partner.getId(), last.get(0).user_id);
		assertEquals("听众", last.get(0).name);
		assertEquals(1, last.get(0).duration);
		assertFalse(next.findReturnParam(XHttpPagination.class).hasMore());
	}

	@Test
	public void anUploadedFileIsServedBack() throws Exception {
		File f = File.createTempFile("voice", ".amr");
		byte[] data = "#!AMR\n声音".getBytes("UTF-8");
		Files.write(f.toPath(), data);
		Event e = ok(TXEventCode.HTTP_PostFile, "3", f.getPath());
		InputStream in = new URL((String) e.getReturnParamAtIndex(0)).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		in.close();
		assertArrayEquals(data, out.toByteArray());
	}
}
