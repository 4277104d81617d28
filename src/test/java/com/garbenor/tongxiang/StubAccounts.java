/*
 * Creates users on the back end that StubServer runs, through its HTTP form API, and returns their
 * id, hashed password and phone. register follows the sign-up steps in order: ask for a code,
 * verify it with the code Store holds, then register with the MD5 of PWD. That hash is also the
 * token post sends with a caller's uid, and the password the logins use.
 */
package com.garbenor.tongxiang;

import com.garbenor.utils.Encrypter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import stub.server.Store;
import stub.server.StubServer;

// accounts and groups made on the back end's stand-in through its HTTP API
public class StubAccounts {

	/** the password every account gets, as typed on the login screen */
	public static final String PWD = "123456";
	/**
	 * The start is the base plus a clock-derived value times 100: a remainder of 123456 starts at
	 * 13812345600, so the first phone is 13812345601.
	 */
	private static final AtomicLong sPhone = new AtomicLong(13800000000L + System.nanoTime() % 1000000 * 100);
	
	public final String mId;
	public final String mPwd;
	public final String mPhone;
	
	private StubAccounts(String id,String pwd,String phone){
		mId = id;
		mPwd = pwd;
		mPhone = phone;
	}
	
	/** a phone number no account of this JVM has */
	public static String newPhone(){
		return String.valueOf(sPhone.incrementAndGet());
	}
	
	/** kvs: more fields of account/reg (sex, province, city, lng, lat, tag_ids ...) */
	public static StubAccounts register(String name,String... kvs) throws Exception{
		// Starts StubServer before the first request.
		StubServer.start();
		String phone = newPhone();
		post(null, "account/getcode", "phone", phone, "type", "1");
		post(null, "account/verify", "phone", phone, "code", Store.get().verifyCode(phone));
		String pwd = Encrypter.encryptByMD5(PWD);
		// copyOf pads the six fixed fields with nulls, which arraycopy then fills with kvs; two
		// extra pairs make a 10-element array.
		String[] reg = Arrays.copyOf(new String[]{"user", phone, "pwd", pwd, "name", name}, 6 + kvs.length);
		System.arraycopy(kvs, 0, reg, 6, kvs.length);
		JSONObject jo = post(null, "account/reg", reg);
		return new StubAccounts(jo.getString("id"), pwd, phone);
	}
	
	/** a group of this user with the others as members */
	public String createGroup(String name,StubAccounts... members) throws Exception{
		// The owner invites each member, and the member then accepts with their own credentials.
		String gid = post(this, "group/new", "name", name, "tag_ids", "1").getString("id");
		for(StubAccounts m : members){
			post(this, "group/invite", "group_id", gid, "user_ids", m.mId);
			post(m, "group/agreeinvite", "group_id", gid, "user_id", mId);
		}
		return gid;
	}
	
	public static JSONObject post(StubAccounts caller,String action,String... kvs) throws Exception{
		StringBuilder sb = new StringBuilder();
		if(caller != null){
			sb.append("uid=").append(caller.mId).append("&token=").append(caller.mPwd);
		}
		for(int i = 0;i < kvs.length;i += 2){
			// kvs alternate name and value, and only values are URL-encoded; an odd count throws
			// on the last name's missing value.
			sb.append(sb.length() == 0 ? "" : "&").append(kvs[i]).append("=").append(URLEncoder.encode(kvs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection)new URL("http://api.service.example/tongxiangapi/" + action).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();
		InputStream is = c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for(int n;(n = is.read(buf)) > 0;){
			bos.write(buf, 0, n);
		}
		JSONObject jo = new JSONObject(bos.toString("UTF-8"));
		// A reply whose ok is not 1 throws with the action and the server's msg; a reply without
		// ok throws from getInt.
		if(jo.getInt("ok") != 1){
			throw new Exception(action + ": " + jo.optString("msg"));
		}
		return jo;
	}
}
