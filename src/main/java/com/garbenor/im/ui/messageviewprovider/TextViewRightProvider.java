/*
 * Reuses the left-side text message rendering but accepts only text messages that the local user
 * sent, so those are drawn on the right.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.app.Activity;

import com.garbenor.im.XMessage;

public class TextViewRightProvider extends TextViewLeftProvider{

	public TextViewRightProvider(Activity activity) {
		super(activity);
	}
	
	@Override
	public boolean acceptHandle(XMessage msg) {
		// type 1 is a text message
		return msg.getType() == 1 
				&& msg.isFromSelf();
	}

}
