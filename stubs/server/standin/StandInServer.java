/*
 * Stand-in for the app's backend, which can't be had here: one JDK HttpServer on 127.0.0.1:80 and
 * :443 that answers every placeholder host by path. The test JVM's hosts file sends those hosts to
 * this machine and its trust store holds the certificate made by the build (target/standin).
 * State is kept in memory; each area's endpoints are registered by route().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StandInServer {

	/** One request as the endpoints see it. */
	public static final class Request {
		public String method;
		public String host;
		public String path;
		/** The path with its raw query, as the client signed it. */
		public String file;
		public final Map<String, String> query = new HashMap<String, String>();
		public byte[] body = new byte[0];
		public String authorization;

		/** The body as JSON, or an empty object when it is not JSON. */
		public JSONObject json() {
			try {
				return new JSONObject(new String(body, StandardCharsets.UTF_8));
			} catch (Exception e) {
				return new JSONObject();
			}
		}

		/** A value from the query string, else from the JSON body. */
		public String param(String name) {
			String v = query.get(name);
			return v != null ? v : json().optString(name, null);
		}
	}

	/** An endpoint: answers a request with bytes and a content type. */
	public interface Endpoint {
		Response handle(Request req) throws Exception;
	}

	public static final class Response {
		final int status;
		final String type;
		final byte[] body;

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Response json(JSONObject obj) {
			return new Response(200, "application/json; charset=utf-8",
					obj.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();
	private static boolean started;

	private StandInServer() {
	}

	/** Registers an endpoint for a path such as "/usr/Login.do", on every host. */
	public static synchronized void route(String path, Endpoint endpoint) {
		ROUTES.put(path, endpoint);
	}

	/**
	 * Starts the server once per JVM. Call it through the system class loader (see StandIn in the
	 * tests), so that Robolectric's sandboxes share one server.
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		Endpoints.registerAll();
		HttpHandler dispatcher = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				dispatch(exchange);
			}
		};
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}
		});
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", dispatcher);
		http.setExecutor(pool);
		http.start();

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", dispatcher);
		https.setExecutor(pool);
		https.start();
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		String store = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void dispatch(HttpExchange exchange) {
		try {
			Request req = new Request();
			req.method = exchange.getRequestMethod();
			req.path = exchange.getRequestURI().getPath();
			req.host = exchange.getRequestHeaders().getFirst("Host");
			if (req.host != null && req.host.indexOf(':') >= 0) {
				req.host = req.host.substring(0, req.host.indexOf(':'));
			}
			req.file = exchange.getRequestURI().getRawPath()
					+ (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
			req.authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					String k = eq < 0 ? pair : pair.substring(0, eq);
					String v = eq < 0 ? "" : pair.substring(eq + 1);
					req.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
				}
			}
			req.body = readAll(exchange.getRequestBody());
			Endpoint endpoint;
			synchronized (StandInServer.class) {
				endpoint = ROUTES.get(req.path);
			}
			Response rsp;
			if (endpoint == null) {
				rsp = new Response(404, "text/plain", ("no stand-in for " + req.path).getBytes(StandardCharsets.UTF_8));
			} else {
				rsp = endpoint.handle(req);
			}
			exchange.getResponseHeaders().add("Content-Type", rsp.type);
			exchange.sendResponseHeaders(rsp.status, rsp.body.length == 0 ? -1 : rsp.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(rsp.body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
