/*
 * Registers photo messages as type 3 with body type photo, and the same object acts as both the
 * type processor and the chat-screen plugin. Sending writes the message url into the url attribute
 * and receiving reads it back. The chat adapter gets two PhotoViewProviders.
 */
package com.garbenor.im.message.photo;

import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;

import org.jivesoftware.smack.packet.Message;

/**
 * 图片消息（类型3）：&lt;body type="photo" url="图片地址"&gt;
 */
public class PhotoMessagePluginConfig extends MessagePlugin.PluginConfig implements MessageTypeProcessor,
													ChatActivity.AddMessageViewProviderPlugin{

	public PhotoMessagePluginConfig() {
		super(3);
		setBodyType("photo");
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public void onBuildSendXmlAttribute(Message msg, XMessage message, Message.Body body) {
		body.attributes.addAttribute("url", message.getUrl());
	}

	@Override
	public void onParseReceiveAttribute(XMessage message, Message msg, Message.Body body) {
		message.setUrl(body.attributes.getAttributeValue("url"));
	}
	
	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		return this;
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		// false serves received photos and true serves sent ones, matching the isFromSelf test in
		// PhotoViewProvider.acceptHandle.
		adapter.addIMMessageViewProvider(new PhotoViewProvider(false));
		adapter.addIMMessageViewProvider(new PhotoViewProvider(true));
	}
}
