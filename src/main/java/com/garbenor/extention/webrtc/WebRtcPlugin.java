/*
 * Connects an RTC voice-call client to the IM system's XMPP connection, so call signalling travels
 * as Jingle IQs over the existing IM stream. Incoming Jingle IQs are rebuilt as raw XML by parseIQ
 * and passed to the client through a packet listener. Outgoing signalling leaves through
 * writeOutput as raw packets on the same connection. Commands arrive as RTC_Call, RTC_Accept and
 * RTC_Terminate events, which run only while the client's XMPP state is open. Client callbacks
 * update a per-user CallInfo map (guarded by this object's monitor) keyed by the current
 * mCallUserId, drive the foreground notification and random-call timeout, and republish changes as
 * observer events. onAttachService must run before onPreLogin and the callbacks, because they all
 * use mIMService.
 */
package com.garbenor.extention.webrtc;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenravio.cichu.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager.OnEventRunner;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem.OnMessageEventPlugin;
import com.garbenor.im.IMSystem.OnPreLoginPlugin;
import com.garbenor.im.ServicePlugin;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XIMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.rtcclient.XBRTCClient;
import com.garbenor.rtcclient.XBRTCClient.CallEvent;
import com.garbenor.rtcclient.XBRTCClient.CallState;
import com.garbenor.rtcclient.XBRTCClient.Observer;
import com.garbenor.rtcclient.XBRTCClient.SocketModule;
import com.garbenor.rtcclient.XBRTCClient.StatsValue;
import com.garbenor.rtcclient.XBRTCClient.XmppError;
import com.garbenor.rtcclient.XBRTCClient.XmppState;
import com.garbenor.rtcclient.XBRTCMediaManager;
import com.garbenor.rtcclient.XBRTCMediaManager.MediaRole;
import com.garbenor.tongxiang.SpeakerManager;
import com.garbenor.utils.SystemUtils;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;

