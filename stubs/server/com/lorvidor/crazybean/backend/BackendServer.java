// Stand-in for the app's backend (its own server cannot be had), written from the app's callers:
// the HTTP server, route table, sessions by JSESSIONID and the shared state the route classes use.
package com.lorvidor.crazybean.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.map.ObjectMapper;

public class BackendServer {

	/** Thrown by requireStudent: answered with 401. */
	public static class Unauthorized extends RuntimeException {
		public Unauthorized() {
			super("请先登录");
		}
	}

	public static final ObjectMapper JSON = new ObjectMapper();

	private static BackendServer running;

	public final File dataDir = new File("stubs/server/data/");
	public final FileStore files = new FileStore();
	public final MasterRoutes master = new MasterRoutes();
	public final StudentRoutes students = new StudentRoutes();
	public final MessageRoutes messages = new MessageRoutes();
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	private final AtomicLong ids = new AtomicLong(1000);

	/** The route classes; each registers its paths (a later one replaces an earlier one's path). */
	private void registerAll() throws Exception {
		new FileRoutes().register(this);
		master.register(this);
		students.register(this);
		messages.register(this);
		new TopicRoutes().register(this);
		new AskRoutes().register(this);
		new MySpaceRoutes().register(this);
		new QuestionRoutes().register(this);
	}

	/** Starts the server on 127.0.0.1:port, once per class loader: a second call returns the running server. */
	public static synchronized BackendServer start(int port) throws Exception {
		if (running != null) {
			return running;
		}
		BackendServer s = new BackendServer();
		s.registerAll();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		http.createContext("/", s::serve);
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.start();
		running = s;
		System.out.println("backend listening on 127.0.0.1:" + port + ", data " + s.dataDir.getAbsolutePath());
		return s;
	}

	/** Args: [port]; the port defaults to serverUri's in src/main/assets/config.properties. */
	public static void main(String[] args) throws Exception {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			Properties p = new Properties();
			InputStream in = new FileInputStream("src/main/assets/config.properties");
			try {
				p.load(in);
			} finally {
				in.close();
			}
			port = URI.create(p.getProperty("serverUri").trim()).getPort();
		}
		start(port);
	}

	/** A path ending in "/" matches every path below it; the rest is Request.suffix. */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** A shared list of rows by name, made on first use; synchronize on it when iterating. */
	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			tables.putIfAbsent(name, Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
			t = tables.get(name);
		}
		return t;
	}

	/** The first row of the table whose field has the value's text, or null. */
	public Map<String, Object> find(String table, String field, Object value) {
		List<Map<String, Object>> rows = table(table);
		synchronized (rows) {
			for (Map<String, Object> row : rows) {
				if (String.valueOf(value).equals(row.get(field))) {
					return row;
				}
			}
		}
		return null;
	}

	/** A new id, unique within this server. */
	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** The logged-in student's id of the request's session, else Unauthorized (401). */
	public static String requireStudent(Request request) {
		String id = request.session.studentId;
		if (id == null) {
			throw new Unauthorized();
		}
		return id;
	}

	/** A ResultDTO: the answer and its message. */
	public static Map<String, Object> result(boolean isSuccess, String message) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("isSuccess", isSuccess);
		result.put("message", message);
		return result;
	}

	private void serve(HttpExchange ex) {
		int status = 500;
		try {
			String path = ex.getRequestURI().getPath();
			Handler handler = routes.get(path);
			String suffix = null;
			if (handler == null) {
				String prefix = "";
				for (Map.Entry<String, Handler> e : routes.entrySet()) {
					String key = e.getKey();
					if (key.endsWith("/") && path.startsWith(key) && key.length() > prefix.length()) {
						prefix = key;
						handler = e.getValue();
						suffix = path.substring(key.length());
					}
				}
			}
			Session session = session(ex);
			Reply reply;
			if (handler == null) {
				reply = Reply.status(404, null);
			} else {
				Request request = new Request(suffix, session, ex.getRequestHeaders().getFirst("Content-Type"),
						ex.getRequestBody());
				try {
					Object result = handler.handle(request);
					if (result instanceof Reply) {
						reply = (Reply) result;
					} else {
						Map<String, Object> wrap = new HashMap<String, Object>();
						wrap.put("models", result);
						reply = Reply.raw(wrap);
					}
				} catch (Refused e) {
					reply = Reply.status(406, errors(e.getMessage()));
				} catch (Unauthorized e) {
					reply = Reply.status(401, errors(e.getMessage()));
				}
			}
			status = reply.status;
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
			ex.sendResponseHeaders(status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
			ex.close();
		}
	}

	/** The session named by the JSESSIONID cookie; a new one (sent as Set-Cookie) when it is unknown. */
	private Session session(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String c : header.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
						return sessions.get(kv[1]);
					}
				}
			}
		}
		Session s = new Session(UUID.randomUUID().toString().replace("-", "").toUpperCase());
		sessions.put(s.id, s);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/");
		return s;
	}

	private static Map<String, Object> errors(String message) {
		Map<String, Object> error = new HashMap<String, Object>();
		error.put("message", message);
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("errors", Collections.singletonList(error));
		return body;
	}
}
