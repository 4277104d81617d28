/*
 * Chat screen built on BaseChatActivity. It wires the input bar's send plugins, sends text, voice
 * and photo messages, opens tapped messages and offers delete and copy on long press. Send plugin
 * handlers are registered by plugin name and message openers by message type. When none is
 * registered, built-in defaults handle send types 2 and 3 (album, camera) and message types 2 and
 * 3 (voice, image). Sending adds the message to the list, runs save and recent-chat events, then
 * pushes IM_SendMessage; the end of that event redraws the message and shows a toast on failure.
 * Plugins found through getPlugins can veto opening a message, add view providers, and run after
 * onCreate.
 */
package com.garbenor.im.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.library.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天界面（布局activity_chat：消息列表lv、输入栏chatEditView）。
 * 消息插件加入的"更多"项是同名SendPlugin的处理者
 */
public abstract class ChatActivity extends BaseChatActivity{
	
	public interface MessageOpener{
		public void onOpenMessage(XMessage xm,ChatActivity activity);
	}
	
	public interface AddMessageViewProviderPlugin{
		public void onAddMessageViewProvider(IMMessageAdapter adapter);
	}
	
	public interface ChatActivityInitFinishPlugin{
		public void onChatActivityInitFinish(ChatActivity activity);
	}
	
	/** 返回false不打开 */
	public interface MessageOpenCheckPlugin{
		public boolean onCheckOpenMessage(XMessage xm);
	}
	
	public interface SendPluginHandler{
		public void onHandleSendPlugin(SendPlugin sp,ChatActivity activity);
	}
	
	/** 文字消息显示前的处理 */
	public interface MessageTextPlugin{
		public CharSequence onHandleMessageText(CharSequence text);
	}
	
	protected XChatEditView mEditView;
	
	/**
	 * Keyed by SendPlugin.mName, so plugins sharing a name share one handler, and a later
	 * registration replaces an earlier one.
	 */
	private final Map<String, SendPluginHandler> mMapNameToSendPluginHandler = new HashMap<String, SendPluginHandler>();
	
	/**
	 * A later registration for the same message type replaces the earlier opener.
	 */
	private final SparseArray<MessageOpener> mMessageOpeners = new SparseArray<MessageOpener>();
	
