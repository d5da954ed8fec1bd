/*
 * Stand-in for the chat SDK (no registry serves it): login and logout, connection listeners,
 * options, the logged-in user's conversations (kept per user in memory), sending, and the delivery
 * of new messages.
 *
 * Messages travel through the chat part of the stand-in server (ChatHttp). Delivery is pulled:
 * login, loadAllConversations and getConversation fetch what the server holds for the user beyond
 * what this device has seen. A fetched message that no device of the user had yet is new: it is
 * unread, it is announced by an ordered broadcast (getNewMessageBroadcastAction, extras "msgid",
 * "from", "type"; at login one getOfflineMessageBroadcastAction broadcast instead), and, while no
 * activity of the app is started, by a notification built with the options' listeners.
 * login and sendMessage run on a background thread and call back on the main looper.
 */
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {
	private static final String CHANNEL_ID = "chat_messages";
	private static final int NOTIFICATION_ID = 0x0c4a7;

	private static EMChatManager instance;

	/** One user's data on this device. */
	private static final class Store {
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		/** The server sequence number of the last message fetched. */
		int lastSeq;
	}

	private final EMChatOptions options = new EMChatOptions();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	/**
	 * Conversations live only in this map and are lost when the process ends, while the SDK keeps
	 * them in a local database.
	 */
	private final Map<String, Store> stores = new HashMap<String, Store>();
	/** This device, as the chat server tells logins apart. */
	private final String device = UUID.randomUUID().toString();
	private final Object pullLock = new Object();
	private String user;
	private String token;
	private boolean connected;

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	// ---- session ----

	synchronized String currentUser() {
		return user;
	}

	/** {user, token} of the logged-in user. */
	synchronized String[] session() throws EaseMobException {
		if (user == null) {
			throw new EaseMobException(401, "not logged in");
		}
		return new String[] { user, token };
	}

	/**
	 * Logs in on the chat server; the first login of a user name there registers it with the
	 * password. Fetches what arrived while the user was away, then tells the connection listeners
	 * and the callback (on the main looper).
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		// Here the callback and the listeners run on the main looper; the SDK calls them on its
		// own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject req = new JSONObject();
					req.put("user", username);
					req.put("password", password);
					req.put("device", device);
					JSONObject rsp = ChatHttp.post("login", req);
					synchronized (EMChatManager.this) {
						user = username;
						token = rsp.getString("token");
						connected = true;
					}
					pull(true);
					onMain(new Runnable() {
						@Override
						public void run() {
							for (ConnectionListener l : connectionListeners) {
								l.onConnected();
							}
							if (callback != null) {
								callback.onSuccess();
							}
						}
					});
				} catch (EaseMobException e) {
					fail(callback, e.getErrorCode(), e.getMessage());
				} catch (JSONException e) {
					fail(callback, 500, e.getMessage());
				}
			}
		}, "chat-login").start();
	}

	/** Ends the session on the chat server. The user's conversations stay on this device. */
	public void logout() {
		String u;
		String t;
		synchronized (this) {
			u = user;
			t = token;
			user = null;
			token = null;
			connected = false;
		}
		if (u != null) {
			try {
				JSONObject req = new JSONObject();
				req.put("user", u);
				req.put("token", t);
				ChatHttp.post("logout", req);
			} catch (Exception e) {
				// the session ends on this device anyway
			}
		}
	}

	/** The user names on the logged-in user's contact list on the chat server. */
	public List<String> getContactUserNames() throws EaseMobException {
		String[] s = session();
		List<String> names = new ArrayList<String>();
		try {
			JSONArray arr = ChatHttp.get("contacts", "user", s[0], "token", s[1]).getJSONArray("contacts");
			for (int i = 0; i < arr.length(); i++) {
				names.add(arr.getString(i));
			}
		} catch (EaseMobException e) {
			checkConflict(e);
			throw e;
		} catch (JSONException e) {
			throw new EaseMobException(500, e.getMessage());
		}
		return names;
	}

	// ---- conversations ----

	/** Fetches the logged-in user's messages from the chat server into the conversations. */
	public void loadAllConversations() {
		// The SDK loads conversations from its local database; here this makes a blocking request
		// to the chat server instead.
		pull(false);
	}

	/** The conversation with a user or group (made empty when new), after fetching new messages. */
	public EMConversation getConversation(String username) {
		// Unlike the SDK, which answers from its local store, every call here first makes a
		// blocking request to the chat server.
		pull(false);
		synchronized (this) {
			return conversation(store(), username);
		}
	}

	/** A message of the logged-in user's conversations by id, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conv : store().conversations.values()) {
			EMMessage m = conv.getMessage(msgId);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	/** Stores a message in its conversation on this device only; it is unread only if asked. */
	public synchronized void importMessage(EMMessage message, boolean unread) {
		if (message == null) {
			return;
		}
		if (!unread) {
			message.setUnread(false);
		}
		conversation(store(), conversationName(message)).addMessage(message);
	}

	/**
	 * Sends a message (to a user, or to a group for ChatType.GroupChat) through the chat server. It
	 * is added to its conversation at once with status INPROGRESS, then becomes SUCCESS or FAIL.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String[] s;
		try {
			s = session();
		} catch (EaseMobException e) {
			message.status = EMMessage.Status.FAIL;
			fail(callback, e.getErrorCode(), e.getMessage());
			return;
		}
		if (message.getFrom() == null) {
			message.setFrom(s[0]);
		}
		message.direct = EMMessage.Direct.SEND;
		message.setUnread(false);
		message.status = EMMessage.Status.INPROGRESS;
		message.progress = 0;
		synchronized (this) {
			conversation(store(), conversationName(message)).addMessage(message);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					upload(message, s);
					JSONObject req = new JSONObject();
					req.put("user", s[0]);
					req.put("token", s[1]);
					req.put("message", message.toRecord());
					ChatHttp.post("send", req);
					message.status = EMMessage.Status.SUCCESS;
					message.progress = 100;
					onMain(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onSuccess();
							}
						}
					});
				} catch (EaseMobException e) {
					message.status = EMMessage.Status.FAIL;
					checkConflict(e);
					fail(callback, e.getErrorCode(), e.getMessage());
				} catch (JSONException e) {
					message.status = EMMessage.Status.FAIL;
					fail(callback, 500, e.getMessage());
				}
			}
		}, "chat-send").start();
	}

	public String getNewMessageBroadcastAction() {
		return packageName() + ".chat.NEW_MESSAGE";
	}

	public String getOfflineMessageBroadcastAction() {
		return packageName() + ".chat.OFFLINE_MESSAGE";
	}

	// ---- internals ----

	private static String packageName() {
		Context ctx = EMChat.getInstance().getAppContext();
		return ctx == null ? "chat" : ctx.getPackageName();
	}

	/** The logged-in user's store (caller holds this lock). */
	private Store store() {
		String key = user == null ? "" : user;
		Store store = stores.get(key);
		if (store == null) {
			store = new Store();
			stores.put(key, store);
		}
		return store;
	}

	private static EMConversation conversation(Store store, String name) {
		String key = name == null ? "" : name;
		EMConversation conv = store.conversations.get(key);
		if (conv == null) {
			conv = new EMConversation(key);
			store.conversations.put(key, conv);
		}
		return conv;
	}

	/** A group message belongs to the group; a one-to-one message to the other user. */
	private static String conversationName(EMMessage m) {
		if (m.getChatType() == EMMessage.ChatType.GroupChat || m.direct == EMMessage.Direct.SEND) {
			return m.getTo();
		}
		return m.getFrom();
	}

	/** Fetches the logged-in user's messages beyond the last one fetched. */
	private void pull(boolean atLogin) {
		final List<EMMessage> fresh = new ArrayList<EMMessage>();
		synchronized (pullLock) {
			String u;
			String t;
			Store store;
			int after;
			synchronized (this) {
				if (user == null) {
					return;
				}
				u = user;
				t = token;
				store = store();
				after = store.lastSeq;
			}
			try {
				JSONObject rsp = ChatHttp.get("pull", "user", u, "token", t, "after", String.valueOf(after));
				int delivered = rsp.optInt("delivered", 0);
				JSONArray arr = rsp.getJSONArray("messages");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = arr.getJSONObject(i);
					int seq = item.getInt("seq");
					EMMessage m = EMMessage.fromRecord(item.getJSONObject("m"), u);
					boolean isNew = seq > delivered && !u.equals(m.getFrom());
					m.setUnread(isNew);
					boolean known;
					synchronized (this) {
						known = conversation(store, conversationName(m)).getMessage(m.getMsgId()) != null;
					}
					if (!known) {
						download(m);
					}
					synchronized (this) {
						EMConversation conv = conversation(store, conversationName(m));
						if (!known && conv.getMessage(m.getMsgId()) == null) {
							conv.addMessage(m);
							if (isNew) {
								fresh.add(m);
							}
						}
						store.lastSeq = Math.max(store.lastSeq, seq);
					}
				}
				synchronized (this) {
					connected = true;
				}
			} catch (EaseMobException e) {
				if (!checkConflict(e) && e.getErrorCode() < 0) {
					lost(e.getMessage());
				}
			} catch (JSONException e) {
				// a bad reply: nothing fetched this time
			}
		}
		if (!fresh.isEmpty()) {
			announce(fresh, atLogin);
		}
	}

	/** A 409 from the server: the same user logged in on another device. */
	boolean checkConflict(EaseMobException e) {
		if (e.getErrorCode() != 409) {
			return false;
		}
		synchronized (this) {
			if (user == null) {
				return true;
			}
			user = null;
			token = null;
			connected = false;
		}
		disconnected("conflict");
		return true;
	}

	private void lost(String why) {
		synchronized (this) {
			if (!connected) {
				return;
			}
			connected = false;
		}
		disconnected(why);
	}

	private void disconnected(final String why) {
		onMain(new Runnable() {
			@Override
			public void run() {
				for (ConnectionListener l : connectionListeners) {
					l.onDisConnected(why);
				}
			}
		});
	}

	private static void upload(EMMessage message, String[] s) throws EaseMobException, JSONException {
		if (!(message.getBody() instanceof FileMessageBody)) {
			return;
		}
		FileMessageBody body = (FileMessageBody) message.getBody();
		if (body.remoteUrl != null) {
			return;
		}
		File file = body.localUrl == null ? null : new File(body.localUrl);
		if (file == null || !file.isFile()) {
			throw new EaseMobException(400, "file not found: " + body.localUrl);
		}
		byte[] data;
		try {
			data = ChatHttp.readAll(new FileInputStream(file));
		} catch (IOException e) {
			throw new EaseMobException(400, "file not readable: " + e.getMessage());
		}
		JSONObject rsp = ChatHttp.postBytes("file", data, "user", s[0], "token", s[1], "name", body.fileName);
		body.remoteUrl = rsp.getString("url");
	}

	/** Saves a received file under the app's files folder; on failure it stays remote only. */
	private static void download(EMMessage message) {
		Context ctx = EMChat.getInstance().getAppContext();
		if (ctx == null || !(message.getBody() instanceof FileMessageBody)) {
			return;
		}
		FileMessageBody body = (FileMessageBody) message.getBody();
		if (body.remoteUrl == null) {
			return;
		}
		try {
			byte[] data = ChatHttp.download(body.remoteUrl);
			File dir = new File(ctx.getFilesDir(), "chat");
			dir.mkdirs();
			File file = new File(dir, message.getMsgId() + "_" + new File(body.fileName).getName());
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			body.localUrl = file.getAbsolutePath();
		} catch (Exception e) {
			// not downloaded
		}
	}

	private void announce(final List<EMMessage> fresh, final boolean atLogin) {
		onMain(new Runnable() {
			@Override
			public void run() {
				Context ctx = EMChat.getInstance().getAppContext();
				if (ctx == null) {
					return;
				}
				if (atLogin) {
					Intent intent = new Intent(getOfflineMessageBroadcastAction());
					intent.setPackage(ctx.getPackageName());
					ctx.sendOrderedBroadcast(intent, null);
				} else {
					broadcastNew(ctx, fresh, 0);
				}
				notifyUser(ctx, fresh);
			}
		});
	}

	/**
	 * Sends the new-message broadcast of fresh[index], and the next one a looper turn later, after
	 * the receivers of this one had it (two ordered broadcasts in one turn would overlap).
	 */
	private void broadcastNew(final Context ctx, final List<EMMessage> fresh, final int index) {
		EMMessage m = fresh.get(index);
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(ctx.getPackageName());
		intent.putExtra("msgid", m.getMsgId());
		intent.putExtra("from", m.getFrom());
		intent.putExtra("type", m.getType().ordinal());
		ctx.sendOrderedBroadcast(intent, null);
		if (index + 1 < fresh.size()) {
			onMain(new Runnable() {
				@Override
				public void run() {
					broadcastNew(ctx, fresh, index + 1);
				}
			});
		}
	}

	/** Shows one notification for new messages while no activity of the app is started. */
	private void notifyUser(Context ctx, List<EMMessage> fresh) {
		if (!options.getNotificationEnable() || EMChat.getInstance().isAppInForeground()) {
			return;
		}
		EMMessage last = fresh.get(fresh.size() - 1);
		Set<String> senders = new HashSet<String>();
		for (EMMessage m : fresh) {
			senders.add(m.getFrom());
		}
		String title = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
		String text = last.getBody() instanceof TextMessageBody
				? ((TextMessageBody) last.getBody()).getMessage()
				: last.getBody() instanceof FileMessageBody ? ((FileMessageBody) last.getBody()).getFileName() : "";
		String ticker = text;
		int icon = ctx.getApplicationInfo().icon;
		OnMessageNotifyListener texts = options.getNotifyText();
		if (texts != null) {
			for (EMMessage m : fresh) {
				String t = texts.onNewMessageNotify(m);
				if (m == last && t != null) {
					text = t;
				}
			}
			String latest = texts.onLatestMessageNotify(last, senders.size(), fresh.size());
			ticker = latest != null ? latest : text;
			String t = texts.onSetNotificationTitle(last);
			if (t != null) {
				title = t;
			}
			int small = texts.onSetSmallIcon(last);
			if (small != 0) {
				icon = small;
			}
		}
		if (icon == 0) {
			icon = android.R.drawable.stat_notify_chat;
		}
		OnNotificationClickListener click = options.getOnNotificationClickListener();
		Intent intent = click != null ? click.onNotificationClick(last)
				: ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(ctx);
		}
		int defaults = 0;
		if (options.getNoticeBySound()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (options.getNoticedByVibrate()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(ticker)
				.setWhen(last.getMsgTime()).setAutoCancel(true).setDefaults(defaults);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	private static void fail(final EMCallBack callback, final int code, final String message) {
		onMain(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
