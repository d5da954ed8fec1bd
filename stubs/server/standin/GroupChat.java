/*
 * Part of the stand-in backend (see StandInServer): the app server's group-chat endpoints, over the
 * groups of Groups and the message log of ChatService, for the signed-in user (Accounts.user), who
 * must be a member of the group.
 *   GET  /usr/GroupMsgList.do ?gi&t&p&c -> {c, s: [record]}: the group's messages (chat records as
 *        ChatService keeps them) sent after time p (millis), oldest first, at most c (the newest
 *        c); t=1 only documents (ext mt=1), each with t 1 (a document) in place of the group id.
 *   GET  /usr/GroupInfo.do ?gi -> {c, gi, gn, oi, on, ei, en, mb: [{i, t, n}]} (as GroupList.do).
 *   POST /usr/InviteJoinGroup.do form i=group, m=JSON array of member ids -> {c, mb}: adds them.
 *   POST /usr/ModifyGroupInfo.do {i: group, n: name} -> {c, gn}.
 *   GET  /usr/Delete.do ?qi=group -> {c}: the user leaves the group.
 */
package standin;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class GroupChat {

	private GroupChat() {
	}

	static void register() {
		StandInServer.route("/usr/GroupMsgList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return messages(req);
			}
		});
		StandInServer.route("/usr/GroupInfo.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return info(req);
			}
		});
		StandInServer.route("/usr/InviteJoinGroup.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return invite(req);
			}
		});
		StandInServer.route("/usr/ModifyGroupInfo.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return rename(req);
			}
		});
		StandInServer.route("/usr/Delete.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return quit(req);
			}
		});
	}

	/** The signed-in user's mid when the user is a member of group gi, else null. */
	private static String member(StandInServer.Request req, String gi) {
		Accounts.User user = Accounts.user(req);
		if (user == null || gi == null) {
			return null;
		}
		List<String> members = Groups.members(gi);
		return members != null && members.contains(user.mid) ? user.mid : null;
	}

	private static StandInServer.Response denied(StandInServer.Request req) throws Exception {
		return Accounts.result(Accounts.user(req) == null ? Accounts.AUTH_FAILED : Accounts.PARAM_ERROR);
	}

	private static StandInServer.Response messages(StandInServer.Request req) throws Exception {
		String gi = req.query.get("gi");
		if (member(req, gi) == null) {
			return denied(req);
		}
		boolean docs = "1".equals(req.query.get("t"));
		long after = number(req.query.get("p"), 0);
		int count = (int) number(req.query.get("c"), 20);
		JSONArray all = ChatService.groupMessages(gi);
		JSONArray picked = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject record = all.getJSONObject(i);
			JSONObject ext = record.optJSONObject("p") == null ? null : record.getJSONObject("p").optJSONObject("ext");
			if (record.optLong("ts") <= after || (docs && (ext == null || ext.optInt("mt") != 1))) {
				continue;
			}
			picked.put(docs ? new JSONObject(record.toString()).put("t", 1) : record);
		}
		JSONArray s = new JSONArray();
		for (int i = Math.max(0, picked.length() - count); i < picked.length(); i++) {
			s.put(picked.get(i));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static StandInServer.Response info(StandInServer.Request req) throws Exception {
		String gi = req.query.get("gi");
		if (member(req, gi) == null) {
			return denied(req);
		}
		String[] group = Groups.nameAndOwner(gi);
		JSONObject out = new JSONObject().put("c", Accounts.OK).put("gi", Long.parseLong(gi)).put("gn", group[0])
				.put("oi", group[1]).put("on", Contacts.displayName(group[1]));
		out.put("mb", memberList(gi, out));
		return StandInServer.Response.json(out);
	}

	/** The members as GroupList.do lists them; the first expert goes into ei and en of out. */
	private static JSONArray memberList(String gi, JSONObject out) throws Exception {
		JSONArray mb = new JSONArray();
		for (String mid : Groups.members(gi)) {
			boolean expert = mid.startsWith("e");
			if (expert && out != null && !out.has("ei")) {
				out.put("ei", Integer.parseInt(mid.substring(1)));
				out.put("en", Groups.nameOf(mid));
			}
			mb.put(new JSONObject().put("i", mid).put("t", expert ? 1 : 0).put("n", Contacts.displayName(mid)));
		}
		return mb;
	}

	private static StandInServer.Response invite(StandInServer.Request req) throws Exception {
		Map<String, String> form = form(req);
		String gi = form.containsKey("i") ? form.get("i") : req.param("i");
		if (member(req, gi) == null) {
			return denied(req);
		}
		String m = form.containsKey("m") ? form.get("m") : req.json().optString("m", "");
		JSONArray ids;
		try {
			ids = new JSONArray(m);
		} catch (Exception e) {
			ids = new JSONArray();
			for (String id : m.split(",")) {
				ids.put(id.trim());
			}
		}
		for (int i = 0; i < ids.length(); i++) {
			String mid = ids.optString(i, "");
			if (!mid.matches("[ue][0-9]+") || (mid.startsWith("u") && Accounts.byMid(mid) == null)) {
				return Accounts.result(Accounts.PARAM_ERROR);
			}
		}
		for (int i = 0; i < ids.length(); i++) {
			Groups.addMember(gi, ids.getString(i));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("mb", memberList(gi, null)));
	}

	private static StandInServer.Response rename(StandInServer.Request req) throws Exception {
		JSONObject in = req.json();
		String gi = in.optString("i", null);
		String name = in.optString("n", "").trim();
		if (member(req, gi) == null) {
			return denied(req);
		}
		if (name.length() == 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		Groups.rename(gi, name);
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("gn", name));
	}

	private static StandInServer.Response quit(StandInServer.Request req) throws Exception {
		String gi = req.query.get("qi");
		String mid = member(req, gi);
		if (mid == null) {
			return denied(req);
		}
		Groups.removeMember(gi, mid);
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK));
	}

	private static long number(String text, long otherwise) {
		try {
			return Long.parseLong(text);
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** A form-encoded body's fields (empty when the body is not a form). */
	private static Map<String, String> form(StandInServer.Request req) throws Exception {
		Map<String, String> out = new HashMap<String, String>();
		String body = new String(req.body, "UTF-8").trim();
		if (body.startsWith("{")) {
			return out;
		}
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return out;
	}
}
