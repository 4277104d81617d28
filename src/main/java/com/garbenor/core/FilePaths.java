/*
 * Maps a url to a file in the external cache's "urlcache" folder, named by the url's MD5 so one
 * url always gives the same file, and returns the folder itself when the url is null.
 */
package com.garbenor.core;

import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

import java.io.File;

public class FilePaths {

	public static String getUrlFileCachePath(String url){
		File dir = new File(SystemUtils.getExternalCachePath(XApplication.getApplication()), "urlcache");
		return url == null ? dir.getAbsolutePath() : new File(dir, Encrypter.encryptByMD5(url)).getAbsolutePath();
	}
}
