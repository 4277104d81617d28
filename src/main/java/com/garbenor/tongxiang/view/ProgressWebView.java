/*
 * Puts a 3dip horizontal ProgressBar as a child at the top left of the WebView. The nested
 * WebChromeClient updates it as pages load and hides it when loading finishes. The client must be
 * set on this view for the bar to move.
 */
package com.garbenor.tongxiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.garbenor.utils.SystemUtils;

/** a WebView with a thin loading bar along its top, driven by its WebChromeClient */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView lays its children out as an AbsoluteLayout, so these params place the bar at x
		// 0, y 0.
		addView(mProgressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				SystemUtils.dipToPixel(context, 3), 0, 0));
	}

	public static class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The cast means this client works only on a ProgressWebView.
			ProgressBar bar = ((ProgressWebView) view).mProgressBar;
			// At 100 the bar is hidden; any lower value shows it again, so a new load brings it
			// back.
			if (newProgress >= 100) {
				bar.setVisibility(View.GONE);
			} else {
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
