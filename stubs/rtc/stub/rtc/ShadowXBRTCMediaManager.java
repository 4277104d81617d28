package stub.rtc;

import com.garbenor.rtcclient.XBRTCMediaManager;
import com.garbenor.rtcclient.XBRTCMediaManager.AudioCodecPreset;
import com.garbenor.rtcclient.XBRTCMediaManager.MediaRole;
import com.garbenor.rtcclient.XBRTCMediaManager.VideoCapturePreset;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the media manager of the native call engine (librtc_client_so, not available here): a Robolectric
 * shadow supplying XBRTCMediaManager's native methods in Java. It keeps the device, presets and mute states it is
 * given; there is no audio or video.
 */
@Implements(XBRTCMediaManager.class)
public class ShadowXBRTCMediaManager {

	private String mDevice = "default";
	private AudioCodecPreset mAudioCodecPreset = AudioCodecPreset.AUDIO_CODEC_PRESET_HIGH;
	private VideoCapturePreset mVideoCapturePreset = VideoCapturePreset.CAPTURE_PRESET_DEFAULT;
	private final boolean[] mAudioMute = new boolean[MediaRole.values().length];
	private final boolean[] mVideoMute = new boolean[MediaRole.values().length];

	@Implementation
	protected synchronized String getCurrentDevice() {
		return mDevice;
	}

	@Implementation
	protected synchronized String getDefaultDevice() {
		return mDevice;
	}

	@Implementation
	protected synchronized void setDefaultDevice(String device) {
		mDevice = device;
	}

	@Implementation
	protected synchronized AudioCodecPreset getAudioCodecPreset() {
		return mAudioCodecPreset;
	}

	@Implementation
	protected synchronized void setAudioCodecPreset(AudioCodecPreset preset) {
		mAudioCodecPreset = preset;
	}

	@Implementation
	protected synchronized VideoCapturePreset getVideoCapturePreset() {
		return mVideoCapturePreset;
	}

	@Implementation
	protected synchronized boolean setVideoCapturePreset(VideoCapturePreset preset) {
		mVideoCapturePreset = preset;
		return true;
	}

	@Implementation
	protected synchronized boolean getVideoMute(MediaRole role) {
		return mVideoMute[role.ordinal()];
	}

	@Implementation
	protected synchronized boolean setVideoMute(boolean mute, MediaRole role) {
		mVideoMute[role.ordinal()] = mute;
		return true;
	}

	@Implementation
	protected synchronized boolean getAudioMute(MediaRole role) {
		return mAudioMute[role.ordinal()];
	}

	@Implementation
	protected synchronized boolean setAudioMute(boolean mute, MediaRole role) {
		mAudioMute[role.ordinal()] = mute;
		return true;
	}

	@Implementation
	protected void setOutputVolume(double gain) {
	}
}
