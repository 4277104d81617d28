/*
 * Holds an XMPP message stanza and writes it as XML. toXML emits the message attributes, then
 * every body in insertion order, each with its own language and AttributeHelper, then the thread,
 * any error and the extensions. Attribute values and text pass through StringUtils.escapeForXML.
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Smack's message with the project's custom attributes on &lt;message&gt; and &lt;body&gt;
 */
public class Message extends Packet
{
	/**
	 * Extra attributes, written into the start tag after id, to, from and type.
	 */
	public final AttributeHelper attributes = new AttributeHelper();

	private Type type = Type.normal;
	private String thread;
	private final List<Body> bodies = new ArrayList<Body>();

	public Message()
	{
	}

	public Message(String to, Type type)
	{
		setTo(to);
		this.type = type;
	}

	public Type getType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public String getBody()
	{
		// Only the first body counts; with no bodies the result is null.
		return bodies.isEmpty() ? null : bodies.get(0).getMessage();
	}

	public void setBody(String body)
	{
		// Replaces all bodies, so a null argument leaves the message with no body at all.
		bodies.clear();
		if (body != null)
		{
			// The body gets no language, so no xml:lang attribute is written for it.
			addBody(null, body);
		}
	}

	public Body addBody(String language, String body)
	{
		Body b = new Body(language, body);
		bodies.add(b);
		return b;
	}

	public Collection<Body> getBodies()
	{
		// A read-only view; bodies are added only through addBody or setBody.
		return Collections.unmodifiableList(bodies);
	}

	public String getThread()
	{
		return thread;
	}

	public void setThread(String thread)
	{
		this.thread = thread;
	}

	@Override
	public String toXML()
	{
		StringBuilder buf = new StringBuilder("<message");
		appendAttribute(buf, "id", getPacketID());
		appendAttribute(buf, "to", getTo());
		appendAttribute(buf, "from", getFrom());
		// normal is the XMPP default when type is absent, so it is left out of the XML.
		if (type != Type.normal)
		{
			appendAttribute(buf, "type", type.name());
		}
		buf.append(attributes.toAttributeXml()).append(">");
		for (Body b : bodies)
		{
			buf.append("<body");
			// A null language skips the attribute.
			appendAttribute(buf, "xml:lang", b.getLanguage());
			buf.append(b.attributes.toAttributeXml()).append(">");
			buf.append(StringUtils.escapeForXML(b.getMessage())).append("</body>");
		}
		if (thread != null)
		{
			buf.append("<thread>").append(StringUtils.escapeForXML(thread)).append("</thread>");
		}
		if (getError() != null)
		{
			buf.append(getError().toXML());
		}
		buf.append(getExtensionsXML()).append("</message>");
		return buf.toString();
	}

	private static void appendAttribute(StringBuilder buf, String name, String value)
	{
		if (value != null)
		{
			buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(value)).append("\"");
		}
	}

	public static class Body
	{
		public final AttributeHelper attributes = new AttributeHelper();

		private final String language;
		private final String message;

		Body(String language, String message)
		{
			this.language = language;
			// Null text becomes empty, so toXML writes an empty body element.
			this.message = message == null ? "" : message;
		}

		public String getLanguage()
		{
			return language;
		}

		public String getMessage()
		{
			return message;
		}
	}

	public enum Type
	{
		normal, chat, groupchat, headline, error
	}
}
