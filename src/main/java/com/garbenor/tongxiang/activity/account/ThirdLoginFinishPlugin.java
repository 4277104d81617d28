/*
 * Handles the end of a third-party login event. On success, status "1" falls through to the
 * parent's login-finish handling, and status "-1" opens RegInfoActivity with the returned RegInfo
 * under the key "reg". Any other status, or a failed event, does nothing.
 */
package com.garbenor.tongxiang.activity.account;

import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.tongxiang.model.RegInfo;
import com.garbenor.utils.SystemUtils;

public class ThirdLoginFinishPlugin extends LoginAndRegisterFinishPlugin {

	public ThirdLoginFinishPlugin(int eventCode, boolean save) {
		super(eventCode, save);
	}
	
	@Override
	public void onHandleEventEnd(final Event event, final XBaseActivity activity) {
		if (event.isSuccess()){
			String status = (String)event.getReturnParamAtIndex(0);
			if ("1".equals(status)){
				super.onHandleEventEnd(event, activity);
			}else if ("-1".equals(status)){
				RegInfo reg = event.findReturnParam(RegInfo.class);
				Bundle b = new Bundle();
				b.putSerializable("reg", reg);
				SystemUtils.launchActivity(activity, RegInfoActivity.class, b);
				
			}
		}
	}

}
