/*
 * Declares the call controls and queries of the webrtc extension: speaker and mute, peer user id
 * and extra info, random-call connection, call direction, current XBRTCClient call state and
 * speaking duration.
 */
package com.garbenor.extention.webrtc;

import com.garbenor.rtcclient.XBRTCClient;

public interface WebRtcInterface{
	public void setLoudSpeakerEnabled(boolean bEnable);
	public void setAudioMute(boolean bMute);
	
	public boolean isRandomCall();
	public String getCallUserId();
	public String getCallExtInfo();
	public void connectRandomCall();
	public boolean isRandomCallConnected();
	public boolean isInitiativeCall();
	public XBRTCClient.CallState getCallState();
	public boolean isAudioMute();
	public boolean isLoudSpeakerEnabled();
	public long getCurrentSpeakDuration();
}
