package stub.rtc;

import com.garbenor.rtcclient.XBRTCMediaManager;
import com.garbenor.rtcclient.XBRTCMediaManager.AudioCodecPreset;
import com.garbenor.rtcclient.XBRTCMediaManager.MediaRole;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the media manager of the native call engine (librtc_client_so, not available here): a Robolectric
 * shadow supplying in Java the native methods of XBRTCMediaManager that the app calls. It keeps the mute states it is
 * given; there is no audio or video, so the codec preset is taken and dropped.
 */
@Implements(XBRTCMediaManager.class)
public class ShadowXBRTCMediaManager {

	private final boolean[] mAudioMute = new boolean[MediaRole.values().length];

	@Implementation
	protected void setAudioCodecPreset(AudioCodecPreset preset) {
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
}
