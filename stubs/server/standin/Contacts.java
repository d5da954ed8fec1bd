/*
 * Part of the stand-in backend (see StandInServer): the app server's contacts, for the signed-in
 * user of each request (Accounts.user). Buddies themselves are kept by Groups (setBuddy), which
 * lists them on BuddyList.do.
 *   POST /usr/Buddy.do {o, u, t, m} -> {c}: o 1 asks u to become a friend (m the request text;
 *        u gets an "admin" notice {nt: 9, u: asker, nm: asker's name, m: text}); o 4 accepts u's
 *        open request (both become friends, r 1, and u gets {nt: 10, u, nm}); o 5 refuses it; o 2
 *        deletes the buddy u on both sides.
 *   POST /usr/SetBuddy.do u, n (form) -> {c}: the signed-in user's remark name for buddy u, shown
 *        as that buddy's name on the user's BuddyList.do.
 *   POST /usr/QueryByMobile.do {pl: [phone numbers], t} -> {c, s: [{p, u, t}]}: for each number its
 *        user's id ("" when nobody registered it), t 0 for a user.
 *   GET  /usr/BuddyGroupList.do -> {c, bg: [{i, n, bl: [{i, t, n, p, sts}]}]}: the user's adviser
 *        groups, group 0 (我的顾问, always there) first.
 *   POST /usr/BuddyGroup.do {o, n, i} -> {c, i}: o 1 makes a group named n, 2 renames group i, 3
 *        deletes group i (not group 0).
 *   POST /usr/EditBuddyGroup.do {o, i, bl: [member ids]} -> {c}: o 1 adds the members to group i,
 *        3 removes them.
 * A user without a name shows as the phone number.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Contacts {

	static final int ADD = 1, DELETE = 2, ACCEPT = 4, REFUSE = 5;

	/** asked user -> asking user -> request text */
	private static final Map<String, Map<String, String>> REQUESTS = new HashMap<String, Map<String, String>>();
	/** user -> buddy -> remark name */
	private static final Map<String, Map<String, String>> REMARKS = new HashMap<String, Map<String, String>>();

	/** An adviser group of one user. */
	private static final class BuddyGroup {
		int id;
		String name;
		final Set<String> members = new LinkedHashSet<String>();
	}

	/** user -> group id -> group */
	private static final Map<String, Map<Integer, BuddyGroup>> BUDDY_GROUPS = new HashMap<String, Map<Integer, BuddyGroup>>();
	private static int nextGroupId = 1;

	private Contacts() {
	}

	static void register() {
		StandInServer.route("/usr/Buddy.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return buddy(req);
			}
		});
		StandInServer.route("/usr/SetBuddy.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return setBuddy(req);
			}
		});
		StandInServer.route("/usr/BuddyGroupList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return buddyGroupList(req);
			}
		});
		StandInServer.route("/usr/BuddyGroup.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return buddyGroup(req);
			}
		});
		StandInServer.route("/usr/EditBuddyGroup.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return editBuddyGroup(req);
			}
		});
		StandInServer.route("/usr/QueryByMobile.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return queryByMobile(req);
			}
		});
	}

	// ---- for the other stand-in services ----

	/** The name a user sees for a member: the user's remark, else the member's name or phone number. */
	static String nameFor(String viewer, String mid) {
		synchronized (Contacts.class) {
			Map<String, String> remarks = REMARKS.get(viewer);
			if (remarks != null && remarks.containsKey(mid)) {
				return remarks.get(mid);
			}
		}
		return displayName(mid);
	}

	/** A member's name, else a user's phone number. */
	static String displayName(String mid) {
		String name = Groups.nameOf(mid);
		if (name.length() == 0) {
			Accounts.User user = Accounts.byMid(mid);
			if (user != null && user.pn != null) {
				return user.pn;
			}
		}
		return name;
	}

	// ---- endpoints ----

	private static StandInServer.Response buddy(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		int o = in.optInt("o", 0);
		String u = in.optString("u", "");
		if (!u.matches("[ue][0-9]+") || u.equals(me.mid)) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		if (u.startsWith("u") && Accounts.byMid(u) == null) {
			return Accounts.result(Accounts.USER_NOT_EXIST);
		}
		String text = in.optString("m", "");
		switch (o) {
		case ADD:
			synchronized (Contacts.class) {
				requestsTo(u).put(me.mid, text);
			}
			if (u.startsWith("u")) {
				ChatService.notice(u, text.length() > 0 ? text : "请求添加您为好友", new JSONObject()
						.put("nt", 9).put("u", me.mid).put("nm", displayName(me.mid)).put("m", text).put("sts", 0));
			}
			break;
		case ACCEPT:
			synchronized (Contacts.class) {
				if (requestsTo(me.mid).remove(u) == null) {
					return Accounts.result(Accounts.PARAM_ERROR);
				}
				requestsTo(u).remove(me.mid);
			}
			Groups.setBuddy(me.mid, u, 1);
			ChatService.addContact(me.mid, u);
			ChatService.notice(u, "同意了您的好友请求", new JSONObject()
					.put("nt", 10).put("u", me.mid).put("nm", displayName(me.mid)).put("sts", 0));
			break;
		case REFUSE:
			synchronized (Contacts.class) {
				requestsTo(me.mid).remove(u);
			}
			break;
		case DELETE:
			Groups.setBuddy(me.mid, u, 0);
			ChatService.removeContact(me.mid, u);
			synchronized (Contacts.class) {
				Map<String, String> remarks = REMARKS.get(me.mid);
				if (remarks != null) {
					remarks.remove(u);
				}
			}
			break;
		default:
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		return Accounts.result(Accounts.OK);
	}

	private static StandInServer.Response setBuddy(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		Map<String, String> form = form(req);
		String u = form.get("u");
		String n = form.get("n");
		if (u == null || n == null || n.trim().length() == 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		synchronized (Contacts.class) {
			Map<String, String> remarks = REMARKS.get(me.mid);
			if (remarks == null) {
				remarks = new HashMap<String, String>();
				REMARKS.put(me.mid, remarks);
			}
			remarks.put(u, n.trim());
		}
		return Accounts.result(Accounts.OK);
	}

	private static StandInServer.Response queryByMobile(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONArray pl = req.json().optJSONArray("pl");
		if (pl == null) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		JSONArray s = new JSONArray();
		for (int i = 0; i < pl.length(); i++) {
			String p = pl.optString(i, "");
			Accounts.User user = Accounts.byPhone(p);
			s.put(new JSONObject().put("p", p).put("u", user == null ? "" : user.mid).put("t", 0));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static StandInServer.Response buddyGroupList(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		List<BuddyGroup> groups;
		synchronized (Contacts.class) {
			groups = new ArrayList<BuddyGroup>(groupsOf(me.mid).values());
		}
		JSONArray bg = new JSONArray();
		for (BuddyGroup g : groups) {
			JSONArray bl = new JSONArray();
			List<String> members;
			synchronized (Contacts.class) {
				members = new ArrayList<String>(g.members);
			}
			for (String mid : members) {
				bl.put(new JSONObject().put("i", mid).put("t", mid.startsWith("e") ? 1 : 0)
						.put("n", nameFor(me.mid, mid)).put("p", mid + ".png").put("sts", 0));
			}
			bg.put(new JSONObject().put("i", g.id).put("n", g.name).put("bl", bl));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("bg", bg));
	}

	private static StandInServer.Response buddyGroup(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		int o = in.optInt("o", 0);
		String name = in.optString("n", "").trim();
		int id = in.optInt("i", -1);
		synchronized (Contacts.class) {
			Map<Integer, BuddyGroup> groups = groupsOf(me.mid);
			if (o == 1 && name.length() > 0) {
				BuddyGroup g = new BuddyGroup();
				g.id = nextGroupId++;
				g.name = name;
				groups.put(g.id, g);
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("i", g.id));
			}
			BuddyGroup g = groups.get(id);
			if (g == null || id == 0) {
				return Accounts.result(Accounts.PARAM_ERROR);
			}
			if (o == 2 && name.length() > 0) {
				g.name = name;
			} else if (o == 3) {
				groups.remove(id);
			} else {
				return Accounts.result(Accounts.PARAM_ERROR);
			}
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("i", id));
	}

	private static StandInServer.Response editBuddyGroup(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		int o = in.optInt("o", 0);
		JSONArray bl = in.optJSONArray("bl");
		if (bl == null || (o != 1 && o != 3)) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		for (int k = 0; k < bl.length(); k++) {
			String mid = bl.optString(k, "");
			if (!mid.matches("[ue][0-9]+") || mid.equals(me.mid)) {
				return Accounts.result(Accounts.PARAM_ERROR);
			}
			if (mid.startsWith("u") && Accounts.byMid(mid) == null) {
				return Accounts.result(Accounts.USER_NOT_EXIST);
			}
		}
		synchronized (Contacts.class) {
			BuddyGroup g = groupsOf(me.mid).get(in.optInt("i", -1));
			if (g == null) {
				return Accounts.result(Accounts.PARAM_ERROR);
			}
			for (int k = 0; k < bl.length(); k++) {
				if (o == 1) {
					g.members.add(bl.optString(k));
				} else {
					g.members.remove(bl.optString(k));
				}
			}
		}
		return Accounts.result(Accounts.OK);
	}

	/** The user's adviser groups, group 0 made on first use. */
	private static Map<Integer, BuddyGroup> groupsOf(String mid) {
		Map<Integer, BuddyGroup> groups = BUDDY_GROUPS.get(mid);
		if (groups == null) {
			groups = new LinkedHashMap<Integer, BuddyGroup>();
			BuddyGroup first = new BuddyGroup();
			first.id = 0;
			first.name = "我的顾问";
			groups.put(0, first);
			BUDDY_GROUPS.put(mid, groups);
		}
		return groups;
	}

	private static Map<String, String> requestsTo(String mid) {
		Map<String, String> requests = REQUESTS.get(mid);
		if (requests == null) {
			requests = new LinkedHashMap<String, String>();
			REQUESTS.put(mid, requests);
		}
		return requests;
	}

	/** The query and a form-encoded (or JSON) body's fields. */
	static Map<String, String> form(StandInServer.Request req) throws Exception {
		Map<String, String> out = new HashMap<String, String>(req.query);
		JSONObject json = req.json();
		if (json.length() > 0) {
			for (java.util.Iterator<String> it = json.keys(); it.hasNext();) {
				String key = it.next();
				out.put(key, json.optString(key));
			}
			return out;
		}
		String body = new String(req.body, StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return out;
	}
}
