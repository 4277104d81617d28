/*
 * Shows the app-update prompt for version info passed in the launching intent under "data". On
 * creation it asks mEventManager whether a download for the same URL and target path is already
 * running. If one is, it reattaches to it and shows the progress dialog. Otherwise it offers to
 * install a file that is already valid, or deletes the stale file and shows the update
 * description. Downloads run as HTTP_DownloadApk events whose progress and completion reach
 * onEventProgress and onEventRunEnd, which update the download dialog's widgets. Cancelling any
 * dialog finishes the activity, and finishing a mandatory update also fires LoginActivityLaunched.
 */
package com.garbenor.core.update;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.FileHelper;

public class UpdateNotifyActivity extends XBaseActivity implements OnClickListener{

	/**
	 * Read from the intent in onCreate before anything else; the download path and every dialog
	 * depend on it.
	 */
	private UpdateManager.UpdateVersionProtocal mVersionInfo;
	private Dialog mDownloadDialog;
	
	private TextView mTextViewTitle,
					mTextViewContent,
					mBtnRunInBackground,
					mBtnCancel;
	private ProgressBar mDownloadProgressBar;
	
	/**
	 * The download this activity listens to, set either when reattaching in onCreate or by
	 * requestDownload; the download dialog's buttons act on it.
	 */
	private Event mRunningEvent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVersionInfo = (UpdateManager.UpdateVersionProtocal) getIntent().getSerializableExtra("data");
		String filePath = UpdateManager.getInstance().getDownloadPath(mVersionInfo);
		// Looking the event up by code, URL and path finds a download started earlier, for example
		// one left running in the background, instead of starting a second one.
		Event e = mEventManager.getRuningEvent(UpdateManager.HTTP_DownloadApk, mVersionInfo.getUrl(),filePath);
		if(e == null){
			// The intent flag lets the caller skip the file check; otherwise isApkValid checks the
			// file at filePath against the version info.
			if(getIntent().getBooleanExtra("apk_valid", false)
					|| UpdateManager.isApkValid(filePath, mVersionInfo)){
				showInstallDialog();
			}else{
				// The leftover file failed the check, so it is removed before a fresh download is
				// offered.
				FileHelper.deleteFile(filePath);
				showUpdateInfoDialog();
			}
		}else{
			mRunningEvent = e;
			showDownloadDialog();
			// The listener only reports later progress, so the bar is first set to the event's
			// current value.
			mDownloadProgressBar.setProgress(e.getProgress());
			mEventManager.addEventProgressListener(e, this);
			e.addEventListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRunningEvent != null){
			// Only the listeners are detached and the event is not cancelled, so a download handed
			// to UpdateManager keeps running after the activity is gone.
			mEventManager.removeEventProgressListener(mRunningEvent, this);
			mRunningEvent.removeEventListener(this);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		if(mVersionInfo.isMust()){
			mEventManager.runEvent(EventCode.LoginActivityLaunched);
		}
	}
	
	public void onEventProgress(Event e,int progress){
		super.onEventProgress(e, progress);
		// The widgets exist only after showDownloadDialog has built them, so progress arriving
		// earlier is ignored.
		if(mDownloadProgressBar != null){
			mDownloadProgressBar.setProgress(progress);
			mTextViewContent.setText(getString(R.string.update_progress, progress+"%"));
		}
	}
	
	public void onEventRunEnd(Event event){
		super.onEventRunEnd(event);
		// On success the background button becomes "install" and is enabled again, even for a
		// mandatory update where it started disabled. The click handler then takes the isSuccess
		// branch. On failure it becomes "retry", which goes to requestDownload.
		if(event.getEventCode() == UpdateManager.HTTP_DownloadApk){
			if(event.isSuccess()){
				mBtnRunInBackground.setText(R.string.update_install);
				
				setEnabled(true, mBtnRunInBackground);
				
				mTextViewContent.setText(getString(R.string.update_finish));
				mDownloadProgressBar.setProgress(100);
				
			}else{
				mBtnRunInBackground.setText(R.string.retry);
				setEnabled(true, mBtnRunInBackground);
				mTextViewContent.setText(R.string.update_download_fail);
			}
		}
	}
	
	protected void showDownloadDialog(){
		// The dialog and its widget fields are built once; later calls, such as showing it again
		// for a retry, only re-show the same instance.
		if(mDownloadDialog == null){
			mDownloadDialog = new Dialog(this, R.style.dialog);
			mDownloadDialog.setContentView(R.layout.update_dialog_download);
			mDownloadDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The same button does three things depending on the event: while it runs, it
					// hands the event to UpdateManager as a listener and closes, which finishes
					// the activity; after success it installs; after failure it starts a new
					// download.
					if(v.getId() == R.id.btnBackground){
						if(mEventManager.isEventRunning(mRunningEvent)){
							mRunningEvent.addEventListener(UpdateManager.getInstance());
							mDownloadDialog.cancel();
						}else if(mRunningEvent.isSuccess()){
							UpdateManager.install(UpdateNotifyActivity.this, 
									UpdateManager.getInstance().getDownloadPath(mVersionInfo));
							mDownloadDialog.cancel();
						}else{
							requestDownload();
						}
					}else{
						// Cancel aborts the download event before closing, unlike the background
						// button, which leaves it running.
						mEventManager.cancelEvent(mRunningEvent);
						mDownloadDialog.cancel();
					}
				}
			};
			mBtnCancel = (TextView) mDownloadDialog.findViewById(R.id.btnCancel);
			mTextViewTitle = (TextView) mDownloadDialog.findViewById(R.id.tvTitle);
			mBtnRunInBackground = (TextView) mDownloadDialog.findViewById(R.id.btnBackground);
			mBtnRunInBackground.setOnClickListener(onClickListener);
			mBtnCancel.setOnClickListener(onClickListener);
			mTextViewContent = (TextView) mDownloadDialog.findViewById(R.id.progressDescrible);
			mDownloadProgressBar = (ProgressBar) mDownloadDialog.findViewById(R.id.downloadProgress);
			
