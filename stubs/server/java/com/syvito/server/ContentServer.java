/* Stand-in for the app's content servers (<destination>.updates.appvendor.example, <destination>.appvendor.example/api,
   image, feed and news hosts), which can't be had here. It serves stubs/server/data/<host>/<path> and computes the
   API answers from that data. Runs and tests reach it through the JVM's http.proxyHost/http.proxyPort settings,
   so the app keeps its own URLs. Not part of the app. Run alone: java stubs/server/java/com/syvito/server/ContentServer.java [port] */
package com.syvito.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

	public static final Path DATA = Paths.get(System.getProperty("content.data", "stubs/server/data"));

	/** Every request seen, as "METHOD host/path?query". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The bodies of the POSTs received, by host/path. */
	public final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private volatile boolean down;

	public ContentServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points this JVM's http traffic at the server. */
	public ContentServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port());
		return this;
	}

	/** While down, every request is answered 503. */
	public void setDown(boolean down) {
		this.down = down;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange x) throws IOException {
		String host = x.getRequestHeaders().getFirst("Host");
		host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
		String path = x.getRequestURI().getPath();
		String query = x.getRequestURI().getRawQuery();
		requests.add(x.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));
		byte[] body = x.getRequestBody().readAllBytes();
		if ("POST".equals(x.getRequestMethod())) posted.add(host + path + "\n" + new String(body, StandardCharsets.UTF_8));
		if (down) {
			send(x, 503, "text/plain", "down".getBytes());
			return;
		}
		Map<String, String> q = parseQuery(query);
		Path dir = DATA.resolve(host).normalize();
		if (!dir.startsWith(DATA)) {
			send(x, 404, "text/plain", new byte[0]);
			return;
		}
		if (newsroom(x, dir, path, q, body)) return;
		if (path.matches("/api/(locations|themes)/?") && q.containsKey("guids")) {
			send(x, 200, "application/json", pick(dir.resolve("api/" + path.split("/")[2] + ".json"), q.get("guids")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path f = dir.resolve(path.substring(1)).normalize();
		if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
			send(x, 404, "text/plain", "not found".getBytes());
			return;
		}
		send(x, 200, type(f), Files.readAllBytes(f));
	}

	// ---- The newspaper (CC) editions' computed answers ----

	/** The news tips received and kept, each as its form fields (k, tip, name, email, pub). */
	public final List<Map<String, String>> tips = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/**
	 * Answers a newspaper edition's request that isn't a plain file; false for any other request.
	 * appfeed?sect=S: the file appfeed-S. circ/auth.php?user&amp;pw (md5 hex)&amp;pub: 1, 0 for a subscriber
	 * who isn't active, -1 for bad credentials. authentication/auth70_xml.jsp?login_id&amp;password: XML with
	 * authenticated Yes or No. Both logins check the host's "users" file (lines: user password active|inactive).
	 * app/newstip.php?pub: keeps the multipart-posted tip and answers 1, or 0 for a tip it already has.
	 */
	private boolean newsroom(HttpExchange x, Path dir, String path, Map<String, String> q, byte[] body) throws IOException {
		if (path.equals("/appfeed") && q.containsKey("sect")) {
			Path f = dir.resolve("appfeed-" + q.get("sect")).normalize();
			if (!f.startsWith(dir) || !Files.isRegularFile(f)) send(x, 404, "text/plain", "not found".getBytes());
			else send(x, 200, "application/xml", Files.readAllBytes(f));
			return true;
		}
		String answer = null;
		if (path.equals("/circ/auth.php") || path.equals("/authentication/auth70_xml.jsp")) {
			boolean keys = path.startsWith("/authentication/");
			String user = q.get(keys ? "login_id" : "user"), pw = q.get(keys ? "password" : "pw");
			answer = "-1";
			Path users = dir.resolve(keys ? "authentication/users" : "circ/users");
			for (String line : Files.isRegularFile(users) ? Files.readAllLines(users) : List.<String>of()) {
				String[] u = line.trim().split("\\s+");
				if (u.length < 3 || !u[0].equals(user)) continue;
				if ((keys ? u[1] : md5(u[1])).equals(pw)) answer = u[2].equals("active") ? "1" : "0";
			}
			if (keys) answer = "<?xml version=\"1.0\"?><auth><authenticated>" + (answer.equals("1") ? "Yes" : "No") + "</authenticated></auth>";
		} else if (path.equals("/app/newstip.php") && "POST".equals(x.getRequestMethod())) {
			Map<String, String> tip = new LinkedHashMap<String, String>();
			Matcher m = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(new String(body, StandardCharsets.UTF_8));
			while (m.find()) tip.put(m.group(1), m.group(2));
			tip.put("pub", q.get("pub"));
			boolean known = false;
			for (Map<String, String> t : tips) known |= t.equals(tip);
			if (!known) tips.add(tip);
			answer = known ? "0" : "1";
		}
		if (answer == null) return false;
		send(x, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The objects of a JSON array file whose "guid" is one of the comma-separated guids, as a JSON array. */
	static String pick(Path file, String guids) throws IOException {
		if (!Files.isRegularFile(file)) return "[]";
		List<String> wanted = List.of(guids.split(","));
		StringBuilder out = new StringBuilder("[");
		for (String obj : topLevelObjects(Files.readString(file))) {
			Matcher m = Pattern.compile("\"guid\"\\s*:\\s*\"([^\"]*)\"").matcher(obj);
			if (m.find() && wanted.contains(m.group(1))) out.append(out.length() > 1 ? "," : "").append(obj);
		}
		return out.append("]").toString();
	}

	/** The top-level objects of a JSON array's text. */
	static List<String> topLevelObjects(String json) {
		List<String> objs = new ArrayList<String>();
		int depth = 0, start = -1;
		boolean inString = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				if (c == '\\') i++;
				else if (c == '"') inString = false;
			} else if (c == '"') inString = true;
			else if (c == '{' && depth++ == 0) start = i;
			else if (c == '}' && --depth == 0) objs.add(json.substring(start, i + 1));
		}
		return objs;
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (query == null) return q;
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static String type(Path f) {
		String n = f.getFileName().toString();
		if (n.endsWith(".json")) return "application/json";
		if (n.endsWith(".xml") || n.endsWith(".atom") || n.endsWith(".rss")) return "application/xml";
		if (n.endsWith(".html")) return "text/html";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg")) return "image/jpeg";
		return "application/octet-stream";
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		ContentServer s = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("content server on 127.0.0.1:" + s.port() + " serving " + DATA.toAbsolutePath());
	}
}
