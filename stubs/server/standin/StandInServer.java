// Stand-in for the app's server, which can't be had. One process plays both of the app's hosts:
// 127.0.0.1:8080 answers the JSON API (every path under /SJB_INTERFACE/ and /interface/, whatever
// the Host header; stubs/hosts points the app's host names here) from Store, and 127.0.0.1:80 is
// the image host: files under /files/ (stubs/server/files) and /upload/ (a temp folder), and
// POST /tools/upload_ajax.ashx (multipart, action=footprint or UpHeadImage) that saves the image
// there and joins it to its article or user. Seed: -Dstandin.seed=..., else stubs/server/seed.json
// under the working directory.
// Run alone: java -cp <classes>:<gson jar> standin.StandInServer
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	private static StandInServer instance;
	private final Store store;
	private final File base, uploads;
	private final AtomicInteger seq = new AtomicInteger();
	private final HttpServer apiServer, imageServer;

	/** Starts the server once per JVM and returns it. */
	public static synchronized StandInServer start() {
		if (instance == null) {
			try {
				instance = new StandInServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	public static void main(String[] args) {
		start();
		String host = System.getProperty("standin.host", "127.0.0.1");
		System.out.println("stand-in server: API on " + host + ":8080, image host on " + host + ":80");
	}

	/** Stops both listeners; the next start() begins anew from the seed. */
	public static synchronized void stop() {
		if (instance != null) {
			instance.apiServer.stop(0);
			instance.imageServer.stop(0);
			instance = null;
		}
	}

	/** The server's data, for tests to read and change. */
	public Store store() {
		return store;
	}

	/** The folder that holds uploaded files (served as /upload/...). */
	public File uploadDir() {
		return uploads;
	}

	private StandInServer() throws IOException {
		File seed = new File(System.getProperty("standin.seed", "stubs/server/seed.json")).getAbsoluteFile();
		base = seed.getParentFile();
		uploads = Files.createTempDirectory("standin-upload").toFile();
		store = new Store(seed);
		apiServer = serve(8080, this::api);
		imageServer = serve(80, this::image);
	}

	private static HttpServer serve(int port, HttpHandler h) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(System.getProperty("standin.host", "127.0.0.1"), port), 0);
		s.createContext("/", x -> {
			try {
				h.handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				send(x, 500, String.valueOf(e), "text/plain;charset=UTF-8");
			}
		});
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		return s;
	}

	private void api(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		form(x.getRequestURI().getRawQuery(), p);
		form(new String(x.getRequestBody().readAllBytes(), UTF_8), p);
		JsonObject r = path.matches("/(SJB_INTERFACE|interface)/\\w+\\.json")
				? store.handle(path.substring(path.lastIndexOf('/') + 1, path.length() - 5), p) : null;
		if (r == null) send(x, 404, "not found", "text/plain");
		else send(x, 200, r.toString(), "application/json;charset=UTF-8");
	}

	/** k=v&amp;k=v as the app sends it: some values URL-encoded, most raw text. */
	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
		}
	}

	private static String decode(String v) {
		try {
			return URLDecoder.decode(v, UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	private void image(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		if (path.equals("/tools/upload_ajax.ashx")) {
			upload(x);
			return;
		}
		File f = path.contains("..") ? null : path.startsWith("/files/") ? new File(base, path)
				: path.startsWith("/upload/") ? new File(uploads, path.substring(8)) : null;
		if (f == null || !f.isFile()) {
			send(x, 404, "not found", "text/plain");
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		String n = f.getName();
		x.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
		x.sendResponseHeaders(200, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	/** multipart/form-data: text fields and one file ("image"). */
	private void upload(HttpExchange x) throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
		String body = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
		Map<String, String> f = new HashMap<>();
		String fileName = null;
		byte[] file = null;
		for (String part : m.find() ? body.split(Pattern.quote("--" + m.group(1))) : new String[0]) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find()) continue;
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			String value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
			if (fn.find()) {
				fileName = fn.group(1);
				file = value.getBytes(ISO_8859_1);
			} else f.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
		}
		String err = "没有上传文件", rel = null;
		if (file != null) {
			int dot = fileName.lastIndexOf('.');
			rel = "upload/" + f.getOrDefault("action", "").replaceAll("\\W", "") + "_" + seq.incrementAndGet()
					+ (dot < 0 ? ".jpg" : fileName.substring(dot).replaceAll("[^.\\w]", ""));
			File out = new File(uploads, rel.substring(7));
			Files.write(out.toPath(), file);
			err = store.upload(f.getOrDefault("action", ""), f, rel);
			if (err != null) out.delete();
		}
		JsonObject r = Store.obj("status", err == null ? 1 : 0, "msg", err == null ? "上传成功" : err, "path", err == null ? rel : "");
		send(x, 200, r.toString(), "application/json;charset=UTF-8");
	}

	private static void send(HttpExchange x, int code, String body, String type) throws IOException {
		byte[] b = body.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}
}
