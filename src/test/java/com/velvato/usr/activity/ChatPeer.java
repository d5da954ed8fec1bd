package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.config.Config;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A second user on another phone, for the chat tests: registered, logged in to the app's server
 * and to chat, and able to make groups, write in them and read what reached it.
 */
final class ChatPeer {

	final Phone phone;
	final int uid;
	final String token;
	/** the member id (also the chat user name) */
	final String mid;
	private final String chatToken;

	ChatPeer(String password) throws Exception {
		phone = new Phone().register(password);
		JSONObject u = phone.logInToServer(password);
		uid = u.getInt("uid");
		token = u.getString("k");
		mid = u.getString("ja");
		chatToken = Phone.call("POST", "http://chat-server.example/chat/login", new JSONObject().put("user", mid)
				.put("password", Utility.getStrMD5(token)).put("device", "peer")).getString("token");
	}

	/** A request signed as the app signs it for this user. */
	JSONObject signed(String method, String url, JSONObject body) throws Exception {
		return Phone.signed(uid, token, method, url, body);
	}

	/** Makes a group (CreateGroup.do, t=99, as the contacts screen does) of this user and others. */
	String makeGroup(String... others) throws Exception {
		JSONArray ml = new JSONArray().put(mid);
		for (String o : others) {
			ml.put(o);
		}
		return signed("POST", Config.getCreateGroupUrl(), new JSONObject().put("ml", ml).put("t", 99)).getString("gi");
	}

	/** Writes a text in a group. */
	void say(String groupId, String text) throws Exception {
		send(groupId, new JSONObject().put("type", "txt").put("msg", text));
	}

	/** Uploads a file and sends it to a group. */
	void sendFile(String groupId, String name, byte[] data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://chat-server.example/chat/file?user="
				+ URLEncoder.encode(mid, "UTF-8") + "&token=" + chatToken + "&name=" + URLEncoder.encode(name, "UTF-8"))
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(data);
		out.close();
		String url = new JSONObject(read(c.getInputStream())).getString("url");
		send(groupId, new JSONObject().put("type", "file").put("filename", name).put("size", data.length).put("url", url));
	}

	private void send(String groupId, JSONObject msg) throws Exception {
		JSONObject record = new JSONObject().put("i", UUID.randomUUID().toString()).put("t", groupId)
				.put("ct", "groupchat").put("p", new JSONObject().put("msg", msg)
						.put("ext", new JSONObject().put("f", mid).put("nm", "对方")));
		Phone.call("POST", "http://chat-server.example/chat/send", new JSONObject().put("user", mid)
				.put("token", chatToken).put("message", record));
	}

	/** The texts of the messages that reached this user from others. */
	List<String> received() throws Exception {
		JSONArray arr = Phone.call("GET", "http://chat-server.example/chat/pull?user=" + URLEncoder.encode(mid, "UTF-8")
				+ "&token=" + chatToken + "&after=0", null).getJSONArray("messages");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject m = arr.getJSONObject(i).getJSONObject("m");
			if (!mid.equals(m.optString("f"))) {
				out.add(m.getJSONObject("p").getJSONObject("msg").optString("msg"));
			}
		}
		return out;
	}

	/** The logged-in user opens the first conversation of the main screen's messages tab, once what was sent has arrived. */
	static Activity openFirstChat(Screens screens, Activity main) {
		EMChatManager.getInstance().loadAllConversations();
		screens.run(1500);
		main.findViewById(R.id.main_tab_message).performClick();
		screens.run(500);
		Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
		ListView list = (ListView) tab.getView().findViewById(com.velvato.gstonechat.R.id.list);
		// the tab lists its conversations once the group list (GroupList.do) answers: waited for
		// in real time, as a loaded machine answers late
		for (int i = 0; i < 50 && list.getAdapter().getCount() < 2; i++) {
			screens.run(100);
		}
		list.performItemClick(null, 1, 1);
		Activity chat = screens.run(1500);
		assertEquals(ChatActivity.class, chat.getClass());
		return chat;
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
