/*
 * Test helper for one phone number: it reads the texts recorded for that number from a test
 * endpoint, puts the newest one into a faked SMS inbox, and registers and logs in accounts through
 * plain HttpURLConnection requests. Every request goes through the private call, which may add an
 * Authorization header, sends an optional JSON body and parses the JSON reply. The log-in methods
 * expect the account that register creates.
 */
package com.velvato.usr;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;

import com.velvato.common.net.GStoneAuthProvider;
import com.velvato.usr.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/**
 * The phone side of a test: a fresh number, the text messages the stand-in server sent to it
 * (delivered to the device's SMS inbox), and accounts made the way the app makes them.
 */
public final class Phone {

	private static final Random RANDOM = new Random();

	/**
	 * nextInt(89999999) gives 0 to 89999998, so the eight digits after 139 run from 10000000 to
	 * 99999998 and the number always has 11 digits.
	 */
	public final String number = "139" + (10000000 + RANDOM.nextInt(89999999));

	/** Puts the newest text message sent to this number into the device's inbox. */
	public void deliverLastSms() throws Exception {
		// The last entry of the list under s is the newest text; an empty list makes getString(-1)
		// throw.
		JSONArray inbox = call("GET", "http://api.example/standin/sms?pn=" + number, null).getJSONArray("s");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_id", "body", "date"));
		// A single row whose _id is the number of texts, so each newer delivery gets a larger id.
		cursor.setResults(new Object[][] { { (long) inbox.length(), inbox.getString(inbox.length() - 1), System.currentTimeMillis() } });
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse("content://sms/inbox");
		shadowOf(resolver).setCursor(uri, cursor);
		// Notifying the inbox URI wakes the observers registered on it, which then query and get
		// this cursor.
		resolver.notifyChange(uri, null);
	}

	/** The code in the newest text message. */
	public String lastCode() throws Exception {
		JSONArray inbox = call("GET", "http://api.example/standin/sms?pn=" + number, null).getJSONArray("s");
		// Every non-digit character is removed, so all digits in the message together form the
		// code.
		return inbox.getString(inbox.length() - 1).replaceAll("[^0-9]", "");
	}

	/** Registers this number with the password, as RegisterActivity does. */
	public Phone register(String password) throws Exception {
		// Asks for a verification text first; lastCode then reads the code that arrived.
		call("POST", "http://api.example/comm/Verify.do?v=1.0.3", new JSONObject().put("pn", number).put("t", 0));
		JSONObject reg = new JSONObject().put("pn", number).put("pwd", Utility.encripher(password)).put("vc", lastCode());
		JSONObject answer = call("POST", "http://api.example/usr/Reg.do?v=1.0.3", reg);
		// Any code other than 1000 fails the test, with the whole answer as the message.
		if (answer.optInt("c") != 1000) {
			throw new IllegalStateException(answer.toString());
		}
		return this;
	}

	/** Logs this account in to the app's server as the app does; returns the answer's "u" (uid, k token, ja member id). */
	public JSONObject logInToServer(String password) throws Exception {
		String url = "https://service.example/usr/Login.do?v=1.0.3";
		// The phone number identifies the user and the encripher result of the password is the
		// key, unlike signed, which takes a numeric uid and a token.
		GStoneAuthProvider auth = new GStoneAuthProvider(number, Utility.encripher(password));
		auth.init(url, "GET");
		return call("GET", url, null, auth.getAuthorizationString()).getJSONObject("u");
	}

	/** Logs this account in to the app's server and to chat from a second device. */
	public void loginOnAnotherDevice(String password) throws Exception {
		JSONObject u = logInToServer(password);
		// Sends the ja value as user and the MD5 of the k token as password, under a separate
		// device name.
		call("POST", "http://chat-server.example/chat/login", new JSONObject().put("user", u.getString("ja"))
				.put("password", Utility.getStrMD5(u.getString("k"))).put("device", "another"));
	}

	public static JSONObject call(String method, String url, JSONObject body) throws Exception {
		return call(method, url, body, null);
	}

	/** A request signed as the app signs it for the user uid. */
	public static JSONObject signed(int uid, String token, String method, String url, JSONObject body) throws Exception {
		GStoneAuthProvider auth = new GStoneAuthProvider(uid, token);
		auth.init(url, method);
		return call(method, url, body, auth.getAuthorizationString());
	}

	private static JSONObject call(String method, String url, JSONObject body, String authorization) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (authorization != null) {
			c.setRequestProperty("Authorization", authorization);
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// Only the success stream is read; HttpURLConnection throws IOException here for an HTTP
		// error status, so such replies fail the calling test.
		return new JSONObject(read(c.getInputStream()));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
