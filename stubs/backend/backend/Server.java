package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the app's own HTTP server, which can't be had: a small working replacement on the
 * JDK's HTTP server. Every path under /HC_APPClient/ is dispatched by its name (such as
 * "client-method/login.json" or "uploadFile.action") to a handler that an area class registers;
 * form fields come urlencoded or multipart, uploaded parts are stored under the data folder and
 * served back from /files/. State lives in memory (see Store).
 */
public class Server {

	/** One call: its form fields and its uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, File> files = new HashMap<String, File>();

		public String p(String key) {
			return params.get(key);
		}

		public String p(String key, String def) {
			String v = params.get(key);
			return v == null || v.length() == 0 ? def : v;
		}

		public int i(String key, int def) {
			try {
				return Integer.parseInt(params.get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	public interface Handler {
		/** Returns the whole JSON answer (see ok and fail). */
		JSONObject handle(Request r) throws Exception;
	}

	private static final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private static HttpServer http;
	public static File dataDir;
	public static String base;

	public static void register(String name, Handler h) {
		handlers.put(name, h);
	}

	/** A resp_code 0 answer with its payload under "body" (none when body is null). */
	public static JSONObject ok(Object body) throws Exception {
		JSONObject o = new JSONObject();
		o.put("resp_code", 0);
		o.put("resp_msg", "ok");
		if (body != null)
			o.put("body", body);
		return o;
	}

	public static JSONObject fail(String msg) throws Exception {
		JSONObject o = new JSONObject();
		o.put("resp_code", 1);
		o.put("resp_msg", msg);
		return o;
	}

	/** The URL that serves a stored file back. */
	public static String fileUrl(File f) {
		return base + "files/" + f.getName();
	}

	/** Keeps bytes as a file in the data folder and returns it. */
	public static File store(byte[] data, String suffix) throws IOException {
		File f = new File(dataDir, Store.nextId() + "_" + System.nanoTime() + suffix);
		Files.write(f.toPath(), data);
		return f;
	}

	/** Starts the server on 127.0.0.1:port, once; the areas register their endpoints here. */
	public static synchronized void start(int port, File dir) throws IOException {
		if (http != null)
			return;
		dataDir = dir;
		dir.mkdirs();
		base = "http://127.0.0.1:" + port + "/";
		Areas.registerAll();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.createContext("/", Server::serve);
		http.start();
	}

	public static synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/files/")) {
				File f = new File(dataDir, new File(path.substring(7)).getName());
				if (f.isFile()) {
					out = Files.readAllBytes(f.toPath());
					type = "application/octet-stream";
				} else {
					status = 404;
					out = new byte[0];
				}
			} else {
				String name = path.replaceFirst("^/+(HC_APPClient/)?", "");
				Handler h = handlers.get(name);
				if (h == null) {
					status = 404;
					out = ("no endpoint " + name).getBytes(StandardCharsets.UTF_8);
				} else {
					Request r = parse(ex);
					JSONObject answer;
					synchronized (Store.class) {
						answer = h.handle(r);
					}
					out = answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// the Qiniu SDK takes an answer without a request id for a foreign server (MediaApi.upload)
		requestId(ex.getResponseHeaders(), Long.toString(System.nanoTime()));
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/**
	 * Adds the header "X-Reqid" spelled so: the SDK matches the name exactly, while Headers.set
	 * would send it as "X-reqid", so the name goes into Headers' own map as it is.
	 */
	@SuppressWarnings("unchecked")
	private static void requestId(Headers headers, String id) {
		try {
			Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
			Object map = unsafe.getObject(headers, unsafe.objectFieldOffset(Headers.class.getDeclaredField("map")));
			((Map<String, List<String>>) map).put("X-Reqid", Collections.singletonList(id));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Request parse(HttpExchange ex) throws IOException {
		Request r = new Request();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			form(query, r);
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/")) {
			multipart(body, ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.ISO_8859_1), r);
		}
		return r;
	}

	private static void form(String s, Request r) throws IOException {
		for (String pair : s.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			r.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Request r) throws IOException {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				String fn = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
				String suffix = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')) : "";
				r.files.put(name, store(data, suffix));
			} else {
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** Runs the replacement on its own: java backend.Server [port] [data folder]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File dir = new File(args.length > 1 ? args[1] : "target/backend");
		start(port, dir);
		System.out.println("backend on " + base);
	}
}
