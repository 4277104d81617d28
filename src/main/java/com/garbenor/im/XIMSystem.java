/*
 * Smack-based XMPP version of IMSystem. onStartCommand queues login on a single-thread executor;
 * login builds a new connection, listens for one-to-one chats and groupchat packets, runs
 * pre-login plugins and authenticates. Incoming messages become XMessage objects in
 * createReceiveMessage, which maps the body's type attribute to a registered message type and lets
 * that type's processor add fields, before going to onReceiveMessage. Sending goes through the
 * IM_SendMessage runner: it uploads, builds the packet with the same type mapping, then sends
 * either as groupchat to the group's domain or through a cached Chat.
 */
package com.garbenor.im;

import android.content.Intent;
import android.util.SparseArray;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.MessageEventProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

/**
 * XMPP（Smack）的即时通讯服务。用户&lt;id&gt;@域，群&lt;id&gt;@GROUP_FLAG.域；
 * 消息体的类型在&lt;body type&gt;（文字没有），群消息的发送者在from的resource，名字在nick
 */
public class XIMSystem extends IMSystem implements ChatManagerListener,MessageListener{
	
	protected String GROUP_FLAG;
	
	/**
	 * Subdomain label for discussions; incoming groupchat from a server starting with this label
	 * plus a dot becomes fromType 3.
	 */
	protected String DISCUSSION_FLAG;
	
	/**
	 * One thread runs logins and the final disconnect in order, so they never overlap.
	 */
	private final ExecutorService mLoginExecutor = Executors.newSingleThreadExecutor();
	
	private XMPPConnection mConnection;
	
	/**
	 * Chats keyed by bare user id; cleared whenever a new connection replaces the old one, so Chat
	 * objects from the old connection are not reused.
	 */
	private final Map<String, Chat> mMapIdToChat = new HashMap<String, Chat>();
	
	private final SparseArray<MessageTypeProcessor> mMapTypeToProcessor = new SparseArray<MessageTypeProcessor>();
	
