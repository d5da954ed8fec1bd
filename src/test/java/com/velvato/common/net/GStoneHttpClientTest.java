/*
 * Runs GStoneHttpClient against a local HTTP server under Robolectric and records which callback
 * fired as a string in result. Each test calls getAndWait, which sends a GET and then idles the
 * main looper until a callback sets result or the wait runs out. The server picks its JSON reply
 * and HTTP status from the request path, so each path tests one outcome.
 */
package com.velvato.common.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GStoneHttpClientTest {

	private HttpServer server;
	private String base;
	private String result;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when base is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					// the path names the answer: /c1000 gives {"c":1000,...}, /c1003 {"c":1003,...};
					// /e500 gives {"c":500,...} with the HTTP status 500
					String path = exchange.getRequestURI().getPath();
					// A path shorter than two characters throws here, and the exchange is only
					// closed.
					String code = path.substring(2);
					byte[] body = ("{\"c\":" + code + ",\"d\":\"desc " + code + "\"}").getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().add("Content-Type", "application/json");
					exchange.sendResponseHeaders(path.startsWith("/e") ? Integer.parseInt(code) : 200, body.length);
					exchange.getResponseBody().write(body);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closing in finally ends the exchange even when writing fails, so the client
					// is not left waiting.
					exchange.close();
				}
			}
		});
		server.start();
		// a placeholder host: the test JVM's hosts file sends it to this machine
		base = "http://api.example:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void getAndWait(String path) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GStoneHttpClient.create().get(app, base + path, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				result = "ok " + json.optInt("c");
			}

			@Override
			public void onFailure(int code, String description) {
				result = "fail " + code + " " + description;
			}

			@Override
			public void onFailure() {
				result = "fail";
			}
		});
		// Each round runs what is posted to the main looper; 200 rounds of 20 ms cap the wait near
		// four seconds, and result stays null if nothing arrives.
		for (int i = 0; i < 200 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void codes1000And0AreSuccessOthersFailWithTheServersText() throws Exception {
		getAndWait("/c1000");
		assertEquals("ok 1000", result);
		// Reset between calls, because getAndWait stops as soon as result is not null.
		result = null;
		getAndWait("/c0");
		assertEquals("ok 0", result);
		result = null;
		getAndWait("/c1003");
		assertEquals("fail 1003 desc 1003", result);
	}

	@Test
	public void anHttpErrorStatusWithAJsonBodyReachesTheCallbacksFailure() throws Exception {
		getAndWait("/e500");
		assertEquals("fail", result);
	}

}
