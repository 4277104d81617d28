/*
 * Switches the phone between loudspeaker output in normal mode and earpiece output in in-call mode
 * through the system AudioManager, recording the last requested state in a static flag that
 * isSpeakerEnable reports.
 */
package com.garbenor.tongxiang;

import android.content.Context;
import android.media.AudioManager;

import com.garbenor.core.XApplication;

/**
 * 扬声器管理
 * 
 *
 */
public class SpeakerManager {
	
	/**
	 * Starts false and changes only through setSpeakerEnable; it is never read back from the
	 * AudioManager.
	 */
	private static boolean isSpeakerOn;
	
	public static void setSpeakerEnable(boolean bEnable){
		AudioManager am = (AudioManager) XApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
		if(bEnable){
			isSpeakerOn = true;
			am.setSpeakerphoneOn(true);
			am.setMode(AudioManager.MODE_NORMAL);
			
		}else{
			isSpeakerOn = false;
			am.setSpeakerphoneOn(false);
			am.setMode(AudioManager.MODE_IN_CALL);
		}
	}
	
	/**
	 * 是否处于扬声器状态
	 */
	public static boolean isSpeakerEnable(){
		return isSpeakerOn;
	}
}
