/*
 * Registers voice messages as type 2 with body type voice. On send, the url and the duration kept
 * in fileSize go into the url and size attributes; on receive, both are read back.
 */
package com.garbenor.im.message.voice;

import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;

import org.jivesoftware.smack.packet.Message;

/**
 * 语音消息（类型2）：&lt;body type="voice" url="文件地址" size="秒数"&gt;
 */
public class VoiceMessagePluginConfig extends MessagePlugin.PluginConfig implements MessageTypeProcessor{

	public VoiceMessagePluginConfig() {
		super(2);
		setBodyType("voice");
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public void onBuildSendXmlAttribute(Message msg, XMessage message, Message.Body body) {
		body.attributes.addAttribute("url", message.getUrl());
		body.attributes.addAttribute("size", String.valueOf(message.getFileSize()));
	}

	@Override
	public void onParseReceiveAttribute(XMessage message, Message msg, Message.Body body) {
		message.setUrl(body.attributes.getAttributeValue("url"));
		// Parses the String.valueOf text written on send, e.g. size="5" gives fileSize 5.
		message.setFileSize(SystemUtils.safeParseLong(body.attributes.getAttributeValue("size")));
	}
}
