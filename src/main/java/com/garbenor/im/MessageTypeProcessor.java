package com.garbenor.im;

import org.jivesoftware.smack.packet.Message;

public interface MessageTypeProcessor{
	public void onBuildSendXmlAttribute(Message msg,XMessage message,Message.Body body);
	public void onParseReceiveAttribute(XMessage message,Message msg,Message.Body body);
}
