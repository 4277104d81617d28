/*
 * Plays short sound resources through MediaPlayer. A static notification sound id can be set and
 * played with playSound(); each static call plays once on a new SoundPlayer, while a kept
 * SoundPlayer can loop a sound and stop it with release().
 */
package com.garbenor.common;

import android.media.MediaPlayer;

import com.garbenor.core.XApplication;

public class SoundPlayManager {
	
	private static int sSoundResId;
	
	/** 新消息的提示音 */
	public static void setSoundResId(int rawResId){
		sSoundResId = rawResId;
	}
	
	public static void playSound(){
		// 0 means no sound was set, so nothing plays.
		if(sSoundResId != 0){
			playSound(sSoundResId);
		}
	}
	
	public static void playSound(int rawResId){
		new SoundPlayer().playSound(rawResId, null);
	}
	
	public static class LoopPlayType{
	}

	public static class SoundPlayer{
		
		private MediaPlayer mMediaPlayer;
		
		// plays once, or until release() with a LoopPlayType
		public void playSound(int rawResId,LoopPlayType type){
			// Any earlier player of this instance is released first, so it plays one sound at a
			// time.
			release();
			mMediaPlayer = MediaPlayer.create(XApplication.getApplication(), rawResId);
			// MediaPlayer.create returns null when the resource cannot be prepared; then nothing
			// plays.
			if(mMediaPlayer != null){
				mMediaPlayer.setLooping(type != null);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.start();
			}
		}
		
		public void release(){
			if(mMediaPlayer != null){
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
}
