/*
 * Base for runners that POST to the API and expect JSON. doPost adds the logged-in user's uid and
 * token to the params, then encodes them as a URL-encoded form, or as multipart when any file is
 * present. It reads the whole response as UTF-8 JSON. A response whose "ok" field is not 1 becomes
 * an exception carrying its "msg", so a normal return means success for subclasses.
 */
package com.garbenor.tongxiang.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public abstract class HttpRunner extends XHttpRunner {

	private static final String BOUNDARY = "----TXFormBoundary7MA4YWxk";

	protected JSONObject doPost(Event event, String url, RequestParams params) throws Exception {
		// A null params gets a fresh set so the login fields can still be added.
		if(params == null){
			params = new RequestParams();
		}
		IMLoginInfo info = IMKernel.getInstance().getLoginInfo();
		// Without login info, the request is sent without uid and token.
		if(info != null){
			params.add("uid", info.getUser());
			params.add("token", info.getPassword());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 15 s and each read up to 30 s before timing out.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		byte[] body;
		// Any file switches the body to multipart; otherwise only the string params are sent.
		if(params.getFileParams().isEmpty()){
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			body = buildForm(params.getStringParams());
		}else{
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			body = buildMultipart(params);
		}
		JSONObject jo;
		try {
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			jo = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
		} finally {
			// Disconnects even when writing or parsing throws.
			conn.disconnect();
		}
		// optInt gives 0 when "ok" is missing, so a reply without it counts as a failure.
		if(jo.optInt("ok") != 1){
			throw new Exception(jo.optString("msg"));
		}
		return jo;
	}

	private static byte[] buildForm(Map<String, String> values) throws Exception {
		StringBuilder sb = new StringBuilder();
		// For example {a=1, b=x y} becomes "a=1&b=x+y"; the pair order follows the map's iteration
		// order.
		for(Map.Entry<String, String> e : values.entrySet()){
			if(sb.length() > 0){
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
			.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	private static byte[] buildMultipart(RequestParams params) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// String fields come first, then each file with its name and a generic binary content
		// type, and finally the closing boundary with two trailing dashes.
		for(Map.Entry<String, String> e : params.getStringParams().entrySet()){
			bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for(Map.Entry<String, File> e : params.getFileParams().entrySet()){
			bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// Each file is read fully into memory before being added.
			bos.write(readAll(new FileInputStream(e.getValue())));
			bos.write("\r\n".getBytes("UTF-8"));
		}
		bos.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return bos.toByteArray();
	}

	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			// Reads to the end of the stream and closes the stream in every case.
			while((n = is.read(buf)) != -1){
				bos.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return bos.toByteArray();
	}
}
