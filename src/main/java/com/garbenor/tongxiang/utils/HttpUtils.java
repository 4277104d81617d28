/*
 * Minimal blocking GET helper built on HttpURLConnection.
 */
package com.garbenor.tongxiang.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * In milliseconds, applied to both connect and read, so each may take up to 15 s.
	 */
	private static final int TIMEOUT = 15000;

	/** GET请求url，失败时返回null；流由调用者关闭 */
	public static InputStream doGetInputStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getInputStream opens the connection; an HTTP error status also throws here, so that
			// case returns null too.
			return conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
