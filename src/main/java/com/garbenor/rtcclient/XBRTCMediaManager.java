/*
 * Holds the native media manager handle obtained by XBRTCClient and exposes native getters and
 * setters for devices, codec and capture presets, mute state and output volume. Two methods are
 * plain Java instead, reading and switching the speakerphone through Android's AudioManager from a
 * caller-supplied Context.
 */
package com.garbenor.rtcclient;

import android.content.Context;
import android.media.AudioManager;

public class XBRTCMediaManager {
	static {
		System.loadLibrary("rtc_client_so");
	}
	
	public enum MediaRole {
		MEDIA_ROLE_LOCAL,
		MEDIA_ROLE_REMOTE,
	}
	
	public enum AudioCodecPreset {
		AUDIO_CODEC_PRESET_HIGH,
		AUDIO_CODEC_PRESET_MEDIUM,
		AUDIO_CODEC_PRESET_LOW,
	}
	
	public enum VideoCapturePreset {
		CAPTURE_PRESET_DEFAULT,
		CAPTURE_PRESET_1280x720,
		CAPTURE_PRESET_640x480,
		CAPTURE_PRESET_480x360,
		CAPTURE_PRESET_320x240,
	}
	
	/**
	 * Package-private, so instances are created only within this package, as XBRTCClient does with
	 * a handle it has checked is nonzero.
	 */
	XBRTCMediaManager(long nativeMediaManager) {
		this.nativeMediaManager = nativeMediaManager;
	}
	
	@SuppressWarnings("deprecation")
	public void setLoudSpeakerEnabled(boolean bLoudSpeaker, Context androidContext) {

		// A null context or missing audio service makes this a silent no-op.
		if (androidContext == null) {
			return;
		}
		
		AudioManager audioManager = ((AudioManager)androidContext.getSystemService(Context.AUDIO_SERVICE));
		
		if (audioManager == null) {
			return;
		}
		
		try {
			// Speakerphone is switched only when its state differs, but the communication mode
			// below is set on every successful call.
			if (audioManager.isSpeakerphoneOn() != bLoudSpeaker) {
				audioManager.setSpeakerphoneOn(bLoudSpeaker);
			}
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean getLoudSpeakerEnabled(Context androidContext) {
		if (androidContext == null) {
			return false;
		}
		
		AudioManager audioManager = ((AudioManager)androidContext.getSystemService(Context.AUDIO_SERVICE));
		
		if (audioManager == null) {
			return false;
		}
		
		try {
			return audioManager.isSpeakerphoneOn();
		} catch (Exception e) {
			e.printStackTrace();
		}                                      
		
		return false;
	}
		
	// These methods are the API of the media manager.	
	public native String getCurrentDevice();
	
	public native String getDefaultDevice();
	
	public native void setDefaultDevice(String device);
		
	public native AudioCodecPreset getAudioCodecPreset();
	
	public native void setAudioCodecPreset(AudioCodecPreset preset);
	
	public native VideoCapturePreset getVideoCapturePreset();
	
	public native boolean setVideoCapturePreset(VideoCapturePreset preset);
	
	/**
	 * MediaRole selects whether the local or the remote stream's mute state is read or changed.
	 */
	public native boolean getVideoMute(MediaRole role);
	
	public native boolean setVideoMute(boolean mute, MediaRole role);
	
	public native boolean getAudioMute(MediaRole role);
	
	public native boolean setAudioMute(boolean mute, MediaRole role);
	
	public native void setOutputVolume(double gain);
	
	private final long nativeMediaManager;
}
