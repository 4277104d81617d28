/*
 * Implements WebRtcInterface with no effect: setters do nothing, flags return false, the duration
 * is 0, and user id, extra info and call state are null.
 */
package com.garbenor.extention.webrtc;

import com.garbenor.rtcclient.XBRTCClient;

public class EmptyWebRtcInterface implements WebRtcInterface{

	@Override
	public void setLoudSpeakerEnabled(boolean bEnable) {
	}

	@Override
	public boolean isAudioMute() {
		return false;
	}

	@Override
	public boolean isLoudSpeakerEnabled() {
		return false;
	}

	@Override
	public long getCurrentSpeakDuration() {
		return 0;
	}

	@Override
	public void setAudioMute(boolean bMute) {
	}

	@Override
	public boolean isRandomCall() {
		return false;
	}

	/**
	 * A null id makes CallStateActivityPlugin close the screen for incoming calls, since
	 * TextUtils.isEmpty treats null as empty.
	 */
	@Override
	public String getCallUserId() {
		return null;
	}

	@Override
	public String getCallExtInfo() {
		return null;
	}

	@Override
	public void connectRandomCall() {
	}

	@Override
	public boolean isRandomCallConnected() {
		return false;
	}

	@Override
	public boolean isInitiativeCall() {
		return false;
	}

	@Override
	public XBRTCClient.CallState getCallState() {
		return null;
	}

}
