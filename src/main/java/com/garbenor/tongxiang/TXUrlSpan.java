/*
 * Link span that opens its URL in WebViewActivity when clicked and draws the link underlined in
 * the app's blue color.
 */
package com.garbenor.tongxiang;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.zenravio.cichu.R;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.activity.common.WebViewActivity;

public class TXUrlSpan extends URLSpan {

	public TXUrlSpan(String url) {
		super(url);
	}
	
	@Override
	public void onClick(View widget) {
		// The cast throws unless the clicked view's context is itself an Activity.
		Activity act = (Activity) widget.getContext();
		WebViewActivity.launch(act, getURL(), "");
	}
	
	protected static final int MENUID_PLAY = 1;
	protected static final int MENUID_COPY = 2;
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// The superclass applies the default link color and underline first, so the lines below
		// override them.
		super.updateDrawState(ds);
		ds.setUnderlineText(true);
		ds.setColor(XApplication.getApplication().getResources().getColor(R.color.blue));
	}

}
