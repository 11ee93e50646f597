// Stand-in for the app's server (SERVER_URL), which cannot be had: written from the app's callers.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server on 127.0.0.1. The caller's account is the X-Account header, sent with an
 * "Authorization: GoogleLogin auth=TOKEN" header (the token is not checked).
 * POST /register, /unregister (DeviceRegistrar), POST /send (MessageSender) and
 * GET /push?devregid=ID, which drains the pushes queued for that registration id, one per line,
 * each form-encoded (the GCM stand-in's device side reads it). A message_ind whose msg carries an
 * invitation passes the message-trust check: it goes to someone who has not added the sender yet.
 */
public final class ServerStub {

	/** Accepted /send requests per sender and day. */
	public static final int MAX_REQUEST = 20;

	private static HttpServer server;
	private static ServerStub current;

	/** One account's registration: loc and msg hold the hashes of the accounts it trusts. */
	private static final class Registration {
		String devregid;
		Map<String, String> device = new HashMap<String, String>();
		List<String> loc = new ArrayList<String>();
		List<String> msg = new ArrayList<String>();
	}

	private final Map<String, Registration> registrations = new HashMap<String, Registration>();
	private final Map<String, List<String>> pushes = new HashMap<String, List<String>>();
	private final Map<String, Integer> requests = new HashMap<String, Integer>();

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("server stand-in on http://127.0.0.1:" + port);
	}

	/** Starts a fresh server (port 0: any free port); returns the port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		final ServerStub stub = new ServerStub();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> stub.handle(exchange));
		current = stub;
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			current = null;
		}
	}

	/** What the running server keeps for the account (devregid, loc_accounts, msg_accounts), or null. */
	public static Map<String, String> registration(String account) {
		ServerStub stub = current;
		if (stub == null) {
			return null;
		}
		synchronized (stub) {
			Registration r = stub.registrations.get(account);
			if (r == null) {
				return null;
			}
			Map<String, String> m = new HashMap<String, String>(r.device);
			m.put("devregid", r.devregid);
			m.put("loc_accounts", String.join(",", r.loc));
			m.put("msg_accounts", String.join(",", r.msg));
			return m;
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> p = parse("POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : query);
		String account = ex.getRequestHeaders().getFirst("X-Account");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		boolean authed = account != null && auth != null && auth.startsWith("GoogleLogin auth=")
				&& auth.length() > "GoogleLogin auth=".length();
		if (path.equals("/push")) {
			List<String> queued = pushes.remove(p.get("devregid"));
			reply(ex, 200, queued == null ? "" : String.join("\n", queued));
		} else if (!authed) {
			reply(ex, 401, "error ( not registered )");
		} else if (path.equals("/register")) {
			String id = p.get("devregid");
			if (id == null || id.isEmpty() || id.equals("none")) {
				reply(ex, 400, "error ( no devregid )");
				return;
			}
			Registration r = registrations.get(account);
			r = r == null ? new Registration() : r;
			r.devregid = id;
			for (String k : new String[] { "deviceId", "deviceName", "app_id", "app_version", "mode" }) {
				r.device.put(k, p.get(k));
			}
			if (p.containsKey("loc_accounts")) {
				r.loc = hashes(p.get("loc_accounts"));
			}
			if (p.containsKey("msg_accounts")) {
				r.msg = hashes(p.get("msg_accounts"));
			}
			registrations.put(account, r);
			reply(ex, 200, "OK");
		} else if (path.equals("/unregister")) {
			registrations.remove(account);
			reply(ex, 200, "OK");
		} else if (path.equals("/send")) {
			send(ex, account, p);
		} else {
			reply(ex, 404, "error ( unknown " + path + " )");
		}
	}

	private void send(HttpExchange ex, String from, Map<String, String> p) throws IOException {
		Registration me = registrations.get(from);
		String to = p.get("to");
		String cmd = p.get("cmd");
		Registration target = to == null ? null : registrations.get(to);
		String day = from + " " + LocalDate.now();
		int count = requests.containsKey(day) ? requests.get(day) : 0;
		String hash = String.valueOf(from.hashCode());
		if (me == null || (p.containsKey("devregid") && !p.get("devregid").equals(me.devregid))) {
			reply(ex, 403, "error ( not registered )");
		} else if (target == null) {
			reply(ex, 404, "error ( no registration for " + to + ")");
		} else if (("location_req".equals(cmd) || "ping_req".equals(cmd)) && !target.loc.contains(hash)) {
			reply(ex, 403, "error ( " + from + " not trusted by " + to + ": location)");
		} else if ("message_ind".equals(cmd) && !target.msg.contains(hash)
				&& !String.valueOf(p.get("msg")).contains("<invitation>")) {
			reply(ex, 403, "error ( " + from + " not trusted by " + to + ": message)");
		} else if (count >= MAX_REQUEST) {
			reply(ex, 503, "error ( exceed max_request: " + MAX_REQUEST + " )");
		} else {
			requests.put(day, count + 1);
			Map<String, String> push = new LinkedHashMap<String, String>(p);
			push.keySet().removeAll(Arrays.asList("to", "devregid", "deviceId", "app_id", "app_version"));
			push.put("from", from);
			push.put("srv_time", String.valueOf(System.currentTimeMillis()));
			pushes.computeIfAbsent(target.devregid, k -> new ArrayList<String>()).add(format(push));
			reply(ex, 200, "OK");
		}
	}

	private static List<String> hashes(String list) {
		List<String> out = new ArrayList<String>();
		for (String h : list.split(",")) {
			if (!h.trim().isEmpty()) {
				out.add(h.trim());
			}
		}
		return out;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Decodes application/x-www-form-urlencoded text; a name without "=" gets "". */
	public static Map<String, String> parse(String form) throws UnsupportedEncodingException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (form != null) {
			for (String pair : form.split("&")) {
				if (!pair.isEmpty()) {
					int i = pair.indexOf('=');
					m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
							i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	public static String format(Map<String, String> m) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
