/*
 * Creates the list of message view providers for one chat screen; it is installed through
 * IMMessageViewProvider.setIMMessageViewProviderFactory.
 */
package com.garbenor.im.ui;

import android.content.Context;

import java.util.List;

public abstract class IMMessageViewProviderFactory {

	/**
	 * @param context 聊天界面
	 */
	public abstract List<IMMessageViewProvider> createIMMessageViewProviders(Context context);
}
