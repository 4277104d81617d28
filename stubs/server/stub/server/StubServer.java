package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for TongXiang's back end (api.service.example, api.server.example, api.example, api.app.example and
 * im.server.example): one process that serves the HTTP JSON API (HttpApi), the uploaded files and the version page on
 * the address of api.service.example, port 80, and the XMPP server (XmppServer) on port 37202, both from one in-memory
 * Store. Host names resolve through -Djdk.net.hosts.file=stubs/hosts.
 */
public class StubServer {

	private static final String PREFIX = "/tongxiangapi/";
	private static HttpServer sServer;

	public static synchronized void start() {
		if (sServer != null) {
			return;
		}
		try {
			HttpServer server = HttpServer.create(
					new InetSocketAddress(InetAddress.getByName("api.service.example"), 80), 0);
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-http");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			XmppServer.get().start(37202);
			sServer = server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		if (path.startsWith(HttpApi.FILES) && "GET".equals(x.getRequestMethod())) {
			Store.StoredFile f;
			synchronized (Store.get()) {
				f = Store.get().mFiles.get(path.substring(HttpApi.FILES.length()));
			}
			if (f == null) {
				send(x, 404, "text/plain", new byte[0]);
			} else {
				send(x, 200, f.mType, f.mData);
			}
		} else if (path.equals(PREFIX + "page/version")) {
			Map<String, Object> info;
			synchronized (Store.get()) {
				info = HttpApi.updateInfo(Store.get());
			}
			String html = "<html><head><meta charset=\"utf-8\"><title>版本信息</title></head><body><h3>" + info.get("title")
					+ "</h3><p>" + info.get("content") + "</p></body></html>";
			send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else {
			String json = json(post(path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path, x));
			send(x, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, Object> post(String action, HttpExchange x) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		Map<String, Store.StoredFile> files = new HashMap<String, Store.StoredFile>();
		byte[] body = readAll(x.getRequestBody());
		String type = x.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("multipart/form-data.*boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (m.find()) {
			multipart(body, m.group(1), params, files);
		} else {
			form(new String(body, StandardCharsets.UTF_8), params);
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("ok", 1);
		HttpApi api = new HttpApi(params, files);
		String msg;
		try {
			synchronized (Store.get()) {
				api.answer(action, r);
			}
			api.sendNotices();
			return r;
		} catch (HttpApi.Refusal e) {
			msg = e.getMessage();
		} catch (RuntimeException e) {
			e.printStackTrace();
			msg = "服务器错误";
		}
		r.clear();
		r.put("ok", 0);
		r.put("msg", msg);
		return r;
	}

	private static void send(HttpExchange x, int status, String type, byte[] data) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = x.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void form(String text, Map<String, String> params) throws IOException {
		for (String pair : text.isEmpty() ? new String[0] : text.split("&")) {
			int i = pair.indexOf('=');
			params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, Store.StoredFile> files) {
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		for (int pos = indexOf(b, delim, 0); pos >= 0 && b.length > pos + delim.length + 1
				&& b[pos + delim.length] != '-';) {
			int start = pos + delim.length + 2, headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(b, delim, headEnd + 4);
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, headEnd + 4, next);
			String name = headerValue(head, "[;\\s]name=\"([^\"]*)\""), fileName = headerValue(head, "filename=\"([^\"]*)\"");
			if (fileName == null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Store.StoredFile f = new Store.StoredFile();
				f.mData = data;
				f.mName = fileName;
				f.mType = headerValue(head, "(?i)content-type:\\s*([^\\r\\n]+)");
				files.put(name, f);
			}
			pos = next;
		}
	}

	private static String headerValue(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
			int j = 0;
			while (j < what.length && b[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				return i;
			}
		}
		return -1;
	}

	/** Maps, lists, strings (null as ""), numbers, booleans and HttpApi.Raw as JSON text. */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b.append('}').toString();
		} else if (o instanceof List) {
			for (Object item : (List<?>) o) {
				b.append(b.length() == 0 ? "[" : ",").append(json(item));
			}
			return b.length() == 0 ? "[]" : b.append(']').toString();
		} else if (o instanceof Number || o instanceof Boolean) {
			return o.toString();
		} else if (o instanceof HttpApi.Raw) {
			return ((HttpApi.Raw) o).mJson;
		}
		b.append('"');
		for (char c : (o == null ? "" : o.toString()).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
