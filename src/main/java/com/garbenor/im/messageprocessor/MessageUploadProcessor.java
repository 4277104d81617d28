/*
 * Uploads a message's file before sending, for types registered through
 * getMessageUploadProcessor(type).setUploadType(...). upload finds the type's processor, posts the
 * file with that upload type and stores the returned address as the message url.
 */
package com.garbenor.im.messageprocessor;

import android.text.TextUtils;
import android.util.SparseArray;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.XMessage;

/**
 * 发送前上传某类消息的文件（EventCode.HTTP_PostFile(上传类型, 文件)，返回地址）
 */
public class MessageUploadProcessor {
	
	private static SparseArray<MessageUploadProcessor> sProcessors = new SparseArray<MessageUploadProcessor>();
	
	/**
	 * Creates one processor per message type on first request; the class lock guards the shared
	 * map, which upload also reads.
	 */
	public static synchronized MessageUploadProcessor getMessageUploadProcessor(int messageType){
		MessageUploadProcessor p = sProcessors.get(messageType);
		if(p == null){
			p = new MessageUploadProcessor();
			sProcessors.put(messageType, p);
		}
		return p;
	}
	
	/** 该类型有上传且还没有地址时上传，失败抛出异常 */
	public static void upload(XMessage xm) throws Exception{
		MessageUploadProcessor p;
		synchronized (MessageUploadProcessor.class) {
			p = sProcessors.get(xm.getType());
		}
		// A type with no processor, or a message that already has a url (e.g. a resend after a
		// successful upload), is left untouched.
		if(p != null && TextUtils.isEmpty(xm.getUrl())){
			Event e = AndroidEventManager.getInstance().runEvent(EventCode.HTTP_PostFile, p.mUploadType, xm.getFilePath());
			String url = (String)e.getReturnParamAtIndex(0);
			if(!e.isSuccess() || TextUtils.isEmpty(url)){
				throw new Exception(e.getFailMessage());
			}
			xm.setUrl(url);
		}
	}
	
	private String mUploadType;
	
	public MessageUploadProcessor setUploadType(String uploadType){
		mUploadType = uploadType;
		return this;
	}
}
