/*
 * Runs the app's update flow as a singleton on top of AndroidEventManager. Checks start on the
 * first activity creation, on each AppForceground event while enabled, or on demand, and each one
 * pushes an HTTP_CheckVersion event. onEventRunEnd receives the result, caches it in mVersionInfo
 * and then either opens UpdateNotifyActivity or pushes an HTTP_DownloadApk event that saves the
 * apk under the external path. A downloaded archive is accepted only if its version name matches
 * and its signatures equal the installed app's. The flag set by each check is read later, when
 * that check's result arrives.
 */
package com.garbenor.core.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpDownloadRunner;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager implements EventManager.OnEventListener,ActivityCreateListener{

	public final static int HTTP_DownloadApk = EventCode.generateEventCode();
	public final static int HTTP_CheckVersion = EventCode.generateEventCode();
	
	public interface UpdateVersionProtocal extends Serializable{
		
		public String getUrl();
		
		public String getVersion();
		
		public String getTitle();
		
		public String getContent();
		
		public boolean isMust();
		
		public boolean isUpdate();
	}
	
	
	/**
	 * Created eagerly, so the download runner and the foreground listener are registered exactly
	 * once.
	 */
	private static UpdateManager sInstance = new UpdateManager();
	
	private AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	/**
	 * Written by the latest checkUpdate call and read when a version result arrives, so
	 * overlapping checks share this one value.
	 */
	private boolean mIsAutoCheck;
	
	private UpdateVersionProtocal mVersionInfo;
	/**
	 * Makes only the first onActivityCreate trigger an automatic check.
	 */
	private boolean mHasCheckWhenActivityCreate;
	
	private boolean mCheckWhenForceground = true;
	private boolean mAutoDownloadWhenWifi = false;
	
	public static UpdateManager getInstance(){
		return sInstance;
	}
	
	private UpdateManager(){
		mEventManager.registerEventRunner(HTTP_DownloadApk, new HttpDownloadRunner());
		mEventManager.addEventListener(EventCode.AppForceground, this);
	}
	
	public void setCheckWhenForceground(boolean bCheck){
		mCheckWhenForceground = bCheck;
	}
	
	public boolean checkUpdate(){
		return checkUpdate(false);
	}
	/**
	 * Returns true when a version check was pushed. Returns false only when a download is already
	 * running and cached version info exists, in which case that info is shown again instead.
	 */
	private boolean checkUpdate(boolean IsAutoCheck){
		boolean bHasCheck;
		mIsAutoCheck = IsAutoCheck;
		if(mEventManager.hasEventRunning(HTTP_DownloadApk)){
			if(mVersionInfo == null){
				bHasCheck = true;
				mEventManager.pushEventEx(HTTP_CheckVersion, this);
			}else{
				bHasCheck = false;
				startUpdateNotifyActivity(mVersionInfo);
			}
		}else{
			bHasCheck = true;
			mEventManager.pushEventEx(HTTP_CheckVersion, this);
		}
		
		return bHasCheck;
	}
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(mHasCheckWhenActivityCreate == false){
			mHasCheckWhenActivityCreate = true;
			checkUpdate(true);
        }
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int eventcode = event.getEventCode();
		if(eventcode == HTTP_CheckVersion){
			if(event.isSuccess()){
            	// The result is cached even when it reports no update, so a later call made during
            	// a download can show it again.
            	UpdateVersionProtocal vp = event.findReturnParam(UpdateVersionProtocal.class);
            	mVersionInfo = vp;
        		if(vp.isUpdate()){
        			// Automatic checks for optional updates first look for an already downloaded
        			// valid apk. Manual checks and mandatory updates always go straight to the
        			// notification.
        			if(mIsAutoCheck && !vp.isMust()){
        				if(isApkValid(getDownloadPath(vp), vp)){
        					startUpdateNotifyActivity(vp);
        				}else{
        					if(mAutoDownloadWhenWifi){
        						if(SystemUtils.isWifi(XApplication.getApplication())){
        							mEventManager.pushEventEx(HTTP_DownloadApk, this, vp.getUrl(),getDownloadPath(vp));
        						}else{
        							startUpdateNotifyActivity(vp);
        						}
        					}else{
        						startUpdateNotifyActivity(vp);
        					}
        				}
        			}else{
        				startUpdateNotifyActivity(vp);
        			}
        		}
        	}
		}else if(eventcode == EventCode.AppForceground){
			if(mCheckWhenForceground){
				checkUpdate(true);
			}
		}else if(eventcode == HTTP_DownloadApk){
			if(event.isSuccess()){
        		// Passes apk_valid as true, using the version info cached by the last successful
        		// check.
        		startUpdateNotifyActivity(mVersionInfo,true);
        	}
		}
	}
	
	private void startUpdateNotifyActivity(UpdateVersionProtocal vp){
		startUpdateNotifyActivity(vp, false);
	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
	 * context rather than from an activity. The version data and the validity flag travel as the
	 * "data" and "apk_valid" extras.
	 */
	private void startUpdateNotifyActivity(UpdateVersionProtocal vp,boolean bValid){
		Context context = XApplication.getApplication();
		Intent intent = new Intent(context,UpdateNotifyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("data", vp);
		intent.putExtra("apk_valid", bValid);
		context.startActivity(intent);
	}
	
	/**
	 * The version string becomes the file name: with external path "/x" and version "2.1" the
	 * result is "/x/updateApk/2.1.apk".
	 */
	public String getDownloadPath(UpdateVersionProtocal vp){
		return new StringBuilder().append(SystemUtils.getExternalPath(XApplication.getApplication())).
				append(File.separator).append("updateApk").append(File.separator).
				append(vp.getVersion()).append(".apk").toString();		
	}
	
	/**
	 * Returns true only when the archive parses, its versionName equals the server's version, and
	 * its signatures match the installed app's. Any exception gives false.
	 */
	public static boolean isApkValid(String apkPath,UpdateVersionProtocal vp) {
		try {
			PackageManager pm = XApplication.getApplication().getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 
					PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			String serverApkVersionName = vp.getVersion();
			if (pi != null) {
				String localApkVersionName = pi.versionName;
				if (localApkVersionName.equals(serverApkVersionName) && 
						hasSameSignatures(XApplication.getApplication(), pi)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Does nothing if the file is missing or its signatures don't match. Otherwise it opens the
	 * system installer with a file URI.
	 */
	public static void install(Context context,String filePath){
		File file = new File(filePath);
		if(file.exists()){
			PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(filePath, 
					PackageManager.GET_SIGNATURES);
			if(!hasSameSignatures(context, pi)){
				return;
			}
			Intent intent = new Intent();
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		    context.startActivity(intent);
		}
	}
	
	/**
	 * Requires the archive's package name to equal this app's. The two signature arrays are
	 * compared as sets, so order and duplicates are ignored. Missing or empty signatures on either
	 * side give false.
	 */
	private static boolean hasSameSignatures(Context context,PackageInfo archive){
		if(archive == null || archive.signatures == null || archive.signatures.length == 0){
			return false;
		}
		try {
			String packageName = context.getPackageName();
			if(!packageName.equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			if(installed.signatures == null || installed.signatures.length == 0){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(
					new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
