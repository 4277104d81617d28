/*
 * Help screen that shows the installed version name and offers rows for feedback, an update check,
 * a web page of version notes and a bundled protocol page. Views are injected by annotation and
 * wired to onClick. The update check answers through the HTTP_CheckVersion event, which
 * onEventRunEnd handles by closing the progress dialog and, when no newer version exists, showing
 * a toast.
 */
package com.garbenor.tongxiang.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.update.UpdateManager;
import com.garbenor.tongxiang.activity.common.WebViewActivity;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MyHelpActivity extends XBaseActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.tv_check)
	TextView mTextCheck;
	@ViewInject(id = R.id.layout_check , click="onClick")
	RelativeLayout mLayoutCheck;
	@ViewInject(id = R.id.tv_response , click="onClick")
	TextView mTextResponse;
	@ViewInject(id = R.id.tv_protocol , click="onClick")
	TextView mTextProtocol;
	@ViewInject(id = R.id.tv_version , click="onClick")
	TextView mTextVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Injection must run before mTextCheck is used below; the annotated fields are not
		// assigned until this call.
		FinalActivity.initInjectedView(this);
		
		mTextCheck.setText(getString(R.string.my_help_check_version,
				SystemUtils.getVersionName(XApplication.getApplication())));
		
		// Listening for this code is what delivers the update check result to onEventRunEnd.
		addAndManageEventListener(UpdateManager.HTTP_CheckVersion);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.btn_help;	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_response:{
			SystemUtils.launchActivity(this, MyHelpResponseActivity.class);
			TXUtils.slidingIn(this);
			break;
		}
		case R.id.layout_check:{
			// The progress dialog is shown only when checkUpdate returns true, so only then is a
			// check result expected to close it.
			if(UpdateManager.getInstance().checkUpdate()){
				showXProgressDialog();
			}
		}
			// Though it sits outside the braces, this break still ends the layout_check case.
			break;
		case R.id.tv_version:{
			WebViewActivity.launch(this, "http://api.example/tongxiangapi/page/version",
					getString(R.string.my_help_version));
			break;
		}
		case R.id.tv_protocol:{
			WebViewActivity.launch(this,"file:///android_asset/protocol.html",getString(R.string.my_help_protocol));
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == UpdateManager.HTTP_CheckVersion){
			// Dismissed for every check result, success or failure, so the dialog never stays
			// open.
			getBaseScreen().dismissAllXProgressDialog();
			if(event.isSuccess()){
				UpdateManager.UpdateVersionProtocal vp = event.findReturnParam(UpdateManager.UpdateVersionProtocal.class);
				// Only the "already newest" case is handled here; when an update exists this
				// method does nothing more.
				if (!vp.isUpdate()) {
					mToastManager.show(R.string.update_cur_is_new_version);
					return;
				}
			}
		}
	}
}
