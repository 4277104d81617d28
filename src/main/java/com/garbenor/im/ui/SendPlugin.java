/*
 * Describes one entry of the More panel by its display name and icon resource.
 */
package com.garbenor.im.ui;

/**
 * 聊天输入栏"更多"中的一项
 */
public class SendPlugin {
	
	protected final String mName;
	
	protected final int mIconResId;
	
	public SendPlugin(String name,int iconResId){
		mName = name;
		mIconResId = iconResId;
	}
}
