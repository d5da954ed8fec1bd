/*
 * Part of the stand-in backend (see StandInServer): each user's card (profile) and sharing a
 * question with phone contacts. Requests are signed by a user (Accounts.user).
 *   GET  /usr/UserInfo.do ?uid -> {c, n, nn, e, dt, d, t, co, a, h, s, p}: the card of user uid
 *        (the signer's own card when uid is empty): name n (also nn), e-mail e, duty dt (also d),
 *        telephone t (the phone number until one is set), company co, address or region a,
 *        homepage h, signature s, and the avatar's file name p without the "u" (e.g. "12.png").
 *   POST /usr/ModifyInfo.do {n, p, e, d, t, c, a, h, s} -> {c}: the signer's card, the same
 *        fields as above (d duty, c company); n is also the user's name everywhere else.
 *   POST /usr/Share.do {qi, pnl: [phone numbers]} -> {c, s: [{p, u}]}: shares the signer's
 *        question qi with the numbers: each registered user joins the question's discussion group
 *        on the chat service (u its id, "" for a number nobody registered, which is kept as
 *        invited). An empty list, or a question that is not the signer's, is refused (1001).
 */
package standin;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Profiles {

	/** The card fields besides the name, as UserInfo.do names them. */
	private static final String[] FIELDS = { "e", "dt", "t", "co", "a", "h", "s" };
	/** ModifyInfo.do's names for the same fields, in the same order. */
	private static final String[] MODIFY_FIELDS = { "e", "d", "t", "c", "a", "h", "s" };

	/** uid -> card field -> value */
	private static final Map<Integer, Map<String, String>> CARDS = new HashMap<Integer, Map<String, String>>();
	/** question id -> numbers it was shared with */
	private static final Map<Long, Set<String>> SHARED = new HashMap<Long, Set<String>>();

	private Profiles() {
	}

	static void register() {
		StandInServer.route("/usr/UserInfo.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return userInfo(req);
			}
		});
		StandInServer.route("/usr/ModifyInfo.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return modifyInfo(req);
			}
		});
		StandInServer.route("/usr/Share.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return share(req);
			}
		});
	}

	private static StandInServer.Response userInfo(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		String uid = req.query.get("uid");
		Accounts.User user = me;
		if (uid != null && uid.length() > 0) {
			user = uid.matches("[0-9]+") ? Accounts.byMid("u" + uid) : null;
			if (user == null) {
				return Accounts.result(Accounts.USER_NOT_EXIST);
			}
		}
		JSONObject answer = new JSONObject().put("c", Accounts.OK);
		String name = Groups.nameOf(user.mid);
		answer.put("n", name).put("nn", name);
		synchronized (Profiles.class) {
			Map<String, String> card = cardOf(user.uid);
			for (String field : FIELDS) {
				String value = card.get(field);
				if (value == null) {
					value = field.equals("t") && user.pn != null ? user.pn : "";
				}
				answer.put(field, value);
			}
		}
		answer.put("d", answer.getString("dt"));
		answer.put("p", user.uid + ".png");
		return StandInServer.Response.json(answer);
	}

	private static StandInServer.Response modifyInfo(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		String name = in.optString("n", "").trim();
		if (name.length() > 0) {
			synchronized (Accounts.class) {
				me.name = name;
			}
		}
		synchronized (Profiles.class) {
			Map<String, String> card = cardOf(me.uid);
			for (int i = 0; i < FIELDS.length; i++) {
				if (in.has(MODIFY_FIELDS[i]) && !in.isNull(MODIFY_FIELDS[i])) {
					card.put(FIELDS[i], in.optString(MODIFY_FIELDS[i]).trim());
				}
			}
		}
		return Accounts.result(Accounts.OK);
	}

	private static StandInServer.Response share(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		long qi = in.optLong("qi", 0);
		JSONArray pnl = in.optJSONArray("pnl");
		Questions.Question question = null;
		for (Questions.Question q : Questions.of(me.uid)) {
			if (q.id == qi) {
				question = q;
			}
		}
		if (question == null || pnl == null || pnl.length() == 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		JSONArray s = new JSONArray();
		for (int i = 0; i < pnl.length(); i++) {
			String p = pnl.optString(i, "").replaceAll("[^0-9+]", "");
			if (p.length() == 0) {
				continue;
			}
			Accounts.User user = Accounts.byPhone(p);
			if (user != null && user != me) {
				ChatService.addGroupMember(question.groupId, user.mid);
			}
			synchronized (Profiles.class) {
				Set<String> numbers = SHARED.get(qi);
				if (numbers == null) {
					numbers = new LinkedHashSet<String>();
					SHARED.put(qi, numbers);
				}
				numbers.add(p);
			}
			s.put(new JSONObject().put("p", p).put("u", user == null ? "" : user.mid));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static Map<String, String> cardOf(int uid) {
		Map<String, String> card = CARDS.get(uid);
		if (card == null) {
			card = new HashMap<String, String>();
			CARDS.put(uid, card);
		}
		return card;
	}
}
