/*
 * Handles the end of a login or register event on the given code. On success it may store the
 * account for the next login, then logs into IM with the returned user id and password, loads the
 * user's card, opens MainActivity and finishes the current screen. On failure it shows the fail
 * message.
 */
package com.garbenor.tongxiang.activity.account;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.tongxiang.TXSharedPreferenceDefine;
import com.garbenor.tongxiang.TXVCardProvider;
import com.garbenor.tongxiang.activity.MainActivity;

public class LoginAndRegisterFinishPlugin extends ActivityPlugin<XBaseActivity> implements
		XBaseActivity.ActivityEventHandler {
	
	private final int mEventCode;
	
	// 保存账号，下次登录时显示
	private final boolean mSave;
	
	public LoginAndRegisterFinishPlugin(int eventCode, boolean save) {
		mEventCode = eventCode;
		mSave = save;
	}

	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		// Registers on attach, using the code given to the constructor.
		activity.registerActivityEventHandler(mEventCode, this);
	}

	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		if (event.isSuccess()) {
			AccountInfo acc = event.findReturnParam(AccountInfo.class);
			if (mSave) {
				TXSharedPreferenceDefine.setLoginValue(acc.getAccount());
			}
			// The IM login uses the returned user id, not the account name that is saved.
			IMKernel.getInstance().login(acc.getUserId(), acc.getPwd());
			TXVCardProvider.getTXInstance().loadUser(acc.getUserId(), true);
			MainActivity.launch(activity);
			activity.finish();
		} else {
			ToastManager.getInstance(activity).show(event.getFailMessage());
		}
	}

}
