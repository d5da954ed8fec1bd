/*
 * Part of the stand-in backend (see StandInServer): the experts (lawyers, accountants) that the app
 * finds and shows. They are seed data, read once from experts.json beside this file (invented
 * names, firms and numbers). Each expert: ei id, n name, t type (1 lawyer, 2 accountant, 3
 * investment bank), g grade (1..3, the positions of the app's lawyerTypes array), s fields (the
 * positions in the type's field array), a region (the position in the region array), cn firm, ln
 * licence number, d short introduction, mood, ed overview, ql qualifications, ll languages, f fees
 * [{fn, p}], cs representative cases [{t time in ms, cd description}], pp publications [{pt title,
 * j journal, pd summary, t time in ms, l link}], h honours [{ht title, t time in ms, ho note, hi
 * picture keys}], rv reviews (see Reviews).
 *   GET  /usr/QueryExpert.do?t&c&p&s&a&g or ?t&k&c&p -> {c, s: [{ei, en, g, t, c, d, tf, pf, p, sts}]}:
 *        page p (from 0) of c experts. With k, the experts whose name, firm or introduction holds
 *        the keyword; else those matching every non-zero filter (s field, a region, g grade). t,
 *        when given, keeps that type only. tf and pf are the text and phone consultation fees,
 *        left out when the expert offers no such service.
 *   GET  /usr/ExpertInfo.do?ei -> {c, n, t, g, cn, ln, s, ed, ql, ft, ll, f, cs, pp, h}: one expert's
 *        page (USER_NOT_EXIST for an unknown id); pp and h only for an expert who has them.
 *   POST /usr/QuerySvc.do {s: member id, d: "e" + expert id, t: trade type} -> {c, s: [{s: 0}]}:
 *        the user's open service of that type with that expert, if bought (see bought), else s
 *        is empty and the app goes on to buy it.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Experts {

	private static final String[] GRADES = { "", "初级", "中级", "高级" };
	private static final String[] TYPES = { "", "律师", "会计师", "投行专家" };

	private static List<JSONObject> experts;
	/** bought services: member id + "/" + expert id + "/" + trade type */
	private static final Set<String> SERVICES = new HashSet<String>();

	private Experts() {
	}

	static void register() {
		StandInServer.route("/usr/QueryExpert.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return query(req);
			}
		});
		StandInServer.route("/usr/ExpertInfo.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return info(req);
			}
		});
		StandInServer.route("/usr/QuerySvc.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return queryService(req);
			}
		});
	}

	// ---- for the other stand-in services ----

	/** The seed experts, read once. */
	static synchronized List<JSONObject> all() {
		if (experts == null) {
			experts = new ArrayList<JSONObject>();
			try {
				File file = new File(System.getProperty("basedir", "."), "stubs/server/standin/experts.json");
				JSONArray arr = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				for (int i = 0; i < arr.length(); i++) {
					experts.add(arr.getJSONObject(i));
				}
			} catch (Exception e) {
				throw new IllegalStateException("experts.json", e);
			}
		}
		return experts;
	}

	/** The expert with this id, or null. */
	static JSONObject byId(int ei) {
		for (JSONObject e : all()) {
			if (e.optInt("ei") == ei) {
				return e;
			}
		}
		return null;
	}

	/** Records that a user bought a service (trade type) of an expert, as a payment does. */
	static synchronized void bought(String mid, int ei, int tradeType) {
		SERVICES.add(mid + "/" + ei + "/" + tradeType);
	}

	static String gradeName(JSONObject e) {
		int g = e.optInt("g");
		int t = e.optInt("t");
		return (g > 0 && g < GRADES.length ? GRADES[g] : "") + (t > 0 && t < TYPES.length ? TYPES[t] : "");
	}

	// ---- endpoints ----

	private static int intParam(StandInServer.Request req, String name, int otherwise) {
		String v = req.param(name);
		if (v == null || v.length() == 0) {
			return otherwise;
		}
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static boolean matches(JSONObject e, StandInServer.Request req) {
		int t = intParam(req, "t", 0);
		if (t != 0 && e.optInt("t") != t) {
			return false;
		}
		String k = req.param("k");
		if (k != null && k.trim().length() > 0) {
			k = k.trim();
			return e.optString("n").contains(k) || e.optString("cn").contains(k) || e.optString("d").contains(k);
		}
		int s = intParam(req, "s", 0);
		if (s != 0) {
			boolean found = false;
			JSONArray fields = e.optJSONArray("s");
			for (int i = 0; fields != null && i < fields.length(); i++) {
				found |= fields.optInt(i) == s;
			}
			if (!found) {
				return false;
			}
		}
		int a = intParam(req, "a", 0);
		if (a != 0 && e.optInt("a") != a) {
			return false;
		}
		int g = intParam(req, "g", 0);
		return g == 0 || e.optInt("g") == g;
	}

	private static double fee(JSONObject e, String name) {
		JSONArray f = e.optJSONArray("f");
		for (int i = 0; f != null && i < f.length(); i++) {
			if (name.equals(f.optJSONObject(i).optString("fn"))) {
				return f.optJSONObject(i).optDouble("p");
			}
		}
		return -1;
	}

	private static StandInServer.Response query(StandInServer.Request req) throws Exception {
		int count = intParam(req, "c", 20);
		int page = intParam(req, "p", 0);
		if (count <= 0 || page < 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject e : all()) {
			if (matches(e, req)) {
				found.add(e);
			}
		}
		JSONArray s = new JSONArray();
		for (int i = page * count; i < found.size() && i < (page + 1) * count; i++) {
			JSONObject e = found.get(i);
			JSONObject row = new JSONObject();
			row.put("ei", e.optInt("ei"));
			row.put("en", e.optString("n"));
			row.put("g", gradeName(e));
			row.put("t", e.optInt("t"));
			row.put("c", e.optString("cn"));
			row.put("d", e.optString("d"));
			row.put("p", "e" + e.optInt("ei") + ".png");
			row.put("sts", 1);
			double tf = fee(e, "图文咨询");
			double pf = fee(e, "电话咨询");
			if (tf >= 0) {
				row.put("tf", tf);
			}
			if (pf >= 0) {
				row.put("pf", pf);
			}
			s.put(row);
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static StandInServer.Response info(StandInServer.Request req) throws Exception {
		JSONObject e = byId(intParam(req, "ei", -1));
		if (e == null) {
			return Accounts.result(Accounts.USER_NOT_EXIST);
		}
		JSONObject out = new JSONObject();
		out.put("c", Accounts.OK);
		out.put("n", e.optString("n"));
		out.put("t", e.optInt("t"));
		out.put("g", gradeName(e));
		out.put("cn", e.optString("cn"));
		out.put("ln", e.optString("ln"));
		out.put("s", e.optString("mood"));
		out.put("ed", e.optString("ed"));
		out.put("ql", e.optJSONArray("ql") == null ? new JSONArray() : e.optJSONArray("ql"));
		out.put("ft", e.optInt("ft"));
		out.put("ll", e.optJSONArray("ll") == null ? new JSONArray() : e.optJSONArray("ll"));
		out.put("f", e.optJSONArray("f") == null ? new JSONArray() : e.optJSONArray("f"));
		out.put("cs", e.optJSONArray("cs") == null ? new JSONArray() : e.optJSONArray("cs"));
		if (e.optJSONArray("pp") != null) {
			out.put("pp", e.optJSONArray("pp"));
		}
		if (e.optJSONArray("h") != null) {
			out.put("h", e.optJSONArray("h"));
		}
		return StandInServer.Response.json(out);
	}

	private static StandInServer.Response queryService(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		String d = in.optString("d", "");
		int type = in.optInt("t", -1);
		if (!d.matches("e[0-9]+") || type < 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		JSONArray s = new JSONArray();
		synchronized (Experts.class) {
			if (SERVICES.contains(user.mid + "/" + d.substring(1) + "/" + type)) {
				s.put(new JSONObject().put("s", 0));
			}
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}
}
