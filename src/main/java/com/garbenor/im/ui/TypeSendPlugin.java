/*
 * Adds a send type to SendPlugin's name and icon, so the chat screen can act on the entry by its
 * type.
 */
package com.garbenor.im.ui;

/**
 * 聊天界面自带处理的"更多"项：sendType 2相册，3拍照
 */
public class TypeSendPlugin extends SendPlugin{
	
	protected final int mSendType;

	public TypeSendPlugin(String name, int iconResId, int sendType) {
		super(name, iconResId);
		mSendType = sendType;
	}
}
