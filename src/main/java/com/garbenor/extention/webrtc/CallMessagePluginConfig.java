/*
 * Handles chat messages that record a call, with body type "mediacalllink". One object serves as
 * type processor, recent-chat content provider and chat-activity plugin, because each create
 * method returns this. The constructor stores itself in a static field that getInstance and
 * createMessage read, so a config must be constructed before createMessage is used. A call's
 * status travels in the message's ext string and its duration in its file size, and both are
 * written to and read from the body attributes "status" and "length". Opening a call message,
 * using the send plugin or recording is refused with a toast while WebRtcPlugin reports an active
 * call.
 */
package com.garbenor.extention.webrtc;

import android.content.Context;
import android.os.Bundle;

import com.zenravio.cichu.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.RecordCheckListener;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.utils.SystemUtils;

import org.jivesoftware.smack.packet.Message;

public class CallMessagePluginConfig extends MessagePlugin.PluginConfig 
						implements ContentProvider, 
						MessageTypeProcessor,
						ChatActivity.MessageOpener,
						ChatActivity.AddMessageViewProviderPlugin,
						ChatActivity.ChatActivityInitFinishPlugin,
						ChatActivity.MessageOpenCheckPlugin,
						RecordCheckListener,
						ChatActivity.SendPluginHandler{
	
	private static CallMessagePluginConfig instance;
	
	/**
	 * These codes are stored as text in the message's ext string; only Normal carries a call
	 * duration.
	 */
	public static int CallStatus_Normal = 1,
			CallStatus_Cancel = 2,
			CallStatus_Timeout = 3,
			CallStatus_Reject = 4,
			CallStatus_Occupied = 5;
	
	public static CallMessagePluginConfig getInstance(){
		return instance;
	}
	
	protected Class<?> mCallActivityClass;
	
	public CallMessagePluginConfig(int msgType) {
		super(msgType);
		instance = this;
		setBodyType("mediacalllink");
		XApplication.addManager(this);
	}

	public int getMessageType(){
		return mMessageType;
	}
	
	public static XMessage createMessage(long length,int status){
		// getInstance() returns null until a config has been constructed, so this call needs one
		// to exist.
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), getInstance().getMessageType());
		// The call length is kept in the file-size field; getContent passes it to
		// formatDurationToHm as seconds.
		xm.setFileSize(length);
		xm.setUrl("1");
		xm.setExtString(String.valueOf(status));
		return xm;
	}
	
	public CallMessagePluginConfig setCallActivityClass(Class<?> callActivity){
		mCallActivityClass = callActivity;
		return this;
	}
	
	public static int getCallMessageStatus(XMessage xm){
		return SystemUtils.safeParseInt(xm.getExtString());
	} 
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}
	@Override
	public ContentProvider createRecentChatContentProvider() {
		return this;
	}
	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		return this;
	}
	
	@Override
	public String getContent(Context context, XMessage m) {
		// A status matching none of the five codes falls through every branch and yields an empty
		// string.
		int status = SystemUtils.safeParseInt(m.getExtString());
		String content = "";
		// Strings are loaded from the application context rather than from the context passed in.
		Context c = XApplication.getApplication();
		if(status == CallStatus_Normal){
			long length = m.getFileSize();
			content = c.getString(R.string.message_call_time, CallMessagePluginConfig.formatDurationToHm(length));
		}else if(status == CallStatus_Occupied){
			if(m.isFromSelf()){
				content = c.getString(R.string.message_call_occupied);
			}else{
				content = c.getString(R.string.message_call_disconnect_other);
			}
		}else if(status == CallStatus_Cancel || status == CallStatus_Timeout
				|| status == CallStatus_Reject){
			if(m.isFromSelf()){
				content = c.getString(R.string.message_call_disconnect_me);
			}else{
				content = c.getString(R.string.message_call_disconnect_other);
			}
		}
		return content;
	}
	
	/**
	 * 将秒数格式化为 mm:ss 格式的时间
	 * 
	 * @param time
	 *            时间值(秒)
	 * @return String
	 */
	public static  String formatDurationToHm(long time) {
		// Minutes are not wrapped into hours: 125 gives "02:05", and 3725 gives "62:05".
		long minute = time / 60;
		long second = time % 60;
		StringBuffer buffer = new StringBuffer();
		// Only single-digit values get a leading zero, so each part is at least two characters
		// wide.
		if (minute <= 9) {
			buffer.append("0");
		}
		buffer.append(minute).append(":");
		if (second <= 9) {
			buffer.append("0");
		}
		buffer.append(second);
		return buffer.toString();
	}
	
	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm,
			Message.Body body) {
		// These attribute names must match the ones read in onParseReceiveAttribute, or received
		// calls lose their duration and status.
		body.attributes.addAttribute("content", xm.getUrl());
		body.attributes.addAttribute("length", String.valueOf(xm.getFileSize()));
		body.attributes.addAttribute("status", xm.getExtString());
	}
	
	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
		xm.setUrl(body.attributes.getAttributeValue("content"));
		xm.setFileSize(SystemUtils.safeParseLong(body.attributes.getAttributeValue("length")));
		xm.setExtString(body.attributes.getAttributeValue("status"));
		// Received Normal and Reject calls are marked read; cancelled, timed-out and occupied
		// calls stay unread.
		if(String.valueOf(CallStatus_Normal).equals(xm.getExtString()) ||
				String.valueOf(CallStatus_Reject).equals(xm.getExtString())){
			xm.setReaded(true);
		}
	}
	
	
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new CallMessageLeftViewProvider(mMessageType));
		adapter.addIMMessageViewProvider(new CallMessageRightViewProvider(mMessageType));
	}
	
	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
		// Registering as opener routes taps on this message type to onOpenMessage.
		activity.registerMessageOpener(getMessageType(), this);
	}
	
	@Override
	public void onOpenMessage(XMessage xm, ChatActivity activity) {
		if(!checkIsCalling()){
			launchCallActivity(activity);
		}
	}
	
	@Override
	public void onHandleSendPlugin(SendPlugin sp, ChatActivity activity) {
		if(!checkIsCalling()){
			launchCallActivity(activity);
		}
	}
	
	public void launchCallActivity(ChatActivity activity){
		// Nothing happens until setCallActivityClass has been called; the chat id is passed under
		// "id".
		if(mCallActivityClass != null){
			Bundle b = new Bundle();
			b.putString("id", activity.getChatId());
			SystemUtils.launchActivity(activity, mCallActivityClass, b);
		}
	}
	
	@Override
	public boolean onCheckOpenMessage(XMessage xm) {
		// Only messages whose type is 2 are blocked during a call; every other message may still
		// be opened.
		if(xm.getType() == 2 && checkIsCalling()){
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	public boolean onRecordCheck() {
		// Recording is allowed only when no call is in progress.
		return !checkIsCalling();
	}
	
	/**
	 * The check also shows a toast each time it returns true, so callers need not warn the user
	 * themselves.
	 */
	public boolean checkIsCalling(){
		if(WebRtcPlugin.isCalling()){
			ToastManager.getInstance(XApplication.getApplication()).show(
					R.string.message_call_record_check);
			return true;
		}else{
			return false;
		}
	}
}
