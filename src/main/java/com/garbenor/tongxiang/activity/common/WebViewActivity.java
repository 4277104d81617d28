/*
 * Shows a web page in a ProgressWebView under the base activity's title bar. launch puts a url and
 * a title into the intent, and initView reads them back, sets up the view and loads the url. When
 * the title is empty or absent, XWebChromeClient copies each page's own title into the header.
 * XWebViewClient sends tel: links to the dialer and loads every other link in the same view.
 */
package com.garbenor.tongxiang.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenravio.cichu.R;
import com.garbenor.core.XBaseActivity;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.ProgressWebView;

public class WebViewActivity extends XBaseActivity {

	private String mTitle;
	private ProgressWebView mWebView;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (ProgressWebView) findViewById(R.id.wv);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.setWebViewClient(new XWebViewClient());

		mWebView.setWebChromeClient(new XWebChromeClient());

		mWebView.getSettings().setUseWideViewPort(true);

		mWebView.getSettings().setLoadWithOverviewMode(true);

		mWebView.getSettings().setJavaScriptEnabled(true);

		// A missing title becomes "" so that both this check and the equals call in
		// onReceivedTitle work on a non-null string; mTitle is set before loadUrl, so it is ready
		// before any title callback.
		mTitle = getIntent().getStringExtra("title");
		if(mTitle==null)
			mTitle = "";
		if(!mTitle.equals("")){
			mTextViewTitle.setText(mTitle);
		}
		mUrl = getIntent().getStringExtra("url");

		mWebView.loadUrl(mUrl);
	}

	public static void launch(Activity activity,String url,String title){
		Intent intent = new Intent(activity, WebViewActivity.class);

		intent.putExtra("url", url);
		intent.putExtra("title", title);

		activity.startActivity(intent);
		// Called after startActivity; onBackPressed calls slidingOut as its counterpart when
		// leaving.
		TXUtils.slidingIn(activity);
	}

	public class XWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean res = false;
			// Returning true for tel: links keeps the WebView from loading them: a link such as
			// tel:123 opens the dialer with that number filled in, and no page loads.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				res = true;
			} else {
				mWebView.loadUrl(url);
				res = super.shouldOverrideUrlLoading(view, url);
			}
			return res;
		}

	}

	public class XWebChromeClient extends ProgressWebView.WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Only a blank caller title lets page titles through; a title passed to launch stays
			// fixed for every page visited.
			if(mTitle.equals("")){
				mTextViewTitle.setText(title);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TXUtils.slidingOut(this);
	}

}