	/**
	 * The item last long-pressed. onItemLongClick returns false so the context menu still opens,
	 * and the menu then reads this item.
	 */
	private Object mTag;
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_chat;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditView = (XChatEditView)findViewById(R.id.chatEditView);
		// The layout may lack the input bar; send plugins are only added when it exists.
		if(mEditView != null){
			onInitEditViewSendPlugin();
		}
		// Long press on the message list opens the menu built in onCreateContextMenu.
		registerForContextMenu(mListView);
		// Makes onEventRunEnd receive the end of every IM_SendMessage event.
		addAndManageEventListener(IMKernel.IM_SendMessage);
		// Init-finish plugins run last, after the edit view and listeners are set up.
		for(ChatActivityInitFinishPlugin p : getPlugins(ChatActivityInitFinishPlugin.class)){
			p.onChatActivityInitFinish(this);
		}
	}
	
	@Override
	protected void onAddMessageViewProvider() {
		super.onAddMessageViewProvider();
		for(AddMessageViewProviderPlugin p : getPlugins(AddMessageViewProviderPlugin.class)){
			p.onAddMessageViewProvider(mMessageAdapter);
		}
	}
	
	protected void onInitEditViewSendPlugin(){
		for(SendPlugin sp : IMGlobalSetting.publicSendPlugins){
			mEditView.addSendPlugin(sp);
		}
	}
	
	public String getChatId(){
		return mId;
	}
	
	public void registerSendPlugin(SendPlugin sp,SendPluginHandler handler){
		mMapNameToSendPluginHandler.put(sp.mName, handler);
	}
	
	public void registerMessageOpener(int messageType,MessageOpener opener){
		mMessageOpeners.put(messageType, opener);
	}
	
	/** 点击了"更多"中的一项：2相册，3拍照 */
	public void onSendPlugin(SendPlugin sp){
		// A registered handler takes priority over the built-in send types; any other send type
		// with no handler does nothing.
		SendPluginHandler handler = mMapNameToSendPluginHandler.get(sp.mName);
		if(handler != null){
			handler.onHandleSendPlugin(sp, this);
		}else if(sp instanceof TypeSendPlugin){
			if(((TypeSendPlugin)sp).mSendType == 2){
				launchAlbum();
			}else if(((TypeSendPlugin)sp).mSendType == 3){
				launchCameraPhoto(true);
			}
		}
	}
	
	public void openMessage(XMessage m){
		// Any check plugin returning false stops the open.
		for(MessageOpenCheckPlugin p : getPlugins(MessageOpenCheckPlugin.class)){
			if(!p.onCheckOpenMessage(m)){
				return;
			}
		}
		MessageOpener opener = mMessageOpeners.get(m.getType());
		if(opener != null){
			opener.onOpenMessage(m, this);
		}else if(m.getType() == 2){
			VoicePlayProcessor.getInstance().play(m, mMessageAdapter);
			redrawMessage(m);
		}else if(m.getType() == 3 && m.getUrl() != null){
			LookPhotosActivity.launch(this, m.getUrl(), null);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Object item = parent.getItemAtPosition(position);
		if(item instanceof XMessage){
			openMessage((XMessage)item);
		}
	}
	
	public void sendText(String text){
		// Type 1 is the text type; the context menu's copy item relies on the same value.
		XMessage m = createSendMessage(1);
		m.setContent(text);
		sendMessage(m);
	}
	
	/** 录好的语音文件移到消息的位置后发送 */
	public void sendVoice(String filePath,int seconds){
		XMessage m = createSendMessage(2);
		// The voice length in seconds is stored in the file size field.
		m.setFileSize(seconds);
		File f = new File(m.getFilePath());
		f.getParentFile().mkdirs();
		// The recording is moved to the message's own file path. If the rename fails, the message
		// is not sent and no error is shown.
		if(new File(filePath).renameTo(f)){
			sendMessage(m);
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		XMessage m = createSendMessage(3);
		// The picture is copied rather than moved, so the chosen file stays where it was.
		File f = new File(m.getFilePath());
		f.getParentFile().mkdirs();
		InputStream is = null;
		OutputStream os = null;
		try{
			is = new FileInputStream(filePath);
			os = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			for(int n;(n = is.read(buf)) > 0;){
				os.write(buf, 0, n);
			}
			// The streams are closed before sending so the copy is complete on disk; the finally
			// block covers the failure path.
			is.close();
			os.close();
			sendMessage(m);
		}catch(Exception e){
			// Any failure while opening or copying skips sending and shows a toast.
			mToastManager.show(R.string.toast_cannot_send_photo);
		}finally{
			try{
				if(is != null){
					is.close();
				}
				if(os != null){
					os.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	protected XMessage createSendMessage(int type){
		// Each message gets a fresh id; fillSendMessage adds the chat id, name and from-type.
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), type);
		IMKernel.fillSendMessage(m, mId, mName, getFromType());
		return m;
	}
	
	/** 显示、保存、计入最近会话后交给onSendMessage */
	protected void sendMessage(XMessage m){
		// The message is shown in the list first, then saved and recorded in recent chats, then
		// sent, then redrawn to reflect its state after the send was pushed.
		addMessage(m);
		mEventManager.runEvent(EventCode.DB_SaveMessage, m);
		mEventManager.runEvent(EventCode.HandleRecentChat, m);
		onSendMessage(m);
		redrawMessage(m);
	}
	
	protected void onSendMessage(XMessage m){
		// Pushes without a progress dialog; the result arrives in onEventRunEnd.
		pushEventNoProgress(IMKernel.IM_SendMessage, m);
	}
	
	@Override
	public void onViewClicked(final XMessage msg, int viewId) {
		if(viewId == R.id.ivWarning && !msg.isFromSelf()){
			// 收到的消息：重新获取，同打开
			openMessage(msg);
		}else if(viewId == R.id.ivWarning){
			if(IMGlobalSetting.msgReSendDialog){
				showYesNoDialog(R.string.dialog_msg_resend, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							onSendMessage(msg);
						}
					}
				});
			}else{
				onSendMessage(msg);
			}
		}else{
			super.onViewClicked(msg, viewId);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == IMKernel.IM_SendMessage){
			// Parameter 0 is the message pushed in onSendMessage.
			redrawMessage((XMessage)event.getParamAtIndex(0));
			if(!event.isSuccess()){
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mTag = parent.getItemAtPosition(position);
		return false;
	}
	
	/** 长按的消息 */
	protected Object getTag(){
		return mTag;
	}
	
	protected CharSequence getContextMenuTitle(XMessage m){
		return XMessageRecentChatProvider.getContentByProvider(m);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Type 0 messages get no menu. Every other message gets delete, and text messages (type 1)
		// also get copy.
		if(mTag instanceof XMessage && ((XMessage)mTag).getType() != 0){
			XMessage m = (XMessage)mTag;
			menu.setHeaderTitle(getContextMenuTitle(m));
			menu.add(0, 1, 0, R.string.deletemessage);
			if(m.getType() == 1){
				menu.add(0, 2, 0, R.string.copymessage);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu items only exist when mTag was an XMessage, so the cast holds for any item
		// selected.
		XMessage m = (XMessage)mTag;
		if(item.getItemId() == 1){
			// Deletes the message from the database by chat id and message id, then from the list.
			mEventManager.runEvent(EventCode.DB_DeleteMessage, mId, m.getId());
			mMessageAdapter.removeItem(m);
		}else if(item.getItemId() == 2){
			((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText(null, m.getContent()));
		}
		// Returning true marks the selection as handled for every item.
		return true;
	}
}
