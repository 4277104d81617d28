/*
 * Holds XML attributes as a name-to-value map that is created on the first write. It is filled
 * from a pull parser or by explicit calls, and rendered as attribute text for an element's start
 * tag. A repeated name overwrites the earlier value, and output order follows HashMap iteration
 * rather than insertion order.
 */
package org.jivesoftware.smack.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class AttributeHelper
{
	private Map<String, String> mapAttribute;

	/**
	 * Copies every attribute of the parser's current start tag. XmlPullParser reports -1 when not
	 * on a start tag, and the count > 0 check skips that case without creating the map.
	 */
	public void parserAttribute(XmlPullParser parser)
	{
		int count = parser.getAttributeCount();
		if (count > 0)
		{
			if (mapAttribute == null)
			{
				mapAttribute = new HashMap<String, String>();
			}
			for (int i = 0; i < count; i++)
			{
				mapAttribute.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
		}
	}

	public void addAttribute(String attriName, String attriValue)
	{
		// Empty names and null values are dropped silently, leaving the map untouched.
		if (attriName == null || attriName.length() == 0 || attriValue == null)
			return;
		if (mapAttribute == null)
		{
			mapAttribute = new HashMap<String, String>();
		}
		mapAttribute.put(attriName, attriValue);
	}

	public void addAttributes(Map<String, String> attriMap)
	{
		if (attriMap == null)
			return;
		if (mapAttribute == null)
		{
			mapAttribute = new HashMap<String, String>();
		}
		mapAttribute.putAll(attriMap);
	}

	public void removeAttribute(String attriName)
	{
		if (mapAttribute != null)
		{
			mapAttribute.remove(attriName);
		}
	}

	public Collection<String> getAttributeNames()
	{
		return mapAttribute == null ? Collections.<String> emptySet() : Collections.unmodifiableCollection(mapAttribute.keySet());
	}

	public String getAttributeValue(String key)
	{
		return mapAttribute == null ? null : mapAttribute.get(key);
	}

	/**
	 * Each entry becomes a space-prefixed pair, e.g. {id=7} gives ` id="7"`; with nothing stored
	 * the result is "".
	 */
	public String toAttributeXml()
	{
		if (mapAttribute != null)
		{
			StringBuilder buf = new StringBuilder();
			for (String s : getAttributeNames())
			{
				buf.append(" ").append(s).append("=\"").append(StringUtils.escapeForXML(getAttributeValue(s))).append("\"");
			}
			return buf.toString();
		}
		else
		{
			return "";
		}
	}
}
