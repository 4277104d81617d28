/*
 * Builds the list of message view providers for a chat screen: incoming and own text, time stamps,
 * incoming and own voice, and prompts. The context is cast to Activity for both text providers, so
 * it must be an Activity or the call throws ClassCastException.
 */
package com.garbenor.tongxiang.im.ui;

import android.app.Activity;
import android.content.Context;

import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.IMMessageViewProviderFactory;
import com.garbenor.im.ui.messageviewprovider.PromptViewProvider;
import com.garbenor.im.ui.messageviewprovider.TextViewLeftProvider;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;

import java.util.ArrayList;
import java.util.List;

public class TXIMMessageViewProviderFactory extends IMMessageViewProviderFactory{

	@Override
	public List<IMMessageViewProvider> createIMMessageViewProviders(Context context) {
		List<IMMessageViewProvider> listProviders = new ArrayList<IMMessageViewProvider>();
		listProviders.add(new TextViewLeftProvider((Activity) context));
		listProviders.add(new TXTextViewRightProvider((Activity) context));
		// setUseYesterdayTime returns the provider itself, so the configured instance is what gets
		// added.
		listProviders.add(new TimeViewProvider().setUseYesterdayTime(true));
		listProviders.add(new TXVoiceViewLeftProvider(context));
		listProviders.add(new TXVoiceViewRightProvider(context));
		listProviders.add(new PromptViewProvider());
		return listProviders;
	}

}
