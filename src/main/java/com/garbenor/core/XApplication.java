/*
 * Sets up the image loader with a size-limited disk cache and gives static access to the
 * application, a main-thread handler and a logger. It also keeps a registry of manager objects.
 * Activity lifecycle calls from BaseActivity, user login and logout, and low memory are broadcast
 * to each manager that implements the matching listener interface. Resumed activities are counted
 * to tell when the app has gone to the background, and AppForceground is fired on the next resume
 * after that.
 */
package com.garbenor.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garbenor.core.bmp.XTotalSizeLimitedDiscCache;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.ActivityDestoryListener;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.core.module.OnLowMemoryListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class XApplication extends Application{
	
	public static final String URL_GetLocationImage = 
			"http://maps.service.example/staticmap?center=%f,%f&zoom=%d&size=%dx%d&markers=%f,%f";

	private static XApplication sApplication;
	private static final Handler sMainThreadHandler = new Handler(Looper.getMainLooper());
	private static final Logger sLogger = Logger.getLogger("XApplication");
	private static final List<Object> sManagers = new ArrayList<Object>();
	
	private int mResumedCount;
	private boolean mIsBackground;
	
	public XApplication() {
		// Set in the constructor, so getApplication works before onCreate runs; it is null until
		// the platform creates the application.
		sApplication = this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Images are cached on disc in an "images" folder under the external cache, capped at 50 *
		// 1024 * 1024 = 52,428,800 bytes.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
			.discCache(new XTotalSizeLimitedDiscCache(new File(SystemUtils.getExternalCachePath(this), "images"), 50 * 1024 * 1024))
			.build());
	}
	
	public static XApplication getApplication(){
		return sApplication;
	}
	
	public static Handler getMainThreadHandler(){
		return sMainThreadHandler;
	}
	
	public static Logger getLogger(){
		return sLogger;
	}
	
	public static int getScreenWidth(){
		return sApplication.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static long getFixSystemTime(){
		return System.currentTimeMillis();
	}
	
	public static ImageLoader getImageLoader(){
		return ImageLoader.getInstance();
	}
	
	/**
	 * An empty or null url cancels any pending load for the view, so a late result cannot replace
	 * the default image, which is then shown at once. Otherwise the default resource covers the
	 * loading, empty and failed states, and images are cached in memory and on disc.
	 */
	public static void setBitmap(ImageView iv,String url,int defaultResId){
		if(TextUtils.isEmpty(url)){
			getImageLoader().cancelDisplayTask(iv);
			iv.setImageResource(defaultResId);
		}else{
			getImageLoader().displayImage(url, iv, new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build());
		}
	}
	
	// no request of this app is signed with it
	public void setHttpKey(String key){
	}
	
	/**
	 * Builds login info from only the user and password; the other fields are null or 0.
	 */
	public IMLoginInfo createIMLoginInfo(String username,String password){
		return new IMLoginInfo(username, password, null, null, 0);
	}
	
	/**
	 * Managers stay registered for the app's lifetime, and an object added twice gets every
	 * callback twice.
	 */
	public static void addManager(Object manager){
		synchronized (sManagers) {
			sManagers.add(manager);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> List<T> getManagers(Class<T> cls){
		List<T> ret = new ArrayList<T>();
		synchronized (sManagers) {
			for(Object o : sManagers){
				if(cls.isInstance(o)){
					ret.add((T)o);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Does nothing when no user is logged in; listeners get null as their second argument.
	 */
	public void notifyUserInitial(){
		String user = IMKernel.getLocalUser();
		if(user != null){
			for(UserInitialListener l : getManagers(UserInitialListener.class)){
				l.onUserInitial(user, null);
			}
		}
	}
	
	public static void logout(){
		// The user is read before IMKernel.logout clears the login info; read afterwards it would
		// be null and no release listener would run.
		String user = IMKernel.getLocalUser();
		IMKernel.getInstance().logout();
		if(user != null){
			for(UserReleaseListener l : getManagers(UserReleaseListener.class)){
				l.onUserRelease(user);
			}
		}
	}
	
	protected void onActivityCreate(BaseActivity activity){
		for(ActivityCreateListener l : getManagers(ActivityCreateListener.class)){
			l.onActivityCreate(activity);
		}
	}
	
	protected void onActivityResume(BaseActivity activity){
		// mResumedCount is the number of activities that have resumed and not yet paused.
		++mResumedCount;
		// AppForceground runs only on the first resume after the background flag was set.
		if(mIsBackground){
			mIsBackground = false;
			AndroidEventManager.getInstance().runEvent(EventCode.AppForceground);
		}
		for(ActivityResumeListener l : getManagers(ActivityResumeListener.class)){
			l.onActivityResume(activity);
		}
	}
	
	protected void onActivityPause(BaseActivity activity){
		--mResumedCount;
		// The flag is set only if no activity has resumed within 1000 ms of this pause, so moving
		// between activities does not count as going to the background. For example, A pauses
		// (count 0) and B resumes within 1 s (count 1); the runnable then sees 1 and leaves the
		// flag false.
		sMainThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mResumedCount == 0){
					mIsBackground = true;
				}
			}
		}, 1000);
		for(ActivityPauseListener l : getManagers(ActivityPauseListener.class)){
			l.onActivityPause(activity);
		}
	}
	
	protected void onActivityDestory(BaseActivity activity){
		for(ActivityDestoryListener l : getManagers(ActivityDestoryListener.class)){
			l.onActivityDestory(activity);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for(OnLowMemoryListener l : getManagers(OnLowMemoryListener.class)){
			l.onLowMemory();
		}
	}
}
