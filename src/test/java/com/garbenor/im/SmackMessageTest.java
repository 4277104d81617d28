package com.garbenor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garbenor.tongxiang.TXApplication;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.provider.MessageEventProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

// the customised members of Smack's Message: attributes of <message> and <body>, and the <event> child
@RunWith(RobolectricTestRunner.class)
@Config(application = TXApplication.class)
public class SmackMessageTest {

	@Test
	public void customAttributesAndEventAreReadAndWrittenBack() throws Exception{
		ProviderManager.getInstance().addExtensionProvider("event", "jabber:client", new MessageEventProvider());
		Message m = parse("<message id='m1' to='1@im.cn' from='2@im.cn/r' type='chat' nick='乙'>"
				+ "<body type='mediacalllink' status='4'>通话&amp;</body>"
				+ "<event xmlns='jabber:client' kind='notice' type='1' subtype='1'>{\"id\":\"5\"}</event></message>");
		for(Message x : new Message[]{m, parse(m.toXML())}){
			assertEquals(Message.Type.chat, x.getType());
			assertEquals("2@im.cn/r", x.getFrom());
			assertEquals("乙", x.attributes.getAttributeValue("nick"));
			assertNull(x.attributes.getAttributeValue("type"));
			Message.Body b = x.getBodies().iterator().next();
			assertEquals("通话&", b.getMessage());
			assertEquals("mediacalllink", b.attributes.getAttributeValue("type"));
			assertEquals("4", b.attributes.getAttributeValue("status"));
			MessageEvent e = (MessageEvent)x.getExtension("event", "jabber:client");
			assertEquals("notice", e.mAttris.getAttributeValue("kind"));
			assertEquals("1", e.mAttris.getAttributeValue("subtype"));
			assertEquals("{\"id\":\"5\"}", e.getContent());
		}
	}
	
	private static Message parse(String xml) throws Exception{
		XmlPullParser p = new MXParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(new StringReader(xml));
		p.next();
		return (Message)PacketParserUtils.parseMessage(p);
	}
}