			mTextViewTitle.setText(getString(R.string.update_download_title, mVersionInfo.getVersion()));
			// For a mandatory update the background button starts disabled, so the download can
			// only be watched or cancelled until it ends.
			if(mVersionInfo.isMust()){
				setEnabled(false, mBtnRunInBackground);
			}
		
			// Back and outside touches are ignored, but the explicit cancel() calls in the click
			// handler still fire the OnCancelListener and finish the activity.
			mDownloadDialog.setCanceledOnTouchOutside(false);
			mDownloadDialog.setCancelable(false);
		}
		mDownloadDialog.show();
	}
	
	private void showInstallDialog(){
		final Dialog d = new Dialog(UpdateNotifyActivity.this, R.style.dialog);
		d.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		OnClickListener onclickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons cancel the dialog and so finish the activity; OK starts the install
				// first.
				if(v.getId() == R.id.btnOK){
					UpdateManager.install(UpdateNotifyActivity.this, 
							UpdateManager.getInstance().getDownloadPath(mVersionInfo));
				}
				d.cancel();
			}
		};
		d.setContentView(R.layout.update_dialog_info);
		StringBuilder sb = new StringBuilder();
		TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.update_install_dialog__title);
		String stringFormat = getString(R.string.update_last_version);
		// The message is the version line, then the content text on its own line below the content
		// label.
		sb.append(String.format(stringFormat, mVersionInfo.getVersion())).append("\n");
		stringFormat = getString(R.string.update_content);
		sb.append(String.format(stringFormat, "\n" + mVersionInfo.getContent()));
	
		TextView tvMessage = (TextView) d.findViewById(R.id.tvMessage);
		tvMessage.setText(sb.toString());
		TextView tvOk = (TextView) d.findViewById(R.id.btnOK);
    	tvOk.setText(R.string.update_install_dialog_btn_ok);
    	tvOk.setOnClickListener(onclickListener);
		TextView tvCancel = (TextView) d.findViewById(R.id.btnCancel);
		tvCancel.setText(R.string.update_install_dialog_btn_cancel);
		tvCancel.setOnClickListener(onclickListener);
		d.show();
	}
	
	private void showUpdateInfoDialog(){
		final Dialog d = new Dialog(this, R.style.dialog);
		d.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		OnClickListener onclickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() is used instead of cancel() so the OnCancelListener, and with it
				// finish(), does not fire while the download dialog takes over.
				if(v.getId() == R.id.btnOK){
					showDownloadDialog();
					requestDownload();
					d.dismiss();
				}else{
					d.cancel();
				}
			}
		};
		d.setContentView(R.layout.update_dialog_info);
		StringBuilder sb = new StringBuilder();
		TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
		tvTitle.setText(mVersionInfo.getTitle());
		String stringFormat = getString(R.string.update_last_version);
		sb.append(String.format(stringFormat, mVersionInfo.getVersion())).append("\n");
		stringFormat = getString(R.string.update_content);
		sb.append(String.format(stringFormat, "\n" + mVersionInfo.getContent()));
	
		TextView tvMessage = (TextView) d.findViewById(R.id.tvMessage);
		tvMessage.setText(sb.toString());
		TextView tvOk = (TextView) d.findViewById(R.id.btnOK);
    	tvOk.setText(R.string.yes);
    	tvOk.setOnClickListener(onclickListener);
		TextView tvCancel = (TextView) d.findViewById(R.id.btnCancel);
		tvCancel.setText(R.string.no);
		tvCancel.setOnClickListener(onclickListener);
		d.show();
	}
	
	/**
	 * Replacing mRunningEvent makes the download dialog's buttons act on this new download; the
	 * progress listener is registered separately from the event listener passed to pushEventEx.
	 */
	private void requestDownload(){
		Event e = mEventManager.pushEventEx(UpdateManager.HTTP_DownloadApk, this,
				mVersionInfo.getUrl(), UpdateManager.getInstance().getDownloadPath(mVersionInfo));
		mEventManager.addEventProgressListener(e, this);
		mRunningEvent = e;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * A disabled view is also drawn at half opacity so the user can see that it is off.
	 */
	private void setEnabled(boolean enable,View v){
		v.setEnabled(enable);
		ViewHelper.setAlpha(v, enable ? 1.0f : 0.5f);
	}
}
