/*
 * Turns an XML pull parser that stands on a stanza's start tag into Smack packets: messages,
 * presences, IQs, errors, SASL failures, stream errors and feature lists. Each stanza method reads
 * the start tag's attributes first, then calls next() until the END_TAG at the starting depth, so
 * the parser ends on the stanza's own closing tag. Children it does not handle go to a
 * ProviderManager provider or to childTexts, which reads a subtree into an ordered map of element
 * names to texts. firstChildName, parsePacketExtension and the feature lists are all built on that
 * map.
 */
package org.jivesoftware.smack.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.xmlpull.v1.XmlPullParser;

/**
 * The stanza parsing the packet reader calls; messages keep the attributes of &lt;message&gt; and &lt;body&gt;
 */
public class PacketParserUtils
{
	/**
	 * parseMessage strips these from the attributes it copies off the message tag, so that set
	 * keeps only the remaining ones.
	 */
	private static final String[] STANZA_ATTRIBUTES = { "id", "to", "from", "type", "lang" };

	public static Packet parseMessage(XmlPullParser parser) throws Exception
	{
		Message message = new Message();
		setStanzaAttributes(message, parser);
		String type = parser.getAttributeValue("", "type");
		// Matched by name, e.g. type="groupchat" gives Message.Type.groupchat; an absent or
		// unknown type leaves the Message's default.
		for (Message.Type t : Message.Type.values())
		{
			if (t.name().equals(type))
			{
				message.setType(t);
			}
		}
		message.attributes.parserAttribute(parser);
		for (String name : STANZA_ATTRIBUTES)
		{
			message.attributes.removeAttribute(name);
		}
		int depth = parser.getDepth();
		// Nested end tags lie deeper, so only the message's own end tag stops the loop; the
		// presence and iq loops below work the same way.
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth))
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if ("body".equals(name))
			{
				AttributeHelper attrs = new AttributeHelper();
				attrs.parserAttribute(parser);
				// nextText moves the parser to the body's END_TAG, so the loop goes on after it;
				// lang becomes the body's language and every other attribute, such as type, url or
				// size, is copied onto the Body.
				Message.Body body = message.addBody(attrs.getAttributeValue("lang"), parser.nextText());
				for (String n : attrs.getAttributeNames())
				{
					if (!"lang".equals(n))
					{
						body.attributes.addAttribute(n, attrs.getAttributeValue(n));
					}
				}
			}
			else if ("thread".equals(name))
			{
				message.setThread(parser.nextText());
			}
			else if ("error".equals(name))
			{
				message.setError(parseError(parser));
			}
			else
			{
				// Every other child becomes an extension, and parsePacketExtension reads it
				// through to its END_TAG.
				message.addExtension(parsePacketExtension(name, parser.getNamespace(), parser));
			}
		}
		return message;
	}

	public static Presence parsePresence(XmlPullParser parser) throws Exception
	{
		String type = parser.getAttributeValue("", "type");
		// A missing type means available; any other value must match a Presence.Type name exactly,
		// or valueOf throws and the whole presence fails.
		Presence presence = new Presence(type == null ? Presence.Type.available : Presence.Type.valueOf(type));
		setStanzaAttributes(presence, parser);
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth))
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if ("status".equals(name))
			{
				presence.setStatus(parser.nextText());
			}
			else if ("priority".equals(name))
			{
				// Whitespace around the number is allowed; a non-numeric priority throws
				// NumberFormatException.
				presence.setPriority(Integer.parseInt(parser.nextText().trim()));
			}
			else if ("show".equals(name))
			{
				String show = parser.nextText();
				// An unknown show value leaves the mode unset.
				for (Presence.Mode m : Presence.Mode.values())
				{
					if (m.name().equals(show))
					{
						presence.setMode(m);
					}
				}
			}
			else if ("error".equals(name))
			{
				presence.setError(parseError(parser));
			}
			else
			{
				presence.addExtension(parsePacketExtension(name, parser.getNamespace(), parser));
			}
		}
		return presence;
	}

	public static IQ parseIQ(XmlPullParser parser, Connection connection) throws Exception
	{
		// Read now, because the loop below moves the parser off the iq start tag and its
		// attributes.
		String id = parser.getAttributeValue("", "id");
		String to = parser.getAttributeValue("", "to");
		String from = parser.getAttributeValue("", "from");
		IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
		IQ iq = null;
		XMPPError error = null;
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth))
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			Object provider = ProviderManager.getInstance().getIQProvider(name, parser.getNamespace());
			if ("error".equals(name))
			{
				error = parseError(parser);
			}
			else if ("bind".equals(name))
			{
				Bind bind = new Bind();
				// The jid child's text becomes the bound JID, or null when bind has no jid child.
				bind.setJid(childTexts(parser).get("jid"));
				iq = bind;
			}
			else if (provider instanceof IQProvider)
			{
				iq = ((IQProvider) provider).parseIQ(parser);
			}
			else
			{
				// A child with no provider is read through to its END_TAG and dropped, so the loop
				// stays on the iq's own level.
				childTexts(parser);
			}
		}
		// An iq with no parsed child becomes an IQ with no child XML; when there are several
		// children, the last one parsed wins.
		if (iq == null)
		{
			iq = new IQ()
			{
				@Override
				public String getChildElementXML()
				{
					return null;
				}
			};
		}
		iq.setPacketID(id);
		iq.setTo(to);
		iq.setFrom(from);
		iq.setType(type);
		iq.setError(error);
		return iq;
	}

	public static Collection<String> parseMechanisms(XmlPullParser parser) throws Exception
	{
		// Child texts in document order, e.g. mechanisms PLAIN then DIGEST-MD5 give [PLAIN,
		// DIGEST-MD5]; a repeated element name still keeps its value under a suffixed key.
		return childTexts(parser).values();
	}

	public static Collection<String> parseCompressionMethods(XmlPullParser parser) throws Exception
	{
		return childTexts(parser).values();
	}

	public static SASLMechanism.Failure parseSASLFailure(XmlPullParser parser) throws Exception
	{
		// The failure condition is the first child's element name, not its text.
		return new SASLMechanism.Failure(firstChildName(parser));
	}

	public static StreamError parseStreamError(XmlPullParser parser) throws Exception
	{
		return new StreamError(firstChildName(parser));
	}

	public static XMPPError parseError(XmlPullParser parser) throws Exception
	{
		String type = parser.getAttributeValue("", "type");
		String code = parser.getAttributeValue("", "code");
		String condition = firstChildName(parser);
		// A missing code gives 0; type is upper-cased before XMPPError.Type.valueOf, so a value
		// matching no constant throws IllegalArgumentException.
		return new XMPPError(code == null ? 0 : Integer.parseInt(code),
				type == null ? null : XMPPError.Type.valueOf(type.toUpperCase()), condition, null,
				new ArrayList<PacketExtension>());
	}

	/** without a provider: the element's attributes and the texts of its children as the values */
	public static PacketExtension parsePacketExtension(String elementName, String namespace, XmlPullParser parser)
			throws Exception
	{
		// Without a provider, attributes are set first and child texts after them, so a child that
		// shares an attribute's name sets that name again.
		Object provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
		if (provider instanceof PacketExtensionProvider)
		{
			return ((PacketExtensionProvider) provider).parseExtension(parser);
		}
		DefaultPacketExtension extension = new DefaultPacketExtension(elementName, namespace);
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			extension.setValue(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		for (Map.Entry<String, String> e : childTexts(parser).entrySet())
		{
			extension.setValue(e.getKey(), e.getValue());
		}
		return extension;
	}

	private static void setStanzaAttributes(Packet packet, XmlPullParser parser)
	{
		// type is left to the callers, because message and presence each turn it into their own
		// enum.
		packet.setPacketID(parser.getAttributeValue("", "id"));
		packet.setTo(parser.getAttributeValue("", "to"));
		packet.setFrom(parser.getAttributeValue("", "from"));
	}

	/** the text of each descendant element by name (a repeated name gets "name#n"), up to the end of the current one */
	private static Map<String, String> childTexts(XmlPullParser parser) throws Exception
	{
		// Insertion order is kept, and parseMechanisms and firstChildName rely on it.
		Map<String, String> texts = new LinkedHashMap<String, String>();
		int depth = parser.getDepth();
		String name = null;
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth))
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				name = parser.getName();
				if (texts.containsKey(name))
				{
					// The map's size becomes the suffix: mechanism, mechanism, mechanism give the
					// keys mechanism, mechanism#1 and mechanism#2.
					name = name + "#" + texts.size();
				}
				texts.put(name, "");
			}
			else if (parser.getEventType() == XmlPullParser.TEXT && name != null)
			{
				// Text events directly after a start tag are appended; any other event clears
				// name, so <a>x<b>y</b>z</a> gives a=x and b=y, and z is dropped.
				texts.put(name, texts.get(name) + parser.getText());
			}
			else
			{
				name = null;
			}
		}
		return texts;
	}

	private static String firstChildName(XmlPullParser parser) throws Exception
	{
		for (String name : childTexts(parser).keySet())
		{
			// Names beginning with text are passed over, so an error's text child never becomes
			// its condition; the result is null when no other child exists.
			if (!name.startsWith("text"))
			{
				return name;
			}
		}
		return null;
	}
}
