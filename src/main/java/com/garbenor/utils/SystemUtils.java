/*
 * Static helpers for Android code: unit conversion, view inflation, starting activities with
 * optional extras, network state, storage paths, the version name, emoji detection, lenient number
 * parsing and Java serialization. The methods share no state; each works only from the Context,
 * Activity or value passed in.
 */
package com.garbenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class SystemUtils {

	public static int dipToPixel(Context context,int dip){
		// Adding 0.5 before truncating rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5.
		return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public static View inflate(Context context,int layoutId){
		// With a null parent the layout root's layout_ attributes are not turned into LayoutParams
		// until the view is added to a parent.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
	
	public static void launchActivity(Activity activity,Class<?> cls){
		activity.startActivity(new Intent(activity, cls));
	}
	
	public static void launchActivity(Activity activity,Class<?> cls,Bundle extras){
		Intent intent = new Intent(activity, cls);
		if(extras != null){
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}
	
	public static void launchIDActivity(Activity activity,Class<?> cls,String id){
		// The started activity reads the value under the extra key "id"; launchIDAndNameActivity
		// adds "name" as well.
		activity.startActivity(new Intent(activity, cls).putExtra("id", id));
	}
	
	public static void launchIDAndNameActivity(Activity activity,Class<?> cls,String id,String name){
		activity.startActivity(new Intent(activity, cls).putExtra("id", id).putExtra("name", name));
	}
	
	public static void launchActivityForResult(Activity activity,Class<?> cls,int requestCode){
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}
	
	public static void launchHome(Activity activity){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// The home screen runs in its own task, so the flag starts it there rather than in this
		// app's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	
	public static Intent createSingleTaskIntent(Context context,Class<?> cls){
		Intent intent = new Intent(context, cls);
		// CLEAR_TOP with SINGLE_TOP reuses an instance of cls already in the task, finishing the
		// activities above it, and hands it the intent through onNewIntent instead of recreating
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	private static NetworkInfo getActiveNetworkInfo(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null with no active network, which both callers treat as false.
		return cm.getActiveNetworkInfo();
	}
	
	public static boolean isNetworkAvailable(Context context){
		NetworkInfo ni = getActiveNetworkInfo(context);
		return ni != null && ni.isConnected();
	}
	
	public static boolean isWifi(Context context){
		NetworkInfo ni = getActiveNetworkInfo(context);
		// Checks only the network type, not whether that network is connected.
		return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static String getVersionName(Context context){
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure gives an empty string instead of an exception.
			return "";
		}
	}
	
	public static String getExternalPath(Context context){
		// getExternalFilesDir returns null when external storage is unavailable, and internal app
		// storage is used instead.
		File f = context.getExternalFilesDir(null);
		return (f == null ? context.getFilesDir() : f).getAbsolutePath();
	}
	
	public static String getExternalCachePath(Context context){
		File f = context.getExternalCacheDir();
		return (f == null ? context.getCacheDir() : f).getAbsolutePath();
	}
	
	public static boolean hasEmoji(String text){
		if(text != null){
			for(int i = 0;i < text.length();++i){
				char c = text.charAt(i);
				// A surrogate char belongs to a code point above U+FFFF, where most emoji sit;
				// 0x2600 to 0x27BF covers the Miscellaneous Symbols and Dingbats blocks.
				if(Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27bf)){
					return true;
				}
			}
		}
		return false;
	}
	
	public static void setTextColorResId(TextView tv,int colorResId){
		// A ColorStateList lets selector resources give state-dependent colours.
		tv.setTextColor(tv.getResources().getColorStateList(colorResId));
	}
	
	public static int safeParseInt(String value){
		try{
			return Integer.parseInt(value);
		}catch(Exception e){
			// Null, empty or non-numeric input, or a value outside int range, returns 0, which
			// cannot be told apart from a real 0.
			return 0;
		}
	}
	
	public static long safeParseLong(String value){
		try{
			return Long.parseLong(value);
		}catch(Exception e){
			// Same rule as safeParseInt, for the long range.
			return 0;
		}
	}
	
	public static byte[] objectToByteArray(Object obj) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing flushes the object stream's buffered bytes into bos before toByteArray reads
		// them; obj must be Serializable or writeObject throws.
		oos.close();
		return bos.toByteArray();
	}
}