	private final SparseArray<String> mMapTypeToBodyType = new SparseArray<String>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Lets Smack parse event extensions in the jabber:client namespace into MessageEvent,
		// which processMessage looks for.
		ProviderManager.getInstance().addExtensionProvider("event", "jabber:client", new MessageEventProvider());
		managerRegisterRunner(IMKernel.IM_SendMessage, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				XMessage xm = (XMessage)event.getParamAtIndex(0);
				try{
					sendMessage(xm);
					event.setSuccess(true);
				}finally{
					xm.setSended();
					xm.setSendSuccess(event.isSuccess());
					xm.updateDB();
				}
			}
		});
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command queues another attempt; login returns at once when already
		// authenticated, and START_STICKY has Android restart the service after it is killed.
		mLoginExecutor.execute(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
		return START_STICKY;
	}
	
	private void login(){
		IMLoginInfo info = IMKernel.getInstance().getLoginInfo();
		// Returns early with no login info or an authenticated connection; a connection that
		// exists but is not authenticated is replaced.
		if(info == null || mConnection != null && mConnection.isAuthenticated()){
			return;
		}
		try{
			ConnectionConfiguration cc = new ConnectionConfiguration(info.getIP(), info.getPort(), info.getServer());
			cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			XMPPConnection c = new XMPPConnection(cc);
			if(mConnection != null){
				mConnection.disconnect();
			}
			// Swapping the connection and clearing chats under the chat-map lock stops
			// getOrCreateChat from pairing the new connection with old chats.
			synchronized (mMapIdToChat) {
				mConnection = c;
				mMapIdToChat.clear();
			}
			c.connect();
			c.getChatManager().addChatListener(this);
			c.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					onProcessGroupMessage((Message)packet);
				}
			}, new MessageTypeFilter(Message.Type.groupchat));
			// Pre-login plugins run after the listeners are added and after connecting, but before
			// authentication.
			for(OnPreLoginPlugin p : getPlugins(OnPreLoginPlugin.class)){
				p.onPreLogin();
			}
			c.login(info.getUser(), info.getPassword(), "android");
		}catch(Exception e){
			// Failures are only logged; the next start command tries again.
			XApplication.getLogger().info("im login fail:" + e);
		}
	}
	
	public XMPPConnection getConnection(){
		return mConnection;
	}
	
	/** 消息类型与&lt;body type&gt;及其处理者 */
	public void registerMessageTypeProcessor(int messageType,String bodyType,MessageTypeProcessor processor){
		mMapTypeToBodyType.put(messageType, bodyType);
		mMapTypeToProcessor.put(messageType, processor);
	}
	
	public String addSuffixUserJid(String userId){
		// Only user JIDs are built here: id "42" becomes "42@" plus the login server; group
		// addresses are built in sendMessage.
		return userId + "@" + IMKernel.getInstance().getLoginInfo().getServer();
	}
	
	public String removeSuffix(String jid){
		return IMKernel.removeSuffix(jid);
	}
	
	public Chat getOrCreateChat(String id,int fromType){
		synchronized (mMapIdToChat) {
			Chat chat = mMapIdToChat.get(id);
			if(chat == null){
				chat = mConnection.getChatManager().createChat(addSuffixUserJid(id), null);
				mMapIdToChat.put(id, chat);
			}
			return chat;
		}
	}
	
	protected boolean isSelfInGroup(String groupId){
		// Accepts every group by default; overriding this filters incoming group messages.
		return true;
	}
	
	/** 发送时间：离线消息取delay的时间，否则为收到的时间 */
	protected long parseMessageSendTime(Message message){
		// Offline messages carry an XEP-0203 delay stamp in UTC; if it is missing or does not
		// match this millisecond pattern, the current corrected time is used.
		DefaultPacketExtension delay = (DefaultPacketExtension)message.getExtension("delay", "urn:xmpp:delay");
		if(delay != null){
			try{
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				return f.parse(delay.getValue("stamp")).getTime();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return XApplication.getFixSystemTime();
	}
	
	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		// Registered for chats created locally and remotely, so processMessage sees all one-to-one
		// traffic.
		chat.addMessageListener(this);
	}
	
	@Override
	public void processMessage(Chat chat, Message message) {
		if(message.getType() == Message.Type.error){
			return;
		}
		// A message with an event extension goes only to plugins and the hook; any body in it is
		// not turned into an XMessage.
		MessageEvent event = (MessageEvent)message.getExtension("event", "jabber:client");
		if(event != null){
			for(OnMessageEventPlugin p : getPlugins(OnMessageEventPlugin.class)){
				p.onHandleMessageEvent(chat, message, event);
			}
			onProcessSingleChatEvent(chat, message, event);
		}else if(message.getBody() != null){
			XMessage xm = createReceiveMessage(message);
			// In single chat the user id is the other participant, with the domain removed.
			xm.setUserId(removeSuffix(chat.getParticipant()));
			onReceiveMessage(xm);
		}
	}
	
	/**
	 * 处理单聊中带event的消息（服务器的通知）
	 */
	protected void onProcessSingleChatEvent(Chat chat,Message message,MessageEvent event){
	}
	
	protected void onProcessGroupMessage(Message message){
		String groupId = removeSuffix(message.getFrom());
		// Groupchat without a body, or from a group isSelfInGroup rejects, is dropped.
		if(message.getBody() == null || !isSelfInGroup(groupId)){
			return;
		}
		XMessage xm = createReceiveMessage(message);
		// Example: a message from "7@" + DISCUSSION_FLAG + ".server/u3" becomes fromType 3, with
		// group id from removeSuffix and sender "u3" from the resource.
		xm.setFromType(StringUtils.parseServer(message.getFrom()).startsWith(DISCUSSION_FLAG + ".") ? 3 : 2);
		xm.setGroupId(groupId);
		xm.setUserId(StringUtils.parseResource(message.getFrom()));
		// Passing true starts a group vcard load if it is missing, so the group name may be null
		// this time.
		xm.setGroupName(VCardProvider.getName(VCardProvider.getInstance().loadVCard(xm.getFromType(), groupId, true)));
		onReceiveMessage(xm);
	}
	
	private XMessage createReceiveMessage(Message message){
		// Only the first body is read; both callers first check that getBody is not null.
		Message.Body body = message.getBodies().iterator().next();
		String bodyType = body.attributes.getAttributeValue("type");
		// Type 1 is used when the attribute is absent (plain text) or matches nothing registered;
		// if several types share a body type string, the one with the highest key wins.
		int type = 1;
		for(int i = 0;bodyType != null && i < mMapTypeToBodyType.size();++i){
			if(bodyType.equals(mMapTypeToBodyType.valueAt(i))){
				type = mMapTypeToBodyType.keyAt(i);
			}
		}
		XMessage xm = onCreateXMessage(message.getPacketID(), type);
		xm.setContent(body.getMessage());
		xm.setUserName(message.attributes.getAttributeValue("nick"));
		xm.setSendTime(parseMessageSendTime(message));
		MessageTypeProcessor p = mMapTypeToProcessor.get(type);
		if(p != null){
			p.onParseReceiveAttribute(xm, message, body);
		}
		return xm;
	}
	
	protected void sendMessage(XMessage xm) throws Exception{
		// Upload runs first; if it throws, no packet is sent and the runner records a failed send.
		MessageUploadProcessor.upload(xm);
		Message m = new Message();
		m.setPacketID(xm.getId());
		Message.Body body = m.addBody(null, xm.getContent());
		body.attributes.addAttribute("type", mMapTypeToBodyType.get(xm.getType()));
		MessageTypeProcessor p = mMapTypeToProcessor.get(xm.getType());
		if(p != null){
			p.onBuildSendXmlAttribute(m, xm, body);
		}
		// nick carries the local user's cached name, which is null when that vcard is not in
		// memory.
		m.attributes.addAttribute("nick", VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser()));
		if(xm.isFromGroup()){
			m.setType(Message.Type.groupchat);
			// Example: group "7" with fromType 2 is sent to "7@" + GROUP_FLAG + "." + server;
			// fromType 3 uses DISCUSSION_FLAG instead.
			m.setTo(xm.getGroupId() + "@" + (xm.getFromType() == 3 ? DISCUSSION_FLAG : GROUP_FLAG) 
					+ "." + IMKernel.getInstance().getLoginInfo().getServer());
			mConnection.sendPacket(m);
		}else{
			getOrCreateChat(xm.getUserId(), 1).sendMessage(m);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The connection is captured now; disconnect runs on the login thread after any queued
		// login, and shutdown then stops new tasks.
		final XMPPConnection c = mConnection;
		mLoginExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(c != null){
					c.disconnect();
				}
			}
		});
		mLoginExecutor.shutdown();
	}
}