public class WebRtcPlugin implements ServicePlugin<XIMSystem>,WebRtcInterface,
						Observer,OnPreLoginPlugin,OnMessageEventPlugin,SocketModule,IQProvider{

	static{
		// Runs once when the class loads, before the instance field below constructs its
		// XBRTCClient.
		XBRTCClient.initializeAndroidGlobals(XApplication.getApplication());
	}
	
	/**
	 * Supplies the ext info for an outgoing call; RTCCallRunner URL-encodes the result, and
	 * writeOutput adds it to the session-initiate element as an ext attribute.
	 */
	public static interface CallExtInfoProvider{
		public String buildCallExtInfo(String userId,boolean bRandomCall);
	}
	
	/**
	 * Decides on an incoming random call: returning true pushes RTC_Accept, while false (or no
	 * handler set) makes onCallEvent terminate the call.
	 */
	public static interface RandomCalledHandler{
		public boolean onHandleRandomCalled(String userId,String calledExtInfo);
	}
	
	/**
	 * IQ whose child XML is the jingle element text rebuilt by parseIQ, returned verbatim so the
	 * packet listener can hand it to the RTC client.
	 */
	private static class Jingle extends IQ{
		
		StringBuffer sb = new StringBuffer();
		@Override
		public String getChildElementXML() {
			return sb.toString();
		}
	}
	
	/**
	 * Per-remote-user call state, created lazily by getCallInfo and removed when the call closes.
	 * A start time of 0 means talking has not begun; times come from
	 * XApplication.getFixSystemTime.
	 */
	public static class CallInfo{
		
		public String mCallUserId;
		public String mCallExtInfo;
		public boolean mIsInitiativeCall;
		public boolean mIsRandomCall;
		public boolean mIsRandomCallConnected;
		public long mCallingStartTime;
		public long mCallingEndTime;
		public XBRTCClient.CallState mCallState;
		
	}
	
	/**
	 * Set in onAttachService and cleared in onServiceDestory; while null, getInterface substitutes
	 * an EmptyWebRtcInterface and the static toggles do nothing.
	 */
	private static WebRtcInterface instance;
	
	/**
	 * The first three codes are commands handled by the runners registered in onAttachService; the
	 * next three are notifications published to observers.
	 */
	public static final int RTC_Call = EventCode.generateEventCode();
	public static final int RTC_Accept = EventCode.generateEventCode();
	public static final int RTC_Terminate = EventCode.generateEventCode();
	
	public static final int RTC_CallEventObserver = EventCode.generateEventCode();
	public static final int RTC_CallStateObserver = EventCode.generateEventCode();
	public static final int RTC_RandomCallReadyed = EventCode.generateEventCode();
	
	public static String Extra_IsCalled = "is_called";
	public static String Extra_CallExtInfo = "ext_info";
	
	private static Class<?> calledActivity;
	private static Class<?> clickStatusBarJumpActivity;
	private static RandomCalledHandler randomCalledHandler;
	private static CallExtInfoProvider callExtInfoProvider;
	/**
	 * Milliseconds a random call may sit in CALL_IN_CALLING without onRandomConnected before
	 * RTC_Terminate is pushed; 6 * 1000 gives 6000.
	 */
	private static long randomCallConnectTimeOut = 6 * 1000l;
	
	private XBRTCClient mRtcClient = new XBRTCClient(this);
	/**
	 * Keeps onPreLogin from logging the RTC client in more than once.
	 */
	private boolean mRtcLogined;
	/**
	 * Last state reported by onXmppState; checkRtcState compares it with STATE_OPEN to gate input
	 * and commands.
	 */
	private XmppState mXmppState;
	/**
	 * Last event reported by onCallEvent, read when an outgoing call closes to choose the
	 * call-record status.
	 */
	private CallEvent mCallEvent;
	private XIMSystem mIMService;
	private HashMap<String, CallInfo> mMapUserIdToCallInfo = new HashMap<String, CallInfo>();
	
	private static AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	/**
	 * User of the call in progress, set by RTCCallRunner or an incoming CALL_EVENT_CALLED and
	 * cleared on CALL_CLOSED; the getters look up CallInfo by it.
	 */
	private String mCallUserId;
	
	/**
	 * Once attached, the plugin replaces any empty fallback, so callers should fetch the interface
	 * again rather than keep the returned object.
	 */
	public static WebRtcInterface getInterface(){
		if(instance == null){
			instance = new EmptyWebRtcInterface(); 
		}
		return instance;
	}
	
	@Override
	public void onAttachService(XIMSystem service) {
		// Publishing the instance first lets the static helpers reach this plugin as soon as the
		// runners can fire.
		instance = this;
		mIMService = service;
		service.managerRegisterRunner(RTC_Call, new RTCCallRunner());
		service.managerRegisterRunner(RTC_Accept, new RTCAcceptRunner());
		service.managerRegisterRunner(RTC_Terminate, new RTCTerminateRunner());
		
		mRtcClient.getMediaManager().setAudioCodecPreset(XBRTCMediaManager.AudioCodecPreset.AUDIO_CODEC_PRESET_MEDIUM);
		
		// Makes Smack parse each jingle IQ of this namespace through parseIQ, which yields the
		// Jingle type the packet listener filters on.
		ProviderManager.getInstance().addIQProvider("jingle", "urn:xmpp:jingle:1", this);
	}

	@Override
	public void onServiceDestory() {
		// After this the static toggles find no instance and return false.
		mRtcClient.logout();
		instance = null;
	}

	public static void setCalledActivity(Class<?> pCalledActivity){
		calledActivity = pCalledActivity;
	}
	
	public static void setClickStatusBarJumpActivity(Class<?> clazz){
		clickStatusBarJumpActivity = clazz;
	}
	
	public static void setRandomCalledHandler(RandomCalledHandler r){
		randomCalledHandler = r;
	}
	
	public static void setCallExtInfoProvider(CallExtInfoProvider pCallExtInfoProvider){
		callExtInfoProvider = pCallExtInfoProvider;
	}
	
	public static void setRandomCallConnectTimeout(long timeOut){
		randomCallConnectTimeOut = timeOut;
	}
	
	/**
	 * True only once a start time is set; getCurrentSpeakDuration returns -1 otherwise, including
	 * for a random call not yet connected.
	 */
	public static boolean isCalling(){
		return getInterface().getCurrentSpeakDuration() > 0;
	}
	
	/**
	 * Returns the new mute state, or false when no instance is attached.
	 */
	public static boolean toggleAudioMute(){
		boolean bIsMute = false;
		if(instance != null){
			bIsMute = !instance.isAudioMute();
			instance.setAudioMute(bIsMute);
		}
		return bIsMute;
	}
	
	/**
	 * Returns the new speaker state, or false when no instance is attached.
	 */
	public static boolean toggleLoudSpeakerEnabled(){
		boolean bEnabled = false;
		if(instance != null){
			bEnabled = !instance.isLoudSpeakerEnabled();
			instance.setLoudSpeakerEnabled(bEnabled);
		}
		return bEnabled;
	}
	
	@Override
	public boolean isAudioMute() {
		return mRtcClient.getMediaManager().getAudioMute(XBRTCMediaManager.MediaRole.MEDIA_ROLE_LOCAL);
	}

	@Override
	public void setAudioMute(boolean bMute) {
		mRtcClient.getMediaManager().setAudioMute(bMute, XBRTCMediaManager.MediaRole.MEDIA_ROLE_LOCAL);
	}

	@Override
	public boolean isLoudSpeakerEnabled() {
		return SpeakerManager.isSpeakerEnable();
	}

	/**
	 * Milliseconds since talking began for the current call, for example start 10000 and now 25000
	 * gives 15000; -1 when there is no current call or it has not started.
	 */
	@Override
	public long getCurrentSpeakDuration() {
		long duration = -1;
		if(!TextUtils.isEmpty(mCallUserId)){
			synchronized (this) {
				CallInfo ci = mMapUserIdToCallInfo.get(mCallUserId);
				if(ci != null && ci.mCallingStartTime != 0){
					duration = XApplication.getFixSystemTime() - ci.mCallingStartTime;
				}
			}
		}
		return duration;
	}

	@Override
	public void setLoudSpeakerEnabled(boolean bEnable) {
		SpeakerManager.setSpeakerEnable(bEnable);
	}

	@Override
	public boolean isRandomCall() {
		boolean r = false;
		if(!TextUtils.isEmpty(mCallUserId)){
			synchronized (this) {
				CallInfo ci = mMapUserIdToCallInfo.get(mCallUserId);
				if(ci != null){
					r = ci.mIsRandomCall;
				}
			}
		}
		return r;
	}

	@Override
	public boolean isInitiativeCall() {
		boolean r = false;
		if(!TextUtils.isEmpty(mCallUserId)){
			synchronized (this) {
				CallInfo ci = mMapUserIdToCallInfo.get(mCallUserId);
				if(ci != null){
					r = ci.mIsInitiativeCall;
				}
			}
		}
		return r;
	}

	@Override
	public CallState getCallState() {
		CallState state = null;
		if(!TextUtils.isEmpty(mCallUserId)){
			synchronized (this) {
				CallInfo ci = mMapUserIdToCallInfo.get(mCallUserId);
				if(ci != null){
					state = ci.mCallState;
				}
			}
		}
		return state;
	}

	@Override
	public String getCallUserId() {
		return IMKernel.removeSuffix(mCallUserId);
	}
	
	/**
	 * Returns ext info only for incoming calls; for outgoing calls the stored value is the
	 * caller's own URL-encoded info.
	 */
	@Override
	public String getCallExtInfo() {
		String extInfo = null;
		if(!TextUtils.isEmpty(mCallUserId)){
			synchronized (this) {
				CallInfo ci = mMapUserIdToCallInfo.get(mCallUserId);
				if(ci != null){
					if(!ci.mIsInitiativeCall){
						extInfo = ci.mCallExtInfo;
					}
				}
			}
		}
		return extInfo;
	}
	
	/**
	 * Marks the random call connected locally, then sends the peer a notice message of type 100 so
	 * that its onHandleMessageEvent marks the call connected too. Send failures are only printed.
	 */
	@Override
	public void connectRandomCall() {
		if(!TextUtils.isEmpty(mCallUserId)){
			onRandomConnected(mCallUserId);
			try {
				String to = getCallUserId();
				Chat c = mIMService.getOrCreateChat(to, 1);
				Message m = new Message(mIMService.addSuffixUserJid(to),Type.chat);
				MessageEvent me = new MessageEvent();
				me.mAttris.addAttribute("kind", "notice");
				me.mAttris.addAttribute("type", "100");
				m.addExtension(me);
				c.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * Receiving side of connectRandomCall: a notice of type 100 from the chat participant marks
	 * that user's random call connected.
	 */
	@Override
	public void onHandleMessageEvent(Chat chat, Message smackMessage,MessageEvent messageEvent) {
		String kind = messageEvent.mAttris.getAttributeValue("kind");
		if("notice".equals(kind)){
			if("100".equals(messageEvent.mAttris.getAttributeValue("type"))){
				onRandomConnected(IMKernel.removeSuffix(chat.getParticipant()));
			}
		}
	}
	
	/**
	 * Undoes the mute applied when the random call reached CALL_IN_CALLING, starts the talk timer,
	 * cancels the connect timeout and publishes the CALL_IN_CALLING state that onCallStateChange
	 * withheld for random calls.
	 */
	protected void onRandomConnected(String uid){
		synchronized (this) {
			CallInfo ci = getCallInfo(uid);
			ci.mIsRandomCallConnected = true;
			ci.mCallingStartTime = XApplication.getFixSystemTime();
			
			setAudioMute(false);
			
			showCallingNotification();
			XApplication.getMainThreadHandler().removeCallbacks(mRandomCallConnectTimeoutRunnable);
			mEventManager.runEvent(RTC_CallStateObserver, CallState.CALL_IN_CALLING,ci);
		}
	}
	
	@Override
	public boolean isRandomCallConnected() {
		boolean r = false;
		if(!TextUtils.isEmpty(mCallUserId)){
			synchronized (this) {
				CallInfo ci = mMapUserIdToCallInfo.get(mCallUserId);
				if(ci != null){
					r = ci.mIsRandomCallConnected;
				}
			}
		}
		return r;
	}

	/**
	 * Logs the RTC client in against the IM connection's host and port. The listener then forwards
	 * each Jingle packet's XML to the client, but only while the XMPP state is open.
	 */
	@Override
	public void onPreLogin() {
		if(!mRtcLogined){
			mRtcLogined = true;
			String user = mIMService.addSuffixUserJid(IMKernel.getLocalUser());
			mRtcClient.login(user, "test", mIMService.getConnection().getHost(), mIMService.getConnection().getPort(), false, this);
		}
		
		mIMService.getConnection().addPacketListener(new PacketListener() {
			
			@Override
			public void processPacket(Packet packet) {
				if(checkRtcState()){
					String xml = packet.toXML();
					XApplication.getLogger().info("handleInput:" + xml);
					mRtcClient.handleInput(xml, xml.length());
				}
			}
		}, new PacketTypeFilter(Jingle.class));
	}
	
	private boolean checkRtcState(){
		return XmppState.STATE_OPEN == mXmppState;
	}

	@Override
	public void closeConnection() {
		XApplication.getLogger().info("webrtc closeConnection");
	}

	@Override
	public void startTls(String domainName) {
		XApplication.getLogger().info("startTls:" + domainName);
	}

	/**
	 * Sends signalling XML produced by the RTC client as a raw packet on the IM connection. When
	 * the current call has ext info, it is placed right after the session-initiate action
	 * attribute: the attribute text is 25 characters, so pos + 25 is just past its closing quote,
	 * and the extra 1 skips the following space, giving action="session-initiate" ext="..."
	 * followed by the remaining attributes.
	 */
	@Override
	public void writeOutput(String xmlString, long length) {
		XApplication.getLogger().info("writeOutput:" + xmlString);
		try {
			CallInfo ci = getCallInfo(mCallUserId);
			if(ci != null){
				String extInfo = ci.mCallExtInfo;
				final StringBuffer sb = new StringBuffer(xmlString);
				if(!TextUtils.isEmpty(extInfo)){
					// attach the call's ext info as an attribute of the session-initiate element
					int pos = sb.indexOf("action=\"session-initiate\"");
					if(pos > 0){
						sb.insert(pos + 1 + "action=\"session-initiate\"".length(), "ext=\"" + StringUtils.escapeForXML(extInfo) + "\" ");
					}
				}
				Packet p = new Packet() {

					@Override
					public String toXML() {
						return sb.toString();
					}
				};
				XMPPConnection c = mIMService.getConnection();
				// Sets the packet's from value to the connection's own user.
				p.setFrom(c.getUser());
				c.sendPacket(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Returns null when building or parsing fails, since those exceptions are printed and not
	 * rethrown; a parser lacking the doctype feature is still used. Bytes come from the platform
	 * default charset.
	 */
	public static Document stringToDocument(String xmlStr) throws Exception{
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities are resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		DocumentBuilder builder;
		Document document = null;
		try {
			builder = factory.newDocumentBuilder();
			 document=builder.parse(new ByteArrayInputStream(xmlStr.getBytes()));  
		} catch (Exception e) {
				e.printStackTrace();
		}  
		return document;
	} 

	/**
	 * When the client reports STATE_OPENING, it is given a stream header built from the IM
	 * connection's service name and the local JID, then told it is externally connected to that
	 * JID.
	 */
	@Override
	public void onXmppState(XmppState state) {
		XApplication.getLogger().info("state:" + state);
		mXmppState = state;
		if((XmppState.STATE_OPEN != state) && (XmppState.STATE_OPENING == state)){
			// the RTC client shares the existing XMPP connection, so feed it the stream header itself
			String s = String.format("<stream:stream from='%s' to='%s' version='1.0' xml:lang='en' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>", 
					mIMService.getConnection().getServiceName(),mIMService.addSuffixUserJid(IMKernel.getLocalUser()));
			
			mRtcClient.handleInput(s, s.length());
			mRtcClient.externallyConnected(mIMService.addSuffixUserJid(IMKernel.getLocalUser()));
		}
	}

	@Override
	public void onXmppError(XmppError error) {
		System.out.println("onXmppError:" + error);
	}

	@Override
	public void onDeviceManagerReady(boolean bReady) {
	}

	@Override
	public void onTrackNeedsRenderView(long track, MediaRole role) {
	}

	@Override
	public void onStatsUpdated(String username, StatsValue[] statFrame) {
	}

	/**
	 * Records the new state on the remote user's CallInfo, then acts on it. CALL_SIGNALING and
	 * CALL_CONNECTING are only published. CALL_IN_CALLING starts a call, and CALL_CLOSED records
	 * and clears it.
	 */
	@Override
	public void onCallStateChange(final String remoteName, final CallState callState) {
		XApplication.getLogger().info("onCallStateChange:" + remoteName + " state:" + callState);
		final String uid = IMKernel.removeSuffix(remoteName);
		final CallInfo ci;
		synchronized (this) {
			ci = getCallInfo(uid);
			ci.mCallState = callState;
		}
		boolean bNotify = true;
		
		if(!(CallState.CALL_SIGNALING == callState
				|| CallState.CALL_CONNECTING == callState)){
			if(CallState.CALL_IN_CALLING == callState){
				// The call is up, so clearing the event means a later close is not mistaken for a
				// rejection or timeout.
				mCallEvent = null;
				synchronized (this) {
					setLoudSpeakerEnabled(false);
					// A random call is held muted, and its state withheld, until
					// onRandomConnected, with a timeout re-armed to end it if that never happens.
					if(ci.mIsRandomCall){
						setAudioMute(true);
						bNotify = false;
						
						mEventManager.runEvent(RTC_RandomCallReadyed);
						XApplication.getMainThreadHandler().removeCallbacks(mRandomCallConnectTimeoutRunnable);
						XApplication.getMainThreadHandler().postDelayed(mRandomCallConnectTimeoutRunnable, randomCallConnectTimeOut);
					}else{
						ci.mCallingStartTime = XApplication.getFixSystemTime();
						showCallingNotification();
					}
				}
			}else if(CallState.CALL_CLOSED == callState){
				XApplication.getMainThreadHandler().removeCallbacks(mRandomCallConnectTimeoutRunnable);
				synchronized (this) {
					if(ci.mCallingStartTime > 0){
						ci.mCallingEndTime = XApplication.getFixSystemTime();
					}
					if(ci.mIsInitiativeCall){
						if(!ci.mIsRandomCall){
							int status;
							if(ci.mCallingStartTime > 0){
								status = CallMessagePluginConfig.CallStatus_Normal;
							}else{
								if(CallEvent.CALL_EVENT_REJECTED == mCallEvent){
									status = CallMessagePluginConfig.CallStatus_Reject;
								}else if(CallEvent.CALL_EVENT_CALL_TIMEOUT == mCallEvent){
									status = CallMessagePluginConfig.CallStatus_Timeout;
								}else if(CallEvent.CALL_EVENT_OCCUPIED == mCallEvent){
									status = CallMessagePluginConfig.CallStatus_Occupied;
								}else{
									status = CallMessagePluginConfig.CallStatus_Cancel;
								}
							}
							if(status > 0){
								// Must run before the map entry is removed and mCallUserId
								// cleared, because getCurrentSpeakDuration looks up the current
								// call; 63500 ms becomes 63 seconds.
								XMessage xm = CallMessagePluginConfig.createMessage(getCurrentSpeakDuration() / 1000, status);
								xm.setSendSuccess(true);
								IMKernel.requestSendSimpleMessage(xm, uid, VCardProvider.getInstance().getCacheName(uid), 1);
							}
						}
					}
					
					// The CallInfo is dropped here, but observers still receive this object in the
					// event below.
					mMapUserIdToCallInfo.remove(uid);
				}
				mCallUserId = null;
				mCallEvent = null;
				cancelCallingNotification();
			}
		}
		if(bNotify){
			mEventManager.runEvent(RTC_CallStateObserver, callState,ci);
		}
	}

	/**
	 * Reads the flag that showCallingNotification puts on the intent it builds.
	 */
	public static boolean isFromStatusbar(Activity activity){
		return activity.getIntent().getBooleanExtra("from_statusbar", false);
	}
	
	/**
	 * Posted to the main thread; runs the IM service in the foreground under id 1005. A content
	 * intent is attached only when a jump activity has been set.
	 */
	public void showCallingNotification(){
		XApplication.getMainThreadHandler().post(new Runnable() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				if(mIMService != null){
					Notification n = new Notification(
							R.drawable.ic_launcher, mIMService.getString(R.string.call_title_onthephone),
							System.currentTimeMillis());
					PendingIntent pi = null;
					if(clickStatusBarJumpActivity != null){
						Intent i = SystemUtils.createSingleTaskIntent(XApplication.getApplication(), clickStatusBarJumpActivity);
						i.putExtra("from_statusbar", true);
						pi = PendingIntent.getActivity(XApplication.getApplication(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					n.setLatestEventInfo(XApplication.getApplication(), mIMService.getString(R.string.app_name), 
							mIMService.getString(R.string.call_title_onthephone), pi);
					mIMService.startForeground(1005, n);
				}
			}
		});
	}
	
	/**
	 * Posted to the main thread so it is ordered after any pending showCallingNotification post.
	 */
	public void cancelCallingNotification() {
		XApplication.getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if(mIMService != null){
					mIMService.stopForeground(true);
				}
			}
		});
	}
	
	/**
	 * Pushes RTC_Terminate, so RTCTerminateRunner ends the random call if the peer has not
	 * connected it in time.
	 */
	private Runnable mRandomCallConnectTimeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			XApplication.getLogger().info("randomCallTimeout");
			mEventManager.pushEvent(RTC_Terminate);
		}
	};
	
	/**
	 * Ext info is URL-decoded, reversing getUTF8XMLString on the caller's side; if decoding fails
	 * the raw value is kept. The event is recorded at once, because onCallStateChange may read it,
	 * while the handling itself is posted to the main thread.
	 */
	@Override
	public void onCallEvent(final String remoteName, final CallEvent callEvent, String extInfo) {
		try {
			if(!TextUtils.isEmpty(extInfo)){
				extInfo = URLDecoder.decode(extInfo,"UTF-8");
			}
		} catch (Exception e) {}
		
		mCallEvent = callEvent;
		XApplication.getLogger().info("onCallEvent:" + callEvent);
		final String userId = IMKernel.removeSuffix(remoteName);
		final String ei = extInfo;
		XApplication.getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				boolean bNotify = true;
				// An incoming call becomes the current call. A random call is accepted or
				// terminated by the handler without being published, and a normal call opens the
				// called activity with the user id and ext info.
				if(CallEvent.CALL_EVENT_CALLED == callEvent){
					mCallUserId = userId;
					synchronized (WebRtcPlugin.this) {
						CallInfo ci = getCallInfo(userId);
						ci.mCallExtInfo = ei;
						ci.mIsInitiativeCall = false;
						ci.mIsRandomCall = isRandomCall(ei);
						if(ci.mIsRandomCall){
							ci.mIsRandomCallConnected = false;
							if(randomCalledHandler != null && randomCalledHandler.onHandleRandomCalled(userId, ei)){
								mEventManager.pushEvent(RTC_Accept);
							}else{
								XApplication.getLogger().info("terminateRandomCall");
								mRtcClient.terminateCall();
								bNotify = false;
							}
						}else{
							if(calledActivity != null){
								Context c = XApplication.getApplication();
								Intent i = SystemUtils.createSingleTaskIntent(c, calledActivity);
								i.putExtra("id", userId);
								i.putExtra(Extra_CallExtInfo, ei);
								i.putExtra(Extra_IsCalled, true);
								c.startActivity(i);
							}
						}
					}
				}else if(CallEvent.CALL_EVENT_OCCUPIED == callEvent){
					ToastManager.getInstance(XApplication.getApplication()).show(R.string.message_call_occupied);
				}else if(CallEvent.CALL_EVENT_REJECTED == callEvent
						|| CallEvent.CALL_EVENT_TERMINATED == callEvent
						|| CallEvent.CALL_EVENT_CALL_TIMEOUT == callEvent){
				}
				if(bNotify){
					mEventManager.runEvent(RTC_CallEventObserver, callEvent);
				}
			}
		});
		
	}
	
	/**
	 * Returns false for empty or invalid JSON; an ext info such as {"random":"1"} or
	 * {"random":"true"} marks a random call.
	 */
	private boolean isRandomCall(String extInfo){
		boolean r = false;
		
		if(!TextUtils.isEmpty(extInfo)){
			try {
				JSONObject jo = new JSONObject(extInfo);
				r = isRandomCall(jo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return r;
	}
	
	/**
	 * A missing random key throws, which is caught, so the result is false.
	 */
	private boolean isRandomCall(JSONObject jo){
		try {
			String random = jo.getString("random");
			if("1".equals(random)
					|| "true".equals(random)){
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	
	/**
	 * Drops a command when the XMPP state is not open, without marking the event successful.
	 */
	private abstract class RTCBaseRunner implements OnEventRunner{

		@Override
		final public void onEventRun(Event event) throws Exception {
			if(checkRtcState()){
				onExecute(event);
			}
		}
		
		public abstract void onExecute(Event event)throws Exception;
	}
	
	/**
	 * Expects a String user id and an optional Boolean random flag (null means false). mCallUserId
	 * and the CallInfo ext info are set before calling, so writeOutput can attach the ext
	 * attribute to the session-initiate it produces.
	 */
	private class RTCCallRunner extends RTCBaseRunner{

		@Override
		public void onExecute(Event event) throws Exception {
			String user = event.findParam(String.class);
			Boolean random = event.findParam(Boolean.class);
			boolean bRandom = random == null ? false : random;
			
			mCallUserId = user;
			
			String extInfo;
			if(callExtInfoProvider == null){
				extInfo = null;
			}else{
				extInfo = callExtInfoProvider.buildCallExtInfo(user,bRandom);
			}
			extInfo = getUTF8XMLString(extInfo);
			synchronized (WebRtcPlugin.this) {
				CallInfo ci = getCallInfo(user);
				ci.mCallExtInfo = extInfo;
				ci.mIsRandomCall = bRandom;
				ci.mIsInitiativeCall = true;
			}
			mRtcClient.call(mIMService.addSuffixUserJid(user), 30, false, "");
			event.setSuccess(true);
		}
	}
	
	/**
	 * URL-encodes the text, for example a b becomes a+b; null or empty input is returned
	 * unchanged, and on an exception the input is returned as is.
	 */
	public static String getUTF8XMLString(String xmlString) {  
        if(!TextUtils.isEmpty(xmlString)){
            String xmlUTF8 = xmlString;  
            try {  
                xmlUTF8 = URLEncoder.encode(new String(xmlString.getBytes("UTF-8")), "UTF-8");  
            } catch (Exception e) {  
                e.printStackTrace();  
            }   
            return xmlUTF8;  
        }
        return xmlString;  
    }  
	
	private class RTCAcceptRunner extends RTCBaseRunner{

		@Override
		public void onExecute(Event event) throws Exception {
			mRtcClient.acceptCall(15);
		}
	}
	
	/**
	 * An incoming non-random call that has not started talking is rejected; every other case,
	 * including no CallInfo, is terminated.
	 */
	private class RTCTerminateRunner extends RTCBaseRunner{

		@Override
		public void onExecute(Event event) throws Exception {
			System.out.println("terminate");
			CallInfo ci = mMapUserIdToCallInfo.get(mCallUserId);
			if(ci == null){
				mRtcClient.terminateCall();
			}else{
				if(ci.mIsInitiativeCall){
					mRtcClient.terminateCall();
				}else{
					if(ci.mCallingStartTime > 0 || ci.mIsRandomCall){
						mRtcClient.terminateCall();
					}else{
						mRtcClient.rejectCall();
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the jingle element as XML text from pull events, starting at its start tag and
	 * stopping at its matching end tag. Nested end tags get their namespace prefix, text is
	 * escaped, and a closing jingle tag is appended.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		Jingle j = new Jingle();
		parseElement(parser, j.sb,true);
		boolean done = false;
		final String jingleString = "jingle";
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				parseElement(parser, j.sb,true);
			}else if (eventType == XmlPullParser.END_TAG) {
				String elementName = parser.getName();
				if (elementName.equals(jingleString)) {
				    done = true;
				}else{
					String nsp = getNameSpacePrefix(parser);
					if(!TextUtils.isEmpty(nsp)){
						elementName = nsp + ":" + elementName;
					}
					j.sb.append("</").append(elementName).append(">");
				}
			}else if(eventType == XmlPullParser.TEXT){
				j.sb.append(StringUtils.escapeForXML(parser.getText()));
			}
		}
		j.sb.append("</").append(jingleString).append(">");
		return j;
	}
	
	/**
	 * Writes a start tag with the element's namespace declared on it, as a default xmlns when
	 * there is no prefix or as xmlns:prefix otherwise. Attribute values are escaped and attribute
	 * prefixes kept.
	 */
	private void parseElement(XmlPullParser parser,StringBuffer sb,boolean bPrefix){
		String nsp = parser.getNamespace();
		
		String nameSpacePrefix;
		if(bPrefix){
			nameSpacePrefix = getNameSpacePrefix(parser);
		}else{
			nameSpacePrefix = null;
		}
		String elementName = parser.getName();
		if(!TextUtils.isEmpty(nameSpacePrefix)){
			elementName = nameSpacePrefix + ":" + elementName;
		}
		sb.append("<").append(elementName);
		if(!TextUtils.isEmpty(nsp)){
			if(TextUtils.isEmpty(nameSpacePrefix)){
				sb.append(" xmlns=\"").append(nsp).append("\"");
			}else{
				sb.append(" xmlns:").append(nameSpacePrefix).append("=\"").append(nsp).append("\"");
			}
		}

		int count = parser.getAttributeCount();
		for(int i = 0 ; i < count ;i++){
			String attriPrefix = parser.getAttributePrefix(i);
			String attriName = parser.getAttributeName(i);
			if(!TextUtils.isEmpty(attriPrefix)){
				attriName = attriPrefix + ":" + attriName;
			}
			sb.append(" ").append(attriName).append("=\"")
			  .append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append("\"");
		}
		sb.append(">");
	}
	
	/**
	 * Returns the prefix of the first namespace declared on the current element, meaning those
	 * counted between the depth below and the current depth, or null when it declares none.
	 */
	private String getNameSpacePrefix(XmlPullParser parser){
		try {
			int start = parser.getNamespaceCount(parser.getDepth()-1);  
			int end = parser.getNamespaceCount(parser.getDepth()); 
			for(int i=start;i<end;++i){
				return parser.getNamespacePrefix(i);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Never returns null: a missing entry is created and stored. Synchronizing on the same monitor
	 * as callers is allowed because Java monitors are reentrant.
	 */
	private CallInfo getCallInfo(String uid){
		synchronized (this) {
			CallInfo ci = mMapUserIdToCallInfo.get(uid);
			if(ci == null){
				ci = new CallInfo();
				ci.mCallUserId = uid;
				mMapUserIdToCallInfo.put(uid, ci);
			}
			return ci;
		}
	}
}
