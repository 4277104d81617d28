/*
 * A singleton that builds the current user's folder path for message files: the external path,
 * then "message", then the user id, ending with a separator. The path is rebuilt on every call and
 * is not created on disk here.
 */
package com.garbenor.im;

import com.garbenor.utils.SystemUtils;

import java.io.File;

/**
 * 消息文件（语音、图片）的目录，按用户分开
 */
public class IMFilePathManager {
	
	private static IMFilePathManager sInstance;
	
	public static synchronized IMFilePathManager getInstance(){
		if(sInstance == null){
			sInstance = new IMFilePathManager();
		}
		return sInstance;
	}
	
	public String getMessageFolderPath(){
		return SystemUtils.getExternalPath(IMKernel.getInstance().getContext()) + File.separator + "message" 
				+ File.separator + IMKernel.getLocalUser() + File.separator;
	}
}
