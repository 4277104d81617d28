/*
 * Wraps a native real-time calling client loaded from the rtc_client_so library. The constructor
 * registers the application's Observer with native code, builds the native client on that observer
 * handle, then wraps the native media manager; a zero handle at any step throws. Each public call
 * method forwards its arguments unchanged to a private native counterpart. Native code reports
 * session state, errors, call progress, render needs and statistics back through Observer. dispose
 * frees the client first and then its observer.
 */
package com.garbenor.rtcclient;

public class XBRTCClient {
	static {
		System.loadLibrary("rtc_client_so");
	}
	
	public enum XmppState {
		STATE_NONE,
		STATE_START,
		STATE_OPENING,
		STATE_OPEN,
		STATE_CLOSED,
	}
	
	public enum XmppError {
		ERROR_NONE,
		ERROR_XML,
		ERROR_STREAM,
		ERROR_VERSION,
		ERROR_UNAUTHORIZED,
		ERROR_TLS,
		ERROR_AUTH,
		ERROR_BIND,
		ERROR_CONNECTION_CLOSED,
		ERROR_DOCUMENT_CLOSED,
		ERROR_SOCKET,
		ERROR_NETWORK_TIMEOUT,
		ERROR_MISSING_USERNAME,
	}
	
	public enum CallEvent {
		CALL_EVENT_NONE,
		CALL_EVENT_CALLED,
		CALL_EVENT_REJECTED,
		CALL_EVENT_OCCUPIED,
		CALL_EVENT_TERMINATED,
		CALL_EVENT_CALL_TIMEOUT,
		CALL_EVENT_ACCEPT_TIMEOUT,
	}
	
	public enum CallState {
		CALL_UNAVAILABLE,
		CALL_IDLE,
		CALL_SIGNALING,
		CALL_CONNECTING,
		CALL_IN_CALLING,
		CALL_CLOSED,
	}
	
	/**
	 * The application implements this; the constructor hands the instance to native code, which
	 * calls these methods to report XMPP and call changes.
	 */
	public static interface Observer 
	{
		public void onCallStateChange(String remoteJID, CallState state);
		public void onCallEvent(String remoteJID, CallEvent event, String reason);
		public void onXmppState(XmppState state);
		public void onXmppError(XmppError error);
		public void onDeviceManagerReady(boolean isReady);
		public void onTrackNeedsRenderView(long nativeTrack, XBRTCMediaManager.MediaRole role);
		public void onStatsUpdated(String remoteJID, StatsValue[] stats);
	}

	public interface SocketModule {
		public void writeOutput(String data, long length);
		public void startTls(String localJID);
		public void closeConnection();
	}
	
	/**
	 * An immutable name and value pair delivered in onStatsUpdated arrays; for example name "rtt"
	 * and value "40" print as "[rtt: 40]".
	 */
	public static class StatsValue {

		/**
		 * Creates a new stats value.
		 */
		public StatsValue(String name, final String value) {
			this.name = name;
			this.value = value;
		}

		public final String name;
		public final String value;

		@Override
		public String toString() {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("[");
			stringBuilder.append(name);
			stringBuilder.append(": ");
			stringBuilder.append(value);
			stringBuilder.append("]");
			return stringBuilder.toString();
		}
	}
	
	public XBRTCClient(Observer observer) {
		this.observer = observer;
		// The observer handle must exist first because nativeCreateClient takes it as its
		// argument.
		this.nativeObserver = nativeCreateObserver(this.observer);
		this.nativeRTCClient = nativeCreateClient(nativeObserver);
		// Both handles are checked only after both creation calls, so the client is created even
		// when the observer handle came back 0.
		if ((this.nativeRTCClient == 0)
				|| (this.nativeObserver == 0)) {
			throw new RuntimeException("Failed to initialize XBRTCClient");
		}
		// Fetched only after the client check passed; the wrapper stores this handle for its
		// native methods.
		long nativeMediaManager = nativeGetMediaManager();
		if(nativeMediaManager == 0){
			throw new RuntimeException("Failed to get nativeMediaManager");
		}
		mediaManager = new XBRTCMediaManager(nativeMediaManager);
	}
	
	/**
	 * Static, so it can be called before any client is constructed.
	 */
	public static native void initializeAndroidGlobals(Object context);
	
	// Fetches the native media manager instance.
	private native long nativeGetMediaManager();
	
	public XBRTCMediaManager getMediaManager() {
		return mediaManager;
	}
	
	// These methods are the api of the RTCClient.
	public void login(String username, String password, String host, int port, boolean useSSL, final Object socket) {
		nativeLogin(username, password, host, port, useSSL, socket);
	}
	
	private native void nativeLogin(String username, String password, String host, int port, boolean useSSL, final Object socket);
	
	public void call(String username, int callTimeout, boolean doRTP, String ext) {
		nativeCall(username, callTimeout, doRTP, ext);
	}
	
	private native void nativeCall(String username, int callTimeout, boolean doRTP, String ext);
	
	/**
	 * The length is passed separately from the string and is not checked against it here.
	 */
	public void handleInput(String data, int length) {
		nativeHandleInput(data, length);
	}
	
	private native void nativeHandleInput(String data, int length);
	
	public void externallyConnected(String fullJID) {
		nativeConnected(fullJID);
	}
	
	private native void nativeConnected(String fullJID);
	
	public void acceptCall(int acceptTimeout) {
		nativeAcceptCall(acceptTimeout);
	}
	
	private native void nativeAcceptCall(int acceptTimeout);
		
	public void rejectCall() {
		nativeRejectCall();
	}
	
	private native void nativeRejectCall();
	
	public void terminateCall() {
		nativeTerminateCall();
	}
	
	private native void nativeTerminateCall();
	
	public void muteCall() {
		nativeMuteCall();
	}
	
	private native void nativeMuteCall();
	
	public void logout() {
		nativeLogout();
	}
	
	private native void nativeLogout();
	
	public void dispose() {
		// The client is freed before the observer it was created with.
		freeRTCClient(nativeRTCClient);		
		freeObserver(nativeObserver);		
	}
	
	private static native void freeRTCClient(long p);
	
	private static native void freeObserver(long p);
	
	/**
	 * Static, so these settings are not tied to any one client instance.
	 */
	public static native void setStunServer(String host, int port);
	
	public static native void setTurnServer(String host, int port, String username, String password);

	private static native long nativeCreateClient(long observer);

	private static native long nativeCreateObserver(final Observer observer);
	
	public native String getLocalName();
	
	public native String getRemoteName();
	
	public native CallState getCallState();
	
	private final XBRTCMediaManager mediaManager;
	/**
	 * Holding the observer here keeps the Java object reachable for as long as this client is.
	 */
	private final Observer observer;
	private final long nativeRTCClient;
	private final long nativeObserver;
}
