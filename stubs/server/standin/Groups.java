/*
 * Part of the stand-in backend (see StandInServer): the app server's chat groups and buddies (the
 * address book), for the signed-in user of each request (Accounts.user).
 *   POST /usr/CreateGroup.do {ml: [member ids such as "u7", "e12"], t: type} -> {c, gi}: a group of
 *        the signed-in user and the listed members. Type 4 is the user's chat with customer service
 *        (named 小绿), 1 a user and an expert, 99 two contacts. A group of the same type with the
 *        same members is handed back instead of a new one. The chat side of the group (the chat
 *        service's group with the same id and members) is made at once.
 *   GET  /usr/GroupList.do -> {c, s: [{gi, gn, oi, on, ei, en, mb: [{i, t, n}]}]}: the groups the
 *        user is in, oldest first (gn may be empty: the app then names a group by its members); on
 *        and n a member's name, else a user's phone number (Contacts.displayName).
 *   GET  /usr/BuddyList.do -> {c, s: [{u, n, p, sts, t, r}]}: the user's buddies, r 1 for a friend,
 *        n the user's remark for the buddy, else its name or phone number (Contacts.nameFor).
 * Member type t: 0 a user ("u" ids), 1 an expert ("e" ids). The contacts' endpoints change buddies
 * through setBuddy.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Groups {

	/** Group types as the app posts them; a question's discussion group (Questions) has one of its own */
	static final int TYPE_EXPERT = 1, TYPE_SERVICE = 4, TYPE_QUESTION = -1;
	static final String SERVICE_NAME = "小绿";

	private static final class Group {
		long id;
		int type;
		String name = "";
		String owner;
		final Set<String> members = new LinkedHashSet<String>();
	}

	private static final Map<Long, Group> GROUPS = new LinkedHashMap<Long, Group>();
	/** user -> buddy -> relation (1 friend) */
	private static final Map<String, Map<String, Integer>> BUDDIES = new LinkedHashMap<String, Map<String, Integer>>();
	private static long nextId = 10001;

	private Groups() {
	}

	static void register() {
		StandInServer.route("/usr/CreateGroup.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return createGroup(req);
			}
		});
		StandInServer.route("/usr/GroupList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return groupList(req);
			}
		});
		StandInServer.route("/usr/BuddyList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return buddyList(req);
			}
		});
	}

	// ---- for the other stand-in services ----

	/** Sets how two users stand to each other (1 friends), both ways; 0 removes the buddy. */
	static synchronized void setBuddy(String a, String b, int relation) {
		if (relation == 0) {
			buddiesOf(a).remove(b);
			buddiesOf(b).remove(a);
		} else {
			buddiesOf(a).put(b, relation);
			buddiesOf(b).put(a, relation);
		}
	}

	/** The display name of a member id: an expert's or a user's name, else empty. */
	static String nameOf(String mid) {
		JSONObject expert = mid.startsWith("e") ? Experts.byId(Integer.parseInt(mid.substring(1))) : null;
		if (expert != null) {
			return expert.optString("n");
		}
		Accounts.User user = Accounts.byMid(mid);
		return user == null || user.name == null ? "" : user.name;
	}

	/** Opens a group of one owner that the backend makes itself (Questions), here and on the chat service. */
	static synchronized void open(String gi, int type, String name, String owner) {
		Group g = new Group();
		g.id = Long.parseLong(gi);
		g.type = type;
		g.name = name;
		g.owner = owner;
		g.members.add(owner);
		GROUPS.put(g.id, g);
		ChatService.createGroup(gi, name, owner, g.members);
	}

	// ---- for the group-chat endpoints (GroupChat) ----

	private static Group group(String gi) {
		try {
			return GROUPS.get(Long.valueOf(gi));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The members of a group, or null when there is no such group. */
	static synchronized List<String> members(String gi) {
		Group g = group(gi);
		return g == null ? null : new ArrayList<String>(g.members);
	}

	/** {name, owner} of a group, or null. */
	static synchronized String[] nameAndOwner(String gi) {
		Group g = group(gi);
		return g == null ? null : new String[] { g.name, g.owner };
	}

	/** Renames a group here and on the chat service. */
	static synchronized void rename(String gi, String name) {
		Group g = group(gi);
		if (g != null) {
			g.name = name;
			ChatService.renameGroup(gi, name);
		}
	}

	/** Adds a member here and on the chat service. */
	static synchronized void addMember(String gi, String mid) {
		Group g = group(gi);
		if (g != null) {
			g.members.add(mid);
			ChatService.addGroupMember(gi, mid);
		}
	}

	/** Removes a member here and on the chat service. */
	static synchronized void removeMember(String gi, String mid) {
		Group g = group(gi);
		if (g != null) {
			g.members.remove(mid);
			ChatService.removeGroupMember(gi, mid);
		}
	}

	// ---- endpoints ----

	private static StandInServer.Response createGroup(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		JSONArray ml = in.optJSONArray("ml");
		if (ml == null || ml.length() == 0 || !in.has("t")) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		int type = in.optInt("t");
		Set<String> members = new LinkedHashSet<String>();
		members.add(user.mid);
		for (int i = 0; i < ml.length(); i++) {
			String mid = ml.optString(i, "");
			if (!mid.matches("[ue][0-9]+")) {
				return Accounts.result(Accounts.PARAM_ERROR);
			}
			if (mid.startsWith("u") && Accounts.byMid(mid) == null) {
				return Accounts.result(Accounts.USER_NOT_EXIST);
			}
			members.add(mid);
		}
		Group group;
		synchronized (Groups.class) {
			group = find(type, members);
			if (group == null) {
				group = new Group();
				group.id = nextId++;
				group.type = type;
				group.owner = user.mid;
				group.members.addAll(members);
				if (type == TYPE_SERVICE) {
					group.name = SERVICE_NAME;
				}
				GROUPS.put(group.id, group);
				ChatService.createGroup(String.valueOf(group.id), group.name, group.owner, group.members);
			}
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("gi", group.id));
	}

	private static Group find(int type, Set<String> members) {
		for (Group g : GROUPS.values()) {
			if (g.type == type && g.members.equals(members)) {
				return g;
			}
		}
		return null;
	}

	private static StandInServer.Response groupList(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		List<Group> mine = new ArrayList<Group>();
		synchronized (Groups.class) {
			for (Group g : GROUPS.values()) {
				if (g.members.contains(user.mid)) {
					mine.add(g);
				}
			}
		}
		JSONArray s = new JSONArray();
		for (Group g : mine) {
			JSONObject item = new JSONObject();
			item.put("gi", g.id);
			item.put("gn", g.name);
			item.put("oi", g.owner);
			item.put("on", Contacts.displayName(g.owner));
			JSONArray mb = new JSONArray();
			List<String> members;
			synchronized (Groups.class) {
				members = new ArrayList<String>(g.members);
			}
			for (String mid : members) {
				boolean expert = mid.startsWith("e");
				if (expert && !item.has("ei")) {
					item.put("ei", Integer.parseInt(mid.substring(1)));
					item.put("en", nameOf(mid));
				}
				mb.put(new JSONObject().put("i", mid).put("t", expert ? 1 : 0).put("n", Contacts.displayName(mid)));
			}
			item.put("mb", mb);
			s.put(item);
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static StandInServer.Response buddyList(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		Map<String, Integer> buddies;
		synchronized (Groups.class) {
			buddies = new LinkedHashMap<String, Integer>(buddiesOf(user.mid));
		}
		JSONArray s = new JSONArray();
		for (Map.Entry<String, Integer> e : buddies.entrySet()) {
			String mid = e.getKey();
			JSONObject item = new JSONObject();
			item.put("u", mid);
			item.put("n", Contacts.nameFor(user.mid, mid));
			item.put("p", "");
			item.put("sts", 0);
			item.put("t", mid.startsWith("e") ? 1 : 0);
			item.put("r", e.getValue().intValue());
			s.put(item);
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static Map<String, Integer> buddiesOf(String mid) {
		Map<String, Integer> buddies = BUDDIES.get(mid);
		if (buddies == null) {
			buddies = new LinkedHashMap<String, Integer>();
			BUDDIES.put(mid, buddies);
		}
		return buddies;
	}

	/** Whether two members are friends (relation 1), for the circle feed (Circle). */
	static synchronized boolean isBuddy(String a, String b) {
		Map<String, Integer> buddies = BUDDIES.get(a);
		Integer relation = buddies == null ? null : buddies.get(b);
		return relation != null && relation.intValue() == 1;
	}
}
