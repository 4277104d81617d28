/*
 * Settings screen with rows for password change, blacklist, cache clearing, chat record clearing
 * and logout. When a login type is stored, the password row is hidden and its container shrunk.
 * Each clear action asks yes or no, then runs its deletions in an AsyncTask, with a progress
 * dialog shown before it starts and dismissed in onPostExecute. Logout goes through an action
 * sheet whose second button logs out, opens the pre-login screen and closes this one.
 */
package com.garbenor.tongxiang.activity.my;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.garbenor.core.FilePaths;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.tongxiang.TXApplication;
import com.garbenor.tongxiang.TXSharedPreferenceDefine;
import com.garbenor.tongxiang.activity.account.ChangePwdActivity;
import com.garbenor.tongxiang.activity.account.LoginPreActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.utils.TXUtils;
import com.garbenor.tongxiang.view.ActionSheet;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MySettingActivity extends XBaseActivity implements View.OnClickListener,ActionSheet.ActionSheetListener{

	@ViewInject(click = "onClick", id = R.id.tv_pwd_change)
	TextView mTextPwdChange;
	@ViewInject(click = "onClick", id = R.id.tv_blacklist)
	TextView mTextBlackList;
	@ViewInject(click = "onClick", id = R.id.tv_clear_cache)
	TextView mTextClearCache;
	@ViewInject(click = "onClick", id = R.id.tv_clear_record)
	TextView mTextClearRecord;
	@ViewInject(click = "onClick", id = R.id.tv_logout)
	TextView mTextLogout;
	
	@ViewInject(id = R.id.layout_con) LinearLayout mLinearLayout;
	@ViewInject(id = R.id.iv_pwd_change) ImageView mImgPwdChange;

	private ActionSheet mActionSheet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		setTheme(R.style.ActionSheetStyleIOS7);
		
		// A non-empty stored login type hides the password change row and its icon, and the
		// container is cut to 90 dp, converted to pixels for the screen density, so no gap is
		// left.
		if(!TextUtils.isEmpty(TXSharedPreferenceDefine.getLoginType())){
			LinearLayout.LayoutParams lp = 
					(LinearLayout.LayoutParams) mLinearLayout.getLayoutParams();
			lp.height = SystemUtils.dipToPixel(this, 90);
			mLinearLayout.setLayoutParams(lp);
			
			mTextPwdChange.setVisibility(View.GONE);
			mImgPwdChange.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.btn_setting;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_blacklist:
			SystemUtils.launchActivity(this, BlackListActivity.class);
			TXUtils.slidingIn(this);
			break;
		case R.id.tv_pwd_change:
			SystemUtils.launchActivity(this, ChangePwdActivity.class);
			TXUtils.slidingIn(this);
			break;
		case R.id.tv_clear_cache:{
			clearCache();
			break;
		}
		case R.id.tv_clear_record:{
			clearRecord();
			break;
		}
		// No break is needed here because this is the switch's last case.
		case R.id.tv_logout:{
			showActionSheet();
		}
		}
	}
	
	public void showActionSheet() {
		// The two other buttons get indices 0 (logout label) and 1 (confirm), which
		// onOtherButtonClick switches on.
		mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.my_setting_logout), getString(R.string.btn_determine))
				.setCancelableOnTouchOutside(true).setListener(this).show();
		mActionSheet.hasTitle(true);
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		// Index 0 is the logout label button; tapping it does nothing, and only index 1 logs out.
		case 0:
			break;
		case 1:
			// Steps run in order: log out, start the pre-login screen, announce it by event, close
			// any progress dialog, drop the stored login type, then finish this screen.
			TXApplication.logout();
			SystemUtils.launchActivity(MySettingActivity.this, LoginPreActivity.class);
			pushEvent(TXEventCode.LOCAL_LoginPreActivityLaunched);
			
			dismissXProgressDialog();
			
			// With the login type removed, a later visit to this screen shows the password change
			// row again.
			TXSharedPreferenceDefine.removeLoginType();
			
			finish();
			break;
		}
	}
	
	private void clearCache(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button acts; any other choice leaves the cache untouched.
				switch(which){
				case DialogInterface.BUTTON_POSITIVE:{
					showXProgressDialog();
					// File and cache deletion runs off the UI thread, and onPostExecute returns to
					// it to dismiss the dialog and toast.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							FileHelper.deleteFolder(FilePaths.getUrlFileCachePath(null));
							XApplication.getImageLoader().clearMemoryCache();
							XApplication.getImageLoader().clearDiscCache();
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							dismissXProgressDialog();
							mToastManager.show(getString(R.string.my_setting_clear_cache_success));
						};
					}.execute();
                    break;
                }
				}
			}
		};
		showYesNoDialog(R.string.my_setting_clear_cache_sure, listener);
	}
	
	private void clearRecord(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button acts; any other choice keeps all records.
				switch(which){
				case DialogInterface.BUTTON_POSITIVE:{
					showXProgressDialog();
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							// The "msg%" LIKE pattern matches tables whose names start with msg;
							// any ending in GroupNotify are skipped, so a table named
							// msgGroupNotify keeps its rows.
							List<String> tableNames = XDB.getInstance().readTableNamesLike("msg%");
							// A null table list skips both the table deletes and the message
							// folder delete, but recent chats below are still cleared.
							if(tableNames != null){
								for(String tableName : tableNames){
									if(!tableName.endsWith("GroupNotify")){
										XDB.getInstance().deleteWhere(tableName, null, true);
									}
								}
								FileHelper.deleteFolder(IMFilePathManager.getInstance().getMessageFolderPath());
							}
							// Recent chat entries with the ids random_call and GroupNotify are
							// kept; GroupNotify matches the tables kept above.
							List<String> ids = new ArrayList<String>();
							ids.add("random_call");
							ids.add("GroupNotify");
							RecentChatManager.getInstance().clearRecentChatExclude(ids);
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							mToastManager.show(R.string.my_setting_clear_record_success);
							dismissXProgressDialog();
						};
					}.execute();
                    break;
                }
				}
			}
		};
		// Unlike clearCache, this dialog passes the system OK string as an extra first argument.
		showYesNoDialog(android.R.string.ok,R.string.my_setting_clear_record_sure,listener);
	}
}
