/*
 * Stand-in for the chat SDK (no registry serves it): the HTTP client that talks JSON to the chat
 * part of the stand-in server at http://chat-server.example/chat/... . Calls are synchronous on
 * the calling thread. A reply of status 400 or more becomes an EaseMobException with that status
 * and the reply's "error" text; a failed connection one with code -1.
 */
package com.easemob.chat;

import android.util.Log;

import com.easemob.exceptions.EaseMobException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class ChatHttp {
	static final String BASE = "http://chat-server.example/chat/";

	private ChatHttp() {
	}

	/** GET BASE + path with the given name, value pairs as query. */
	static JSONObject get(String path, String... params) throws EaseMobException {
		return parse(exchange(BASE + path + query(params), "GET", null, null));
	}

	static JSONObject post(String path, JSONObject body) throws EaseMobException {
		return parse(exchange(BASE + path, "POST", "application/json; charset=utf-8",
				bytes(body.toString())));
	}

	/** POSTs raw bytes to BASE + path with the given query. */
	static JSONObject postBytes(String path, byte[] data, String... params) throws EaseMobException {
		return parse(exchange(BASE + path + query(params), "POST", "application/octet-stream", data));
	}

	/** GETs the bytes at a full URL (a file URL the server gave). */
	static byte[] download(String url) throws EaseMobException {
		return exchange(url, "GET", null, null);
	}

	private static String query(String... params) throws EaseMobException {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i + 1 < params.length; i += 2) {
				sb.append(i == 0 ? '?' : '&');
				sb.append(URLEncoder.encode(params[i], "UTF-8")).append('=');
				sb.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
		} catch (IOException e) {
			throw new EaseMobException(e.toString());
		}
		return sb.toString();
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject parse(byte[] data) throws EaseMobException {
		try {
			return data.length == 0 ? new JSONObject() : new JSONObject(new String(data, "UTF-8"));
		} catch (JSONException e) {
			throw new EaseMobException(500, "bad reply: " + e.getMessage());
		} catch (IOException e) {
			throw new EaseMobException(500, "bad reply: " + e.getMessage());
		}
	}

	private static byte[] exchange(String url, String method, String type, byte[] body)
			throws EaseMobException {
		if (EMChat.getInstance().isDebugMode()) {
			Log.d("chat", method + " " + url);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] data = in == null ? new byte[0] : readAll(in);
			if (status >= 400) {
				String error = "HTTP " + status;
				try {
					error = new JSONObject(new String(data, "UTF-8")).optString("error", error);
				} catch (JSONException e) {
					// not JSON: keep the status text
				}
				throw new EaseMobException(status, error);
			}
			return data;
		} catch (IOException e) {
			throw new EaseMobException(-1, "chat server unreachable: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
