package com.garbenor.im.message.photo;

import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.packet.Message;

/**
 * 图片消息（类型3）：&lt;body type="photo" url="图片地址"&gt;
 */
public class PhotoMessagePluginConfig extends MessagePlugin.PluginConfig implements MessageTypeProcessor{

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
}
