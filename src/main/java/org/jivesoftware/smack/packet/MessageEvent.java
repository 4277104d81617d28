/*
 * Renders an event element in the jabber:client namespace. mAttris supplies its attributes, each
 * added Member becomes a self-closing member element with its own attributes, and the XML-escaped
 * content follows. The member list is created on the first addMember call.
 */
package org.jivesoftware.smack.packet;

import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;
import org.jivesoftware.smack.util.StringUtils;

public class MessageEvent implements PacketExtension
{
	@Override
	public String getElementName()
	{
		return "event";
	}

	@Override
	public String getNamespace()
	{
		return "jabber:client";
	}

	public final AttributeHelper mAttris = new AttributeHelper();
	private String content;

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return content;
	}

	private List<Member> members;
	
	public List<Member> getMembers()
	{
		// The unmodifiable view wraps the live list, so later addMember calls show through it but
		// callers cannot add via it.
		return members == null ? Collections.<Member> emptyList() : Collections.unmodifiableList(members);
	}

	public void addMember(Member m)
	{
		if (members == null)
			members = new LinkedList<Member>();
		members.add(m);
	}

	@Override
	public String toXML()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("<event xmlns=\"jabber:client\" ").append(mAttris.toAttributeXml()).append(">");
		for (Member m : getMembers())
		{
			buf.append("<member").append(m.mAttris.toAttributeXml()).append("/>");
		}
		// TextUtils.isEmpty treats null and "" alike, so neither emits text between the tags.
		if (!TextUtils.isEmpty(content))
		{
			buf.append(StringUtils.escapeForXML(content));
		}
		buf.append("</event>");
		return buf.toString();
	}

	public static class Member
	{
		public final AttributeHelper mAttris = new AttributeHelper();
	}
}
