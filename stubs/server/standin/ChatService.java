/*
 * Stand-in for the chat service that the app's chat SDK talks to (the SDK's stand-in is under
 * stubs/android/com/easemob): the "/chat/..." endpoints of the stand-in server, with users,
 * sessions, each user's message history, groups, contacts and files kept in memory.
 *
 * Protocol (JSON; errors are {"error": text} with status 400, 401 (not logged in / wrong password),
 * 403 (not a group member), 404 (no such group or file) or 409 ("conflict": the user logged in on
 * another device since)):
 *   POST /chat/login       {user, password, device} -> {token}. The first login of a user name
 *                          registers it with that password (registerUser sets it beforehand).
 *                          A login from another device ends the older device's session.
 *   POST /chat/logout      {user, token} -> {}
 *   GET  /chat/pull        ?user&token&after=N -> {messages: [{seq, m: record}], delivered: D}:
 *                          the user's messages with sequence number > N; those with seq > D had
 *                          reached none of the user's devices before this call.
 *   POST /chat/send        {user, token, message: record} -> {id}. Copies the record into the
 *                          history of the sender and of the receiver, or of every group member.
 *   POST /chat/file        ?user&token&name, raw bytes -> {url}; GET /chat/file?id -> the bytes.
 *   GET  /chat/contacts    ?user&token -> {contacts: [user...]}
 *   GET  /chat/group       ?user&token&id -> {group}; GET /chat/groups ?user&token -> {groups: [...]}
 *   POST /chat/group/join  {user, token, id} -> {group}
 * A record is {"i": id, "f": from, "t": user or group id, "ct": "chat"|"groupchat", "ts": millis,
 * "p": {"msg": {"type": "txt", "msg"} | {"type": "audio", "filename", "length", "url"} |
 * {"type": "file", "filename", "size", "url"}, "ext": {attributes}}}; a group is
 * {"id", "name", "owner", "members": [...]}.
 * The other stand-in services reach the chat service through the static methods below (the app's
 * backend creates groups and sends notices from "admin").
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInServer.Endpoint;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

public final class ChatService {
	static final String FILE_URL = "http://chat-server.example/chat/file?id=";

	private static final class Group {
		final String id;
		String name = "";
		String owner = "";
		final Set<String> members = new LinkedHashSet<String>();

		Group(String id) {
			this.id = id;
		}

		JSONObject json() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("name", name);
			json.put("owner", owner);
			json.put("members", new JSONArray(members));
			return json;
		}
	}

	private static final Map<String, String> PASSWORDS = new HashMap<String, String>();
	/** user -> {device, token} */
	private static final Map<String, String[]> SESSIONS = new HashMap<String, String[]>();
	/** user -> the records the user sent or received; a record's seq is its index + 1 */
	private static final Map<String, List<JSONObject>> HISTORY = new HashMap<String, List<JSONObject>>();
	/** user -> how many records of the history have reached one of the user's devices */
	private static final Map<String, Integer> DELIVERED = new HashMap<String, Integer>();
	private static final Set<String> MESSAGE_IDS = new HashSet<String>();
	private static final Map<String, Group> GROUPS = new LinkedHashMap<String, Group>();
	private static final Map<String, List<JSONObject>> GROUP_LOG = new HashMap<String, List<JSONObject>>();
	private static final Map<String, Set<String>> CONTACTS = new HashMap<String, Set<String>>();
	private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();

	private ChatService() {
	}

	static void register() {
		StandInServer.route("/chat/login", new Endpoint() {
			@Override
			public Response handle(Request req) throws Exception {
				return login(req);
			}
		});
		StandInServer.route("/chat/logout", new Endpoint() {
			@Override
			public Response handle(Request req) throws Exception {
				return logout(req);
			}
		});
		StandInServer.route("/chat/pull", new Endpoint() {
			@Override
			public Response handle(Request req) throws Exception {
				return pull(req);
			}
		});
		StandInServer.route("/chat/send", new Endpoint() {
			@Override
			public Response handle(Request req) throws Exception {
				return send(req);
			}
		});
		StandInServer.route("/chat/file", new Endpoint() {
			@Override
			public Response handle(Request req) throws Exception {
				return file(req);
			}
		});
		StandInServer.route("/chat/contacts", new Endpoint() {
			@Override
			public Response handle(Request req) throws Exception {
				return contacts(req);
			}
		});
		StandInServer.route("/chat/group", new Endpoint() {
			@Override
			public Response handle(Request req) throws Exception {
				return group(req);
			}
		});
		StandInServer.route("/chat/groups", new Endpoint() {
			@Override
			public Response handle(Request req) throws Exception {
				return groups(req);
			}
		});
		StandInServer.route("/chat/group/join", new Endpoint() {
			@Override
			public Response handle(Request req) throws Exception {
				return joinGroup(req);
			}
		});
	}

	// ---- for the other stand-in services ----

	/** Sets the chat password of a user (the app logs in to chat with it). */
	public static synchronized void registerUser(String user, String password) {
		PASSWORDS.put(user, password);
	}

	/** Creates a group, or updates its name and owner; the owner and the members join it. */
	public static synchronized void createGroup(String id, String name, String owner, Collection<String> members) {
		Group g = GROUPS.get(id);
		if (g == null) {
			g = new Group(id);
			GROUPS.put(id, g);
		}
		if (name != null) {
			g.name = name;
		}
		if (owner != null) {
			g.owner = owner;
			g.members.add(owner);
		}
		if (members != null) {
			g.members.addAll(members);
		}
	}

	public static synchronized void renameGroup(String id, String name) {
		Group g = GROUPS.get(id);
		if (g != null && name != null) {
			g.name = name;
		}
	}

	public static synchronized void addGroupMember(String id, String user) {
		Group g = GROUPS.get(id);
		if (g != null) {
			g.members.add(user);
		}
	}

	public static synchronized void removeGroupMember(String id, String user) {
		Group g = GROUPS.get(id);
		if (g != null) {
			g.members.remove(user);
		}
	}

	/** Puts two users on each other's contact list. */
	public static synchronized void addContact(String a, String b) {
		contactsOf(a).add(b);
		contactsOf(b).add(a);
	}

	public static synchronized void removeContact(String a, String b) {
		contactsOf(a).remove(b);
		contactsOf(b).remove(a);
	}

	/**
	 * Delivers a record (see the protocol above) to its sender and its receiver, or to every member
	 * of its group. A record whose id was delivered before is ignored.
	 */
	public static synchronized void deliver(JSONObject record) throws JSONException {
		String id = record.getString("i");
		if (!MESSAGE_IDS.add(id)) {
			return;
		}
		if (!record.has("ts")) {
			record.put("ts", System.currentTimeMillis());
		}
		String to = record.getString("t");
		Set<String> receivers = new LinkedHashSet<String>();
		receivers.add(record.optString("f", ""));
		if ("groupchat".equals(record.optString("ct"))) {
			Group g = GROUPS.get(to);
			if (g != null) {
				receivers.addAll(g.members);
			}
			List<JSONObject> log = GROUP_LOG.get(to);
			if (log == null) {
				log = new ArrayList<JSONObject>();
				GROUP_LOG.put(to, log);
			}
			log.add(record);
		} else {
			receivers.add(to);
		}
		for (String user : receivers) {
			if (user.length() > 0) {
				historyOf(user).add(record);
			}
		}
	}

	/** Sends a one-to-one text notice from "admin" with the given attributes; returns its id. */
	public static String notice(String to, String text, JSONObject ext) throws JSONException {
		JSONObject msg = new JSONObject();
		msg.put("type", "txt");
		msg.put("msg", text);
		JSONObject p = new JSONObject();
		p.put("msg", msg);
		p.put("ext", ext != null ? ext : new JSONObject());
		JSONObject record = new JSONObject();
		String id = UUID.randomUUID().toString();
		record.put("i", id);
		record.put("f", "admin");
		record.put("t", to);
		record.put("ct", "chat");
		record.put("ts", System.currentTimeMillis());
		record.put("p", p);
		deliver(record);
		return id;
	}

	/** The records sent to a group, oldest first. */
	public static synchronized JSONArray groupMessages(String groupId) {
		List<JSONObject> log = GROUP_LOG.get(groupId);
		return log == null ? new JSONArray() : new JSONArray(log);
	}

	// ---- endpoints ----

	private static synchronized Response login(Request req) throws JSONException {
		JSONObject body = req.json();
		String user = body.optString("user", "");
		String password = body.optString("password", "");
		String device = body.optString("device", "");
		if (user.length() == 0 || password.length() == 0) {
			return error(400, "user and password required");
		}
		String known = PASSWORDS.get(user);
		if (known == null) {
			PASSWORDS.put(user, password);
		} else if (!known.equals(password)) {
			return error(401, "invalid user name or password");
		}
		String[] session = SESSIONS.get(user);
		String token;
		if (session != null && session[0].equals(device)) {
			token = session[1];
		} else {
			token = UUID.randomUUID().toString();
			SESSIONS.put(user, new String[] { device, token });
		}
		JSONObject out = new JSONObject();
		out.put("token", token);
		return Response.json(out);
	}

	private static synchronized Response logout(Request req) {
		String user = req.param("user");
		String token = req.param("token");
		String[] session = user == null ? null : SESSIONS.get(user);
		if (session != null && session[1].equals(token)) {
			SESSIONS.remove(user);
		}
		return Response.json(new JSONObject());
	}

	private static synchronized Response pull(Request req) throws JSONException {
		Response denied = denied(req);
		if (denied != null) {
			return denied;
		}
		String user = req.param("user");
		int after;
		try {
			after = Math.max(0, Integer.parseInt(req.param("after")));
		} catch (NumberFormatException e) {
			after = 0;
		}
		List<JSONObject> history = historyOf(user);
		Integer delivered = DELIVERED.get(user);
		int before = delivered == null ? 0 : delivered.intValue();
		JSONArray messages = new JSONArray();
		for (int i = after; i < history.size(); i++) {
			JSONObject item = new JSONObject();
			item.put("seq", i + 1);
			item.put("m", history.get(i));
			messages.put(item);
		}
		DELIVERED.put(user, Math.max(before, history.size()));
		JSONObject out = new JSONObject();
		out.put("messages", messages);
		out.put("delivered", before);
		return Response.json(out);
	}

	private static synchronized Response send(Request req) throws JSONException {
		Response denied = denied(req);
		if (denied != null) {
			return denied;
		}
		String user = req.param("user");
		JSONObject record = req.json().optJSONObject("message");
		if (record == null || record.optString("i", "").length() == 0
				|| record.optString("t", "").length() == 0) {
			return error(400, "message with id and receiver required");
		}
		record.put("f", user);
		if ("groupchat".equals(record.optString("ct"))) {
			Group g = GROUPS.get(record.getString("t"));
			if (g == null) {
				return error(404, "no such group: " + record.getString("t"));
			}
			if (!g.members.contains(user)) {
				return error(403, "not a member of group " + g.id);
			}
		}
		deliver(record);
		JSONObject out = new JSONObject();
		out.put("id", record.getString("i"));
		return Response.json(out);
	}

	private static synchronized Response file(Request req) throws JSONException {
		if ("GET".equals(req.method)) {
			byte[] data = FILES.get(req.query.get("id"));
			if (data == null) {
				return error(404, "no such file");
			}
			return new Response(200, "application/octet-stream", data);
		}
		Response denied = denied(req);
		if (denied != null) {
			return denied;
		}
		String id = UUID.randomUUID().toString();
		FILES.put(id, req.body);
		JSONObject out = new JSONObject();
		out.put("url", FILE_URL + id);
		return Response.json(out);
	}

	private static synchronized Response contacts(Request req) throws JSONException {
		Response denied = denied(req);
		if (denied != null) {
			return denied;
		}
		JSONObject out = new JSONObject();
		out.put("contacts", new JSONArray(contactsOf(req.param("user"))));
		return Response.json(out);
	}

	private static synchronized Response group(Request req) throws JSONException {
		Response denied = denied(req);
		if (denied != null) {
			return denied;
		}
		Group g = GROUPS.get(req.param("id"));
		if (g == null) {
			return error(404, "no such group");
		}
		JSONObject out = new JSONObject();
		out.put("group", g.json());
		return Response.json(out);
	}

	private static synchronized Response groups(Request req) throws JSONException {
		Response denied = denied(req);
		if (denied != null) {
			return denied;
		}
		String user = req.param("user");
		JSONArray arr = new JSONArray();
		for (Group g : GROUPS.values()) {
			if (g.members.contains(user)) {
				arr.put(g.json());
			}
		}
		JSONObject out = new JSONObject();
		out.put("groups", arr);
		return Response.json(out);
	}

	private static synchronized Response joinGroup(Request req) throws JSONException {
		Response denied = denied(req);
		if (denied != null) {
			return denied;
		}
		Group g = GROUPS.get(req.param("id"));
		if (g == null) {
			return error(404, "no such group");
		}
		g.members.add(req.param("user"));
		JSONObject out = new JSONObject();
		out.put("group", g.json());
		return Response.json(out);
	}

	// ---- helpers ----

	/** null when the request carries the user's current session, else the error to answer. */
	private static Response denied(Request req) {
		String user = req.param("user");
		String token = req.param("token");
		String[] session = user == null ? null : SESSIONS.get(user);
		if (session == null || token == null) {
			return error(401, "not logged in");
		}
		if (!session[1].equals(token)) {
			return error(409, "conflict");
		}
		return null;
	}

	private static List<JSONObject> historyOf(String user) {
		List<JSONObject> history = HISTORY.get(user);
		if (history == null) {
			history = new ArrayList<JSONObject>();
			HISTORY.put(user, history);
		}
		return history;
	}

	private static Set<String> contactsOf(String user) {
		Set<String> contacts = CONTACTS.get(user);
		if (contacts == null) {
			contacts = new LinkedHashSet<String>();
			CONTACTS.put(user, contacts);
		}
		return contacts;
	}

	private static Response error(int status, String message) {
		JSONObject out = new JSONObject();
		try {
			out.put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new Response(status, "application/json; charset=utf-8", Response.json(out).body);
	}
}
