package com.garbenor.utils;

import static org.junit.Assert.assertEquals;

import com.garbenor.core.NameObject;
import com.garbenor.tongxiang.TXApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

// the mapping the call-status, group-member and vcard-update jobs rest on
@RunWith(RobolectricTestRunner.class)
@Config(application = TXApplication.class)
public class JsonParseUtilsTest {
	
	public static class Status{
		public long last_time;
		public int number;
	}
	
	static class Member extends NameObject{
		private static final long serialVersionUID = 1L;
		private Status mStatus;
		private List<Status> mHistory;
		
		private Member(){
			super(null);
		}
	}
	
	@Test
	public void keysMapToFieldsNestedObjectsMayComeAsJsonText() throws Exception{
		JSONObject jo = new JSONObject("{\"list\":[{\"id\":\"7\",\"name\":\"张三\",\"status\":\"{\\\"number\\\":\\\"3\\\"}\"," 
				+ "\"history\":[{\"last_time\":1400000000}],\"unknown\":1}]}");
		List<Member> members = JsonParseUtils.parseArrays(jo, "list", Member.class);
		Member m = members.get(0);
		assertEquals("7", m.getId());
		assertEquals("张三", m.getName());
		assertEquals(3, m.mStatus.number);
		assertEquals(1400000000L, m.mHistory.get(0).last_time);
		
		JsonParseUtils.parseAll(new JSONObject("{\"name\":\"李四\"}"), m);
		assertEquals("李四", m.getName());
		assertEquals("7", m.getId());
	}
}
