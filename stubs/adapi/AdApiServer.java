/*
 * Stand-in for the cross-promotion SDK's ad server (adapi.example/api/<name>) and its page hosts
 * (gamewall.example, loading-host.example, sdk-host.example), on 127.0.0.1: HTTPS on 443 with the
 * certificate made at build time (keystore in the standin.keystore property), HTTP on 80. The JVM
 * reaches it through jdk.net.hosts.file (stubs/hosts).
 *
 * Answers come from the request and data.json beside this file: bootNotify without a uiid hands
 * out a new one and with one echoes it; conversion echoes the uiid; getApplicationList,
 * getApplicationInfo and the pages and images come from the data; getIconInfo gives iconCount
 * icons. Every call is recorded with its parameters and headers. A path can be told to answer
 * another HTTP status, or a body that reports failure, or to drop the connection halfway.
 */
package adapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdApiServer implements HttpHandler {

	/** One call as the server received it. */
	public static class Call {
		public final String method;
		public final String path;
		public final Map<String, List<String>> params;
		public final Map<String, String> headers;

		Call(String method, String path, Map<String, List<String>> params, Map<String, String> headers) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.headers = headers;
		}

		public String param(String name) {
			List<String> values = params.get(name);
			return values == null ? null : values.get(0);
		}
	}

	private static AdApiServer running;

	private final File dir;
	private final JSONObject data;
	private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	private final Map<String, Integer> statuses = Collections.synchronizedMap(new HashMap<String, Integer>());
	private final Map<String, String> failures = Collections.synchronizedMap(new HashMap<String, String>());
	private final List<String> cuts = Collections.synchronizedList(new ArrayList<String>());

	private AdApiServer(File dir) throws IOException, JSONException {
		this.dir = dir;
		this.data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
				StandardCharsets.UTF_8));
	}

	/** Starts the server once for this JVM and returns it. */
	public static synchronized AdApiServer start() throws Exception {
		if (running == null) {
			AdApiServer server = new AdApiServer(new File(System.getProperty("standin.data", "stubs/adapi")));
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			for (HttpServer s : new HttpServer[] {https, http}) {
				s.createContext("/", server);
				s.setExecutor(Executors.newCachedThreadPool());
				s.start();
			}
			running = server;
		}
		return running;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** The calls received on a path, oldest first. */
	public List<Call> calls(String path) {
		List<Call> found = new ArrayList<Call>();
		synchronized (calls) {
			for (Call call : calls) {
				if (call.path.equals(path)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	/** Makes the path answer this HTTP status. */
	public void answerStatus(String path, int status) {
		statuses.put(path, status);
	}

	/** Makes the API path answer 200 with a body whose response reports this failure. */
	public void answerFailure(String path, String response) {
		failures.put(path, response);
	}

	/** Makes the path send the first half of its body, then drop the connection. */
	public void answerCut(String path) {
		cuts.add(path);
	}

	/** Forgets the calls and goes back to answering from the data. */
	public void reset() {
		calls.clear();
		statuses.clear();
		failures.clear();
		cuts.clear();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			Map<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
				headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
			}
			Call call = new Call(exchange.getRequestMethod(), path, params, headers);
			calls.add(call);

			Integer status = statuses.get(path);
			if (status != null) {
				send(exchange, status, "text/plain", ("status " + status).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/")) {
				JSONObject answer = answer(path.substring("/api/".length()), call);
				if (failures.containsKey(path)) {
					answer.put("response", failures.get(path));
				}
				send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (data.getJSONObject("pages").has(path)) {
				send(exchange, 200, "text/html; charset=UTF-8",
						data.getJSONObject("pages").getString(path).getBytes(StandardCharsets.UTF_8));
			} else if (data.getJSONObject("files").has(path)) {
				File file = new File(dir, data.getJSONObject("files").getString(path));
				byte[] body = Files.readAllBytes(file.toPath());
				if (cuts.contains(path)) {
					exchange.sendResponseHeaders(200, 0);
					exchange.getResponseBody().write(body, 0, body.length / 2);
					exchange.getResponseBody().flush();
					throw new IOException("connection dropped");
				}
				send(exchange, 200, path.endsWith(".gif") ? "image/gif" : "image/png", body);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String name, Call call) throws JSONException {
		JSONObject answer = new JSONObject().put("response", "OK");
		if (name.equals("bootNotify")) {
			String uiid = call.param("uiid");
			answer.put("uiid", uiid != null ? uiid : UUID.randomUUID().toString());
		} else if (name.equals("conversion")) {
			answer.put("uiid", call.param("uiid"));
		} else if (name.equals("getApplicationList")) {
			answer.put("applicationList", data.getJSONArray("applicationList"));
		} else if (name.equals("getApplicationInfo")) {
			JSONObject info = data.getJSONObject("applicationInfo");
			for (java.util.Iterator<String> keys = info.keys(); keys.hasNext();) {
				String key = keys.next();
				answer.put(key, info.get(key));
			}
		} else if (name.equals("getIconInfo")) {
			JSONArray source = data.getJSONArray("icons");
			JSONArray icons = new JSONArray();
			int count = Integer.parseInt(call.param("iconCount"));
			for (int i = 0; i < count; i++) {
				icons.put(source.getJSONObject(i % source.length()));
			}
			answer.put("icons", icons);
		}
		return answer;
	}

	private static void parse(String query, Map<String, List<String>> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
