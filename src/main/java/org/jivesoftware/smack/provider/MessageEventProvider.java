/*
 * Builds a MessageEvent from the parser positioned on the start tag and leaves the parser on the
 * matching end tag.
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses &lt;event xmlns="jabber:client"&gt;: its attributes, &lt;member&gt; children and text
 */
public class MessageEventProvider implements PacketExtensionProvider
{
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception
	{
		MessageEvent event = new MessageEvent();
		event.mAttris.parserAttribute(parser);
		StringBuilder content = new StringBuilder();
		// The depth of the event's start tag stops the loop only at its own end tag, so nested end
		// tags such as that of member do not end it.
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth))
		{
			if (parser.getEventType() == XmlPullParser.START_TAG && "member".equals(parser.getName()))
			{
				MessageEvent.Member m = new MessageEvent.Member();
				m.mAttris.parserAttribute(parser);
				event.addMember(m);
			}
			else if (parser.getEventType() == XmlPullParser.TEXT)
			{
				// Text inside member elements is appended as well, since every text event below
				// the event counts.
				content.append(parser.getText());
			}
		}
		event.setContent(content.toString());
		return event;
	}
}
