/*
 * Contract for building a Packet from an XmlPullParser; implementations may throw any exception.
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;

public interface PacketProvider
{
	public Packet parsePacket(XmlPullParser parser) throws Exception;
}
