package com.garbenor.common;

import android.media.MediaPlayer;

import com.garbenor.core.XApplication;

public class SoundPlayManager {
	
	// nothing plays it: new-message notices use the system's default sound
	public static void setSoundResId(int rawResId){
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
			release();
			mMediaPlayer = MediaPlayer.create(XApplication.getApplication(), rawResId);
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
