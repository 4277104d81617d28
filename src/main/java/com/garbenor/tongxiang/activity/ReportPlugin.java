/*
 * Lets the user report another user by picking a reason from an action sheet, sends that choice as
 * an HTTP_ReportUser event through the host activity, and shows a success toast when the event
 * finishes well. The static reportUser finds the ReportPlugins attached to an activity and calls
 * the instance reportUser on each one. That method stores the target id and shows the sheet. The
 * clicked button index is turned into a reason string and pushed together with the stored id.
 * setActivity registers this plugin as the handler for the same event code, which is how
 * onHandleEventEnd gets called.
 */
package com.garbenor.tongxiang.activity;

import com.zenravio.cichu.R;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XBaseActivity;
import com.garbenor.tongxiang.event.TXEventCode;
import com.garbenor.tongxiang.view.ActionSheet;

import java.util.Collection;

public class ReportPlugin extends ActivityPlugin<XBaseActivity> implements
		ActionSheet.ActionSheetListener,XBaseActivity.ActivityEventHandler {
	
	/**
	 * With no ReportPlugin on the activity the loop does nothing and no sheet appears; with
	 * several, each one shows its own sheet.
	 */
	public static void reportUser(BaseActivity activity,String userId){
		Collection<ReportPlugin> rps = activity.getPlugins(ReportPlugin.class);
		for(ReportPlugin rp : rps){
			rp.reportUser(userId);
		}
	}
	
	/**
	 * User being reported; each reportUser call overwrites it, and a later button click reads it.
	 */
	private String mUserId;

	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		activity.registerActivityEventHandler(TXEventCode.HTTP_ReportUser, this);
	}

	public void reportUser(String userId) {
		mUserId = userId;
		ActionSheet
				.createBuilder(mActivity, mActivity.getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(
						mActivity
								.getString(R.string.user_info_actionsheet_report_sex),
						mActivity
								.getString(R.string.user_info_actionsheet_report_ad),
						mActivity
								.getString(R.string.user_info_actionsheet_report_abuse),
						mActivity
								.getString(R.string.user_info_actionsheet_report_politics))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Indices follow the order given to setOtherButtonTitles: 0 sex, 1 ad, 2 abuse, 3
		// politics. Any other index pushes nothing. The reason is sent as the same localized text
		// shown on the button.
		if (index == 0) {
			mActivity.pushEvent(TXEventCode.HTTP_ReportUser, mUserId, mActivity.getString(R.string.user_info_actionsheet_report_sex));
		} else if (index == 1) {
			mActivity.pushEvent(TXEventCode.HTTP_ReportUser, mUserId, mActivity.getString(R.string.user_info_actionsheet_report_ad));
		} else if (index == 2) {
			mActivity.pushEvent(TXEventCode.HTTP_ReportUser, mUserId, mActivity.getString(R.string.user_info_actionsheet_report_abuse));
		} else if (index == 3) {
			mActivity.pushEvent(TXEventCode.HTTP_ReportUser, mUserId, mActivity.getString(R.string.user_info_actionsheet_report_politics));
		}
	}


	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		// A failed event shows nothing here.
		if (event.isSuccess()) {
            ToastManager.getInstance(activity)
                    .show(R.string.user_info_report_success);
        }        
	}

}
