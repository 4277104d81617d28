/*
 * An IQ that is typed RESULT on construction and whose child element is an empty ping.
 */
package org.jivesoftware.smack.packet;

public class Ping extends IQ
{

	public Ping()
	{
		this.setType(Type.RESULT);
	}

	@Override
	public String getChildElementXML()
	{
		return "<ping/>";
	}

}
