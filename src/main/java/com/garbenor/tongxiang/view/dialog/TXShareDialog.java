/*
 * Share picker offering four targets. A tap dismisses the dialog and passes the stored activity
 * and ShareInfo to ShareUtils.doShare, using the platform constant matched to the tapped view's
 * id.
 */
package com.garbenor.tongxiang.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garbenor.tongxiang.model.ShareInfo;
import com.garbenor.tongxiang.utils.ShareUtils;

public class TXShareDialog extends Dialog implements android.view.View.OnClickListener{
	
	protected ShareInfo mShareInfo;
	protected String mText;
	protected String mUrl;
	/**
	 * Kept separately because doShare is given this Activity rather than the dialog's Context.
	 */
	protected Activity mActivity;
	
	private TextView mTextShareToWeibo;
	private TextView mTextShareToQQ;
	private TextView mTextShareToWechat;
	private TextView mTextShareToWechatMoments;

	public TXShareDialog(Activity context,ShareInfo shareInfo) {
		super(context, R.style.dialog);
		mActivity = context;
		mShareInfo = shareInfo;
		// Runs on every construction, ahead of any click that could reach doShare.
		ShareUtils.init();
	}
	
	/**
	 * The views are found here, so the TextView fields stay null until the dialog is first created
	 * for display.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xdialog_share);
		
		mTextShareToWeibo = (TextView)findViewById(R.id.tv_share_weibo);
    	mTextShareToQQ = (TextView)findViewById(R.id.tv_share_qq);
    	mTextShareToWechat = (TextView)findViewById(R.id.tv_share_wechat);
    	mTextShareToWechatMoments = (TextView)findViewById(R.id.tv_share_wechat_circle);
		// Unlike TXDialog, tapping outside closes this dialog without sharing.
		setCanceledOnTouchOutside(true);
		mTextShareToWeibo.setOnClickListener(this);
		mTextShareToQQ.setOnClickListener(this);
		mTextShareToWechat.setOnClickListener(this);
		mTextShareToWechatMoments.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The dialog closes before the share call, and an id that matches no case does nothing
		// more.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_share_weibo:
			ShareUtils.doShare(mActivity, SHARE_MEDIA.SINA,mShareInfo);
			break;
		case R.id.tv_share_qq:
			ShareUtils.doShare(mActivity, SHARE_MEDIA.QQ,mShareInfo);
			break;
		case R.id.tv_share_wechat:
			ShareUtils.doShare(mActivity, SHARE_MEDIA.WEIXIN,mShareInfo);
			break;
		case R.id.tv_share_wechat_circle:
			ShareUtils.doShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE,mShareInfo);
			break;
		default:
			break;
		}
	}
	
}
