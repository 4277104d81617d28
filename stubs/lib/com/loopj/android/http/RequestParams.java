// Stand-in for the form parameters of the loopj async-http library (the variant with getUrlParams).
// It only keeps the fields; HttpRunner posts them from getStringParams() and getFileParams().
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private LinkedHashMap<String, String> mStringParams = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, File> mFileParams = new LinkedHashMap<String, File>();

	public void add(String key, String value) {
		put(key, value);
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			mStringParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		// A null file is skipped here; loopj throws FileNotFoundException for it.
		if (key == null || file == null) {
			return;
		}
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		mFileParams.put(key, file);
	}

	public String getUrlParams(String key) {
		return mStringParams.get(key);
	}

	public Map<String, String> getStringParams() {
		return mStringParams;
	}

	public Map<String, File> getFileParams() {
		return mFileParams;
	}
}
