/*
 * Static helpers shared by the app's screens. They load the local user's profile, remove embedded
 * child activities, scale drawables and run slide-in and slide-out view animations. They also
 * format send times and durations, look up earlier group-action messages in the message database,
 * filter user lists, build dialogs and share payloads, append to a log file, and read JSON values
 * with fallbacks instead of exceptions. No fields are kept, so each call works only from its
 * arguments, the application object and the database instance. The show and hide animation helpers
 * all funnel into startAnimation, and the four message lookups share escapeSql to build their
 * query filters.
 */
package com.garbenor.tongxiang.utils;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zenravio.cichu.R;
import com.umeng.socialize.media.UMImage;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.db.MessageCreator;
import com.garbenor.tongxiang.SensitiveWordsManager;
import com.garbenor.tongxiang.TXApplication;
import com.garbenor.tongxiang.TXVCardProvider;
import com.garbenor.tongxiang.model.Avatar;
import com.garbenor.tongxiang.model.Group;
import com.garbenor.tongxiang.model.GroupHttpInfo;
import com.garbenor.tongxiang.model.IDAndAvatarThumb;
import com.garbenor.tongxiang.model.Sex;
import com.garbenor.tongxiang.model.ShareInfo;
import com.garbenor.tongxiang.model.User;
import com.garbenor.tongxiang.model.XMessageTimeComparator;
import com.garbenor.tongxiang.view.dialog.TXDialog;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class TXUtils {

	/**
	 * Asks the vCard provider for the profile of the user id that IMKernel reports as local; the
	 * false flag is passed to loadUser as is.
	 */
	public static User getLocalUser(){
		return TXVCardProvider.getTXInstance().loadUser(IMKernel.getLocalUser(), false);
	}
	
	/**
	 * Destroys the child activity with the given id. It then uses reflection on the private
	 * mActivities map and mActivityArray list to delete the manager's records of that id. Returns
	 * false only when the group has no LocalActivityManager; a reflection failure is printed and
	 * the method still returns true.
	 */
	public static boolean destroyActivity(ActivityGroup actGroup,String strActivityId){		
	    LocalActivityManager localActivityManager = actGroup.getLocalActivityManager();
	    if(localActivityManager != null){
		    // The second argument false destroys the activity without finishing it first.
		    localActivityManager.destroyActivity(strActivityId,false);
		    try{
		    	// 通过反射从LocalActivityManager的内部记录中移除该Activity
		    	Field declaredField = LocalActivityManager.class.getDeclaredField("mActivities");
		    	if(declaredField != null){
			    	declaredField.setAccessible(true);
			    	Map<String, Object> hashMap = (Map<String, Object>) declaredField.get(localActivityManager);
			    	if(hashMap != null){
			    		hashMap.remove(strActivityId);
			    	}
		    	}
		    	declaredField = LocalActivityManager.class.getDeclaredField("mActivityArray");
		    	if(declaredField != null){
		    		declaredField.setAccessible(true);
		    		// Each element is an internal record whose private id field is compared with
		    		// the requested id.
		    		ArrayList<Object> arrayList = (ArrayList<Object>) declaredField.get(localActivityManager);
		    		if(arrayList != null){
		    			Field field;
		    			for(Object activityRecord : arrayList){
		    				field = activityRecord.getClass().getDeclaredField("id");
		    				if(field != null){
		    					field.setAccessible(true);
		    					String strTmpId = (String) field.get(activityRecord);
		    					if(strActivityId.equals(strTmpId)){
		    						// Only the first matching record is removed, and the loop
		    						// breaks at once because continuing the for-each after a
		    						// removal would throw ConcurrentModificationException.
		    						arrayList.remove(activityRecord);
		    						break;
		    					}
		    				}
		    			}
		    		}
		    	}		    	
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }					
	    }
	    else{
	    	return false;
	    }
	    return true;
	}	
	
	/**
	 * The float result is truncated, not rounded: at density 1.5, 3 dp gives 4.5 and returns 4.
	 */
	public static int dp2px(int dp){
		return (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				dp, 
				XApplication.getApplication().getResources().getDisplayMetrics());
	}	
	/**
	 * Decodes the resource and scales it with separate x and y factors so the result is w by h dp,
	 * converted by SystemUtils.dipToPixel, whatever the source aspect ratio. Example: a 100x50
	 * bitmap with w=h=40 and an 80 px target gets factors 0.8 and 1.6. The true argument to
	 * createBitmap turns on filtering while scaling.
	 */
	public static Drawable getFixedDrawable(int iconId ,int w ,int h){
		Bitmap bmp = BitmapFactory.decodeResource(TXApplication.getApplication().getResources(), iconId);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) SystemUtils.dipToPixel(TXApplication.getApplication(),w))/ width;
		float scaleHeight = ((float) SystemUtils.dipToPixel(TXApplication.getApplication(),h))/ height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix,
				true);
		return new BitmapDrawable(TXApplication
				.getApplication().getResources(), newbmp);
	}	
		
	/**
	 * Must be called right after startActivity or finish so the right-to-left transition replaces
	 * the default one.
	 */
	public static void slidingIn(Activity actSliding){
		actSliding.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);			
	}		

	public static void slidingOut(Activity actSliding){
		actSliding.overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);		
	}
	
	/**
	 * True when at least one activity can handle the intent; MATCH_DEFAULT_ONLY limits the match
	 * to activities that accept the default category.
	 */
	public static boolean queryAppInfo(Intent intent){
        PackageManager pm = XApplication.getApplication().getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(infos.size() == 0){
            return false;
        }
        return true ;
	}
	
	/**
	 * Walks the running app processes and returns the process name of the entry whose pid equals
	 * pId, or null when none matches.
	 */
	public static String getAppName(Context context,int pId) {   
        String processName = null;   
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
        List l = am.getRunningAppProcesses();   
        Iterator i = l.iterator();
        while (i.hasNext()) {   
          ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i   
              .next());   
          try {   
            if (info.pid == pId) {
              processName = info.processName;
              break;
            }   
          } catch (Exception e) {   
            e.printStackTrace();
            continue;
          }   
          
        }
        return processName;   
	}		
	
	/**
	 * The four show and hide entry points differ only in edge and direction, and all pass false
	 * for bFullHideWhenGone, so a hidden view ends INVISIBLE and keeps its layout space.
	 */
	public static void startShowTopAnimation(View viewMenu){
		startShowAnimation(viewMenu,true);
	}
	
	public static void startShowBottomAnimation(View viewMenu){
		startShowAnimation(viewMenu,false);
	}	
	
	public static void startHideTopAnimation(View viewMenu){
		startHideAnimation(viewMenu,true);
	}
	
	public static void startHideBottomAnimation(View viewMenu){
		startHideAnimation(viewMenu,false);
	}
	
	public static void startShowAnimation(View viewMenu,boolean bTop){
		startAnimation(viewMenu,bTop,true,false);
	}
	
	public static void startHideAnimation(View viewMenu,boolean bTop){
		startAnimation(viewMenu,bTop,false,false);
	}	
	
	/**
	 * Slides viewMenu vertically by its own height over 300 ms. Showing starts offset by that
	 * height, above when bTop and below otherwise, and ends in place; hiding moves the other way.
	 * Example: a 120 px top menu shows from y -120 to 0. The view must already be laid out, since
	 * getHeight() is 0 before layout and the view would then not move.
	 */
	public static void startAnimation(final View viewMenu,boolean bTop,final boolean bStart,final boolean bFullHideWhenGone){
		TranslateAnimation animation;		
		if(bStart)
			animation = new TranslateAnimation(0, 0, bTop ? -viewMenu.getHeight() : viewMenu.getHeight(), 0);				
		else
			animation = new TranslateAnimation(0, 0, 0, bTop ? -viewMenu.getHeight() : viewMenu.getHeight());
		
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The view becomes visible at the start so the slide-in can be seen; hiding
				// changes visibility only in onAnimationEnd so the slide-out plays out first.
				if(bStart)
					viewMenu.setVisibility(View.VISIBLE);		
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(bStart == false){
					if(bFullHideWhenGone)
					    viewMenu.setVisibility(View.GONE);
					else
						viewMenu.setVisibility(View.INVISIBLE);
				}
			}
		});
		viewMenu.startAnimation(animation);
	}
	
	/**
	 * Formats a send time by age: today as hour and minute, earlier this year with the month-day
	 * pattern from resources, older times with the year-month-day pattern. Zero yields an empty
	 * string, and a failure while formatting leaves null. The MD and YMD formatters are locals, so
	 * their null checks build a new one on each call.
	 */
	public static String getSendTimeShow(long lSendTime,Context context){
		// H gives a 24-hour clock without a leading zero, so 9:05 and 21:05.
		SimpleDateFormat DATEFORMAT_HM = new SimpleDateFormat("H:mm", Locale.getDefault());
		SimpleDateFormat DATEFORMAT_MD = null;	
		SimpleDateFormat DATEFORMAT_YMD = null;
		String strTime = null;
		if(lSendTime == 0){
			strTime = "";
		}
		else{
			try{
				Date date = new Date(lSendTime);
				if(DateUtils.isToday(lSendTime)){
					strTime = DATEFORMAT_HM.format(date);
				}
				else if(DateUtils.isInCurrentYear(lSendTime)){
					if(DATEFORMAT_MD == null){
						DATEFORMAT_MD = new SimpleDateFormat(context.getString(R.string.dateformat_md),Locale.getDefault());
					}
					strTime = DATEFORMAT_MD.format(date);					
				}
				else{
					if(DATEFORMAT_YMD == null){
						DATEFORMAT_YMD = new SimpleDateFormat(context.getString(R.string.dateformat_ymd),Locale.getDefault());
					}
					strTime = DATEFORMAT_YMD.format(date);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}		
		return strTime;		
	}
	
	/**
	 * With a null parent, the root's layout attributes are not turned into layout parameters until
	 * the caller adds the view to a parent.
	 */
	public static View inflate(Context context, int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}	
	
	/**
	 * Sorts in place with XMessageTimeComparator and returns the same list object.
	 */
	public static List<XMessage> sortMessagesBySendTime(List<XMessage> messages){
		if(!messages.isEmpty()){
			Collections.sort(messages, new XMessageTimeComparator());
		}		
		return messages;
	}	
	
	/**
	 * One asterisk per UTF-16 char, e.g. "1234" becomes "****".
	 */
	public static String convertStringToStars(String pin){
		StringBuffer buffer = new StringBuffer();
		for(int index = 0;index < pin.length();index++){
			buffer.append("*");
		}		
		return buffer.toString();
	}
	
	/**
	 * Returns a new list with at most the user's first three groups, in their order; the user's
	 * own list is not changed.
	 */
	public static List<Group> getMostThreeGroupsFromUser(User user){
		List<Group> groupList = new ArrayList<Group>();
		if(user.getGroups().size() <= 3){
			for(Group group : user.getGroups()){
				groupList.add(group);
			}
			return groupList;
		}
		groupList.add(user.getGroups().get(0));
		groupList.add(user.getGroups().get(1));
		groupList.add(user.getGroups().get(2));
		return groupList;
	}
	
	/**
	 * Adds a random offset from 0 to 99 to the number, so "1000" becomes a value from "1000" to
	 * "1099"; the input must parse as an int.
	 */
	public static String getRandomUserNumber(String userNumber){
		Random rand = new Random();
		int offset = rand.nextInt(100);
		return String.valueOf((Integer.valueOf(userNumber) + offset));
	}
	
	/*转义SQL字符串中的单引号*/
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/*获取群组的旧消息*/
	public static XMessage getOldGroupXMessage(String to, String strActionId,String actionStatus) {
		// Reads a message from the recipient's table whose extstring equals the action id. It
		// returns that message only if its extra object, cast to GroupHttpInfo, has the same group
		// id and the wanted status; otherwise it returns null.
		XDB db = XDB.getInstance();
		XMessage oldMessage = db.readItem(
				MessageBaseRunner.getTableName(to),
				"extstring='" + escapeSql(strActionId) + "'", new MessageCreator(to,
						2));
		if (oldMessage != null && oldMessage.getExtObj() != null ) {
			GroupHttpInfo info = (GroupHttpInfo) oldMessage.getExtObj();
			if (info.getGroup_id().equals(strActionId) && info.getStatus().equals(actionStatus)) {
				return oldMessage;
			}
		}

		return null;
	}
	
	/*获取群组的旧消息-不判断状态*/
	public static XMessage getOldGroupXMessageWithoutStatus(String to, String strActionId) {
		// Same lookup and group id check as getOldGroupXMessage, but the status is not compared.
		XDB db = XDB.getInstance();
		XMessage oldMessage = db.readItem(
				MessageBaseRunner.getTableName(to),
				"extstring='" + escapeSql(strActionId) + "'", new MessageCreator(to,
						2));
		if (oldMessage != null && oldMessage.getExtObj() != null) {
			GroupHttpInfo info = (GroupHttpInfo) oldMessage.getExtObj();
			if (info.getGroup_id().equals(strActionId)) {
				return oldMessage;
			}
		}

		return null;
	}	
	
	/*获取群组中某用户的旧消息*/
	public static XMessage getOldUserXMessage(String to, String strActionId,String strOwnerId, String actionStatus) {
		// Also filters on the owner's userid, and rechecks group id, status and user id on the
		// loaded message before returning it.
		XDB db = XDB.getInstance();
		XMessage oldMessage = db.readItem(
				MessageBaseRunner.getTableName(to),
				"extstring='" + escapeSql(strActionId) + "' and userid='"+escapeSql(strOwnerId)+"'", new MessageCreator(to,
						2));
		if (oldMessage != null && oldMessage.getExtObj() != null ) {
			GroupHttpInfo info = (GroupHttpInfo) oldMessage.getExtObj();
			if (info.getGroup_id().equals(strActionId) && info.getStatus().equals(actionStatus) && oldMessage.getUserId().equals(strOwnerId)) {
				return oldMessage;
			}
		}

		return null;
	}	

	/*获取群组中某用户的旧消息-不判断状态*/
	public static XMessage getOldUserXMessageWithoutStatus(String to, String strActionId,String strOwnerId) {
		// Same as getOldUserXMessage without the status comparison.
		XDB db = XDB.getInstance();
		XMessage oldMessage = db.readItem(
				MessageBaseRunner.getTableName(to),
				"extstring='" + escapeSql(strActionId) + "' and userid='"+escapeSql(strOwnerId)+"'", new MessageCreator(to,
						2));
		if (oldMessage != null && oldMessage.getExtObj() != null ) {
			GroupHttpInfo info = (GroupHttpInfo) oldMessage.getExtObj();
			if (info.getGroup_id().equals(strActionId) && oldMessage.getUserId().equals(strOwnerId)) {
				return oldMessage;
			}
		}

		return null;
	}		
	
	/**
	 * Keeps input order and duplicates.
	 */
	public static List<String> getUserIdList(List<IDAndAvatarThumb> userList)
	{
		List<String> idList = new ArrayList<String>();
		for (IDAndAvatarThumb i : userList)
		{
			idList.add(i.id);
		}
		return idList;
	}
	
	public static List<String> getUserIdListByUser(List<User> list) {
		List<String> idList = new ArrayList<String>();
		for (User i : list) {
			idList.add(i.getId());
		}
		return idList;
	}
	
	/**
	 * 从users中移除id在list中的用户
	 */
	public static List<User> getFilteredUsers(List<User> users,List<String> list)
	{
		// Matches are collected first and removed after both loops, because removing from users
		// while iterating it would throw ConcurrentModificationException. The list passed in is
		// changed and returned.
		List<User> delList = new ArrayList<User>();
		for (User user : users) {
			for (String str : list) {
				if (user.getId().equals(str)) {
					delList.add(user);
				}
			}
		}
		users.removeAll(delList);
		return users;
	}
	
	/**
	 * Linear scan that stops at the first id equal to the user's id.
	 */
	public static boolean checkUserIsInList(ArrayList<String> list,User user)
	{
		boolean result = false;
		for (String str : list)
		{
			if (str.equals(user.getId()))
			{
				result = true;
				break;
			}					
		}
		return result;
	}
	
	/**
	 * The same listener receives clicks from both buttons. With strNo null, no negative button is
	 * set.
	 */
	public static Dialog createYesNoDialog(Context context,String strYes,String strNo,String text,android.content.DialogInterface.OnClickListener listener){
		TXDialog dialog = new TXDialog(context);
		
		dialog.setMessage(text).setPositiveButton(strYes, listener);
		if ( strNo != null)
			dialog.setNegativeButton(strNo,listener);
		return dialog;
	}
	
	/**
	 * Builds group share content: a resource title, the group name as body, and the group's avatar
	 * thumbnail as image, or the default avatar drawable when the group has no avatar.
	 */
	public static ShareInfo createShareInfo(Activity act , Group group){
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(act.getString(R.string.share_text_group));
		shareInfo.setContent(group.getName());
		shareInfo.setContentSina(XApplication.getApplication().getString(R.string.share_text_group));
		if(group.getAvatar() != null){		
			shareInfo.setUmImage(new UMImage(act, group.getAvatar().getThumb()));		
		}else{
			shareInfo.setUmImage(new UMImage(act, R.drawable.avatar_user));
		}
		shareInfo.setJumpUrl("http://app.example/");
		return shareInfo;
	}
	
	/**
	 * Appends text to log.txt in the app's external cache directory, creating the directories
	 * first. No newline is added, so callers supply their own separators. Errors are printed and
	 * not rethrown.
	 */
	public static void log(String text){
		File f = new File(SystemUtils.getExternalCachePath(XApplication.getApplication()) + File.separator + "log.txt");
		f.getParentFile().mkdirs();
		
		FileOutputStream outputStream = null;   
		BufferedWriter writer = null;   
		try {
			outputStream = new FileOutputStream(f,true);   
		    writer = new BufferedWriter(new OutputStreamWriter(outputStream));   
		    writer.write(text);   
		} catch (FileNotFoundException e) {
		    e.printStackTrace(); 
		} catch (IOException e) {
		    e.printStackTrace();   
		} finally {
		    try {  
		        if (writer != null)
		            writer.close();
		        if (outputStream != null)
		            outputStream.close();
		    } catch (IOException e) {
		        e.printStackTrace();   
		    }   
		} 
	}
	
	public static String[] getNameSensitiveWords() {
		return SensitiveWordsManager.getInstance().getNameSensitiveWords();
	}
	
	public static String buildNoResultByTitle(TextView textview){
		return XApplication.getApplication().getString(R.string.no_result_prefix) + textview.getText();
	}
	
	/**
	 * True when time falls on the same day as the moment one day before now, as DateUtils compares
	 * them.
	 */
	public static boolean isYesterday(long time) {
		return DateUtils.isDateDayEqual(time, DateUtils.getTimePrevDay(System.currentTimeMillis()));
	}
	
	/**
	 * Any failure, including a null argument, gives 0: "abc" becomes 0.0 and "3.5" becomes 3.5.
	 */
	public static float safeParseFloat(String num){
		float f;
		try{
			f = Float.parseFloat(num);
		}catch (Exception e) {
			e.printStackTrace();
			f = 0.0f;
		}
		return f;
	}
	
	/**
	 * Gives null for a missing key; getString turns non-string values into text, so the number 5
	 * becomes "5".
	 */
	public static String safeGetString(JSONObject json,String strName){
		String strResult = null;
		try{
			strResult =  json.getString(strName);
		}
		catch(Exception e){
		}
		return strResult;
	}
	
	/**
	 * Null or unparsable input yields an empty object, so callers can read fields without a null
	 * check.
	 */
	public static JSONObject safeToJsonObject(String str){
		JSONObject json;
		try{
			json = new JSONObject(str);
		}catch(Exception e){
			json = new JSONObject();
		}
		return json;
	}
	
	/**
	 * Only the strings "1" and "true" count as true, and a JSON true also reads as "true". A
	 * missing or null key, or any other value, gives false.
	 */
	public static boolean safeGetBoolean(JSONObject json,String strName){
		boolean bResult = false;
		try{
			if(!json.isNull(strName)){
				String strBoolean = json.getString(strName);
				if("1".equals(strBoolean) || "true".equals(strBoolean)){
					bResult = true;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return bResult;
	}
	
	/**
	 * Turns milliseconds into mm:ss, zero-padding each part below 10: 125000 ms is 125 s, so 2
	 * minutes and 5 seconds give "02:05". Minutes are not folded into hours, so 3723000 ms gives
	 * "62:03".
	 */
	public static String formatDurationToHm(long duration){
		long seconds = duration / 1000;
		long minutes = seconds / 60;
		seconds = seconds % 60;		
		StringBuffer buffer = new StringBuffer();
		if(minutes <= 9){
			buffer.append("0");
		}
		buffer.append(minutes).append(":");
		if(seconds <= 9){
			buffer.append("0");
		}
		buffer.append(seconds);		
		return buffer.toString();
	}
	
	/**
	 * The sex icon goes to the right of the name; for a sex other than MALE or FEMALE the compound
	 * drawables are left untouched.
	 */
	public static void setNameAndSex(TextView tv,User u){
		tv.setText(u.getName());
		if(u.getSex().equals(Sex.MALE))
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
		else if(u.getSex().equals(Sex.FEMALE))
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_female, 0);
	}
	
	/**
	 * Puts the icon to the right of the title button's text and adds 7 dp of padding between them,
	 * except for nav_arrow_right.
	 */
	public static View addTextButtonWithImageInTitleRight(BaseActivity activity,int textResid ,int iconResid){
		TextView tv = (TextView) activity.addTextButtonInTitleRight(textResid);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResid, 0);
		if(iconResid != R.drawable.nav_arrow_right){
			tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(activity, 7));
		}
		return tv;
	}
	
	/**
	 * Skips values equal to the string "null"; an exception from put ends the loop silently and
	 * keeps the entries already written.
	 */
	public static void safePutMapToJsonObject(JSONObject json,HashMap<String,String> mapValue){
		try{
			for(Map.Entry<String, String> entry : mapValue.entrySet()){
				String strValue = entry.getValue();
				if(!"null".equals(strValue)){
					json.put(entry.getKey(), strValue);
				}				
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * null and false both map to "0", and true maps to "1".
	 */
	public static String booleanToHttpValue(Boolean b){		
		return b == null ? "0" : (b ? "1" : "0");
	}	
	
	public static String getThumbPic(Avatar avatar){
		return avatar == null ? null : avatar.getThumb();
	}
	
	/**
	 * Whole minutes from a seconds string, with anything under a minute shown as 1: "45" gives "1"
	 * and "150" gives "2". The input must parse as a long.
	 */
	public static String getMunitesFromSeconds(String time) {
		long minutes = Long.valueOf(time) / 60;
		if (minutes == 0) {
			minutes = 1;
		}
		return String.valueOf(minutes);
	}
}
