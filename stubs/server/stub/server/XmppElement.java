/*
 * Any end tag closes the element being read without its name being compared to the start tag's,
 * whereas XML requires the two names to match.
 */
package stub.server;

import java.io.IOException;
import java.io.PushbackReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stanza of the XMPP stand-in: an element kept with its attributes, namespace declarations and children as read,
 * written out again by toXml.
 */
public class XmppElement {

	private static final Pattern NAME = Pattern.compile("[^\\s/]+");
	private static final Pattern ATTR = Pattern.compile("([^\\s=/]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
	private static final Pattern ENTITY = Pattern.compile("&(lt|gt|amp|quot|apos|#x[0-9a-fA-F]+|#[0-9]+);");

	public final String mName;
	public final Map<String, String> mAttrs = new LinkedHashMap<String, String>();
	public final List<Object> mChildren = new ArrayList<Object>();

	public XmppElement(String name) {
		mName = name;
	}

	/** The next token of the stream: a tag as "<" + what stands between its brackets, or raw text; null at the end. */
	public static String token(PushbackReader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c = in.read();
		if (c < 0) {
			return null;
		}
		if (c == '<') {
			char quote = 0;
			while ((c = in.read()) >= 0 && (c != '>' || quote != 0)) {
				if (c == '"' || c == '\'') {
					quote = quote == 0 ? (char) c : quote == c ? 0 : quote;
				}
				sb.append((char) c);
			}
			return c < 0 ? null : "<" + sb;
		}
		while (c >= 0 && c != '<') {
			sb.append((char) c);
			c = in.read();
		}
		if (c >= 0) {
			in.unread(c);
		}
		return sb.toString();
	}

	/** Reads the rest of the element whose start tag token is given, up to its end tag. */
	public static XmppElement read(String startTag, PushbackReader in) throws IOException {
		boolean empty = startTag.endsWith("/");
		Matcher m = NAME.matcher(startTag);
		m.find();
		XmppElement e = new XmppElement(m.group());
		m = ATTR.matcher(startTag);
		while (m.find()) {
			e.mAttrs.put(m.group(1), unescape(m.group(2) != null ? m.group(2) : m.group(3)));
		}
		while (!empty) {
			String t = token(in);
			if (t == null) {
				throw new IOException("end of stream");
			} else if (t.startsWith("</")) {
				return e;
			} else if (t.startsWith("<?") || t.startsWith("<!")) {
				continue;
			} else if (t.startsWith("<")) {
				e.mChildren.add(read(t.substring(1), in));
			} else {
				e.mChildren.add(unescape(t));
			}
		}
		return e;
	}

	private static String unescape(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String n = m.group(1);
			String r = n.equals("lt") ? "<" : n.equals("gt") ? ">" : n.equals("amp") ? "&" : n.equals("quot") ? "\""
					: n.equals("apos") ? "'" : new String(Character.toChars(n.startsWith("#x")
					? Integer.parseInt(n.substring(2), 16) : Integer.parseInt(n.substring(1))));
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		return m.appendTail(sb).toString();
	}

	public String attr(String name) {
		return mAttrs.get(name);
	}

	public XmppElement child(String name) {
		for (Object o : mChildren) {
			if (o instanceof XmppElement && ((XmppElement) o).mName.equals(name)) {
				return (XmppElement) o;
			}
		}
		return null;
	}

	public String text() {
		StringBuilder sb = new StringBuilder();
		for (Object o : mChildren) {
			if (o instanceof String) {
				sb.append(o);
			}
		}
		return sb.toString();
	}

	public XmppElement copy() {
		XmppElement e = new XmppElement(mName);
		e.mAttrs.putAll(mAttrs);
		e.mChildren.addAll(mChildren);
		return e;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(mName);
		for (Map.Entry<String, String> a : mAttrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (mChildren.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Object o : mChildren) {
			if (o instanceof XmppElement) {
				((XmppElement) o).write(sb);
			} else {
				sb.append(escape((String) o));
			}
		}
		sb.append("</").append(mName).append('>');
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
