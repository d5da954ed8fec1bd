/*
 * Part of the stand-in backend (see StandInServer): reviews.
 * Reviews of an expert ("rv" of each expert in experts.json, seed data: n reviewer's name, s stars
 * 1..5, c text, ts time in ms):
 *   GET  /usr/CommentList.do?ei&c&p -> {c, s: [{n, s, c, ts}]}: page p (from 0) of c reviews of the
 *        expert, newest first; an unknown expert has none.
 *   POST /usr/Comment.do {ei, s, c} -> {c}: the signed-in user rates a consultation with the expert:
 *        s stars 1..5 (required, else PARAM_ERROR), c text (may be empty, at most 200 characters);
 *        the review joins the expert's list under the user's name (else "用户" and the last four
 *        digits of the phone number). USER_NOT_EXIST for an unknown
 *        expert.
 * Reviews that users write of each other (a contact's page), kept in memory:
 *   POST /usr/EachotherReview.do (form or JSON: uri, c) -> {c, rid}: the signed-in user reviews the
 *        user uri ("u" and the uid). Refused (PARAM_ERROR) when the text is empty or longer than
 *        1500 characters, or when the user reviews himself; USER_NOT_EXIST for an unknown uri.
 *   GET  /usr/EachotherReviews.do?uri -> {c, r: {rl: [{rid, uri, nm, c, ts, p, sts}]}}: the reviews
 *        of that user, newest first (uri of each is the reviewer).
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Reviews {

	private static final class Review {
		int rid;
		String of;
		String by;
		String text;
		long ts;
	}

	private static final List<Review> EACH_OTHER = new ArrayList<Review>();
	private static int nextRid = 1;

	private Reviews() {
	}

	static void register() {
		StandInServer.route("/usr/CommentList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return commentList(req);
			}
		});
		StandInServer.route("/usr/Comment.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return comment(req);
			}
		});
		StandInServer.route("/usr/EachotherReview.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return review(req);
			}
		});
		StandInServer.route("/usr/EachotherReviews.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return reviews(req);
			}
		});
	}

	private static int intParam(StandInServer.Request req, String name, int otherwise) {
		try {
			return Integer.parseInt(req.param(name));
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static StandInServer.Response commentList(StandInServer.Request req) throws Exception {
		int count = intParam(req, "c", 20);
		int page = intParam(req, "p", 0);
		if (count <= 0 || page < 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONObject expert = Experts.byId(intParam(req, "ei", -1));
		synchronized (Experts.class) {
			JSONArray rv = expert == null ? null : expert.optJSONArray("rv");
			for (int i = 0; rv != null && i < rv.length(); i++) {
				all.add(rv.getJSONObject(i));
			}
		}
		Collections.sort(all, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("ts"), a.optLong("ts"));
			}
		});
		JSONArray s = new JSONArray();
		for (int i = page * count; i < all.size() && i < (long) (page + 1) * count; i++) {
			JSONObject r = all.get(i);
			s.put(new JSONObject().put("n", r.optString("n")).put("s", r.optInt("s")).put("c", r.optString("c"))
					.put("ts", r.optLong("ts")));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static StandInServer.Response comment(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		int stars = in.optInt("s", 0);
		String text = in.optString("c", "").trim();
		if (stars < 1 || stars > 5 || text.length() > 200) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		JSONObject expert = Experts.byId(in.optInt("ei", -1));
		if (expert == null) {
			return Accounts.result(Accounts.USER_NOT_EXIST);
		}
		synchronized (Experts.class) {
			JSONArray rv = expert.optJSONArray("rv");
			if (rv == null) {
				rv = new JSONArray();
				expert.put("rv", rv);
			}
			String name = Groups.nameOf(user.mid);
			if (name.length() == 0) {
				name = "用户" + user.pn.substring(Math.max(0, user.pn.length() - 4));
			}
			rv.put(new JSONObject().put("n", name).put("s", stars).put("c", text)
					.put("ts", System.currentTimeMillis()));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK));
	}

	/** A value from the query, a form body or a JSON body. */
	private static String value(StandInServer.Request req, String name) throws Exception {
		String v = req.param(name);
		if (v != null) {
			return v;
		}
		String body = new String(req.body, StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	private static StandInServer.Response review(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		String uri = value(req, "uri");
		String text = value(req, "c");
		text = text == null ? "" : text.trim();
		if (uri == null || text.length() == 0 || text.length() > 1500 || uri.equals(user.mid)) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		if (Accounts.byMid(uri) == null) {
			return Accounts.result(Accounts.USER_NOT_EXIST);
		}
		Review r = new Review();
		synchronized (Reviews.class) {
			r.rid = nextRid++;
			r.of = uri;
			r.by = user.mid;
			r.text = text;
			r.ts = System.currentTimeMillis();
			EACH_OTHER.add(r);
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("rid", r.rid));
	}

	private static StandInServer.Response reviews(StandInServer.Request req) throws Exception {
		String uri = req.param("uri");
		if (uri == null) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		List<Review> of = new ArrayList<Review>();
		synchronized (Reviews.class) {
			for (Review r : EACH_OTHER) {
				if (r.of.equals(uri)) {
					of.add(0, r);
				}
			}
		}
		JSONArray rl = new JSONArray();
		for (Review r : of) {
			rl.put(new JSONObject().put("rid", r.rid).put("uri", r.by).put("nm", Groups.nameOf(r.by)).put("c", r.text)
					.put("ts", r.ts).put("p", r.by + ".png").put("sts", 0));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("r", new JSONObject().put("rl", rl)));
	}
}
