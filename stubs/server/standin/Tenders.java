/*
 * Part of the stand-in backend (see StandInServer): tenders (calls for bids), their invitations and
 * bids, the public tender zone, and the small lists of regions and expert types. A tender moves from
 * draft (0) to published (1) to won (2) when its owner confirms a bid; a published tender whose
 * deadline passed without a winner is failed (3). Times are epoch milliseconds.
 *   POST /usr/Tender.do {ti?, tt, d, tn, bt, pt, g, t, al, bl, il, tl?, i?} -> {c, ti}: saves a new
 *        draft (no ti) or changes the owner's own tender (ti; a won one is TENDER_CLOSED, a failed
 *        one becomes a draft again).
 *        A missing title or sponsor is PARAM_ERROR, a deadline not after now PARAM_ERROR. Fields
 *        left out of a change keep their values.
 *   GET  /usr/PubTender.do?ti -> {c}: the owner publishes a draft (its deadline must be ahead).
 *   GET  /usr/TenderDetail.do?ti -> {c, ti, tt, td, tn, g, i, bt, pt, s, t, al, bl, il, tl}: for the
 *        owner, an invited user, or anyone once published; tl the invited users' phone numbers.
 *   GET  /usr/TenderList.do?s&c&p -> {c, s: [{ti, tt, bt, pt, bc, c, gi}]}: the signed-in user's
 *        tenders in status s (0..3), newest first, page p of c; c the winner's firm, gi its chat.
 *   POST /usr/InviteReview.do {t: 1, ri: tender id, rl: [user ids]} -> {c, gi}: the owner invites
 *        users to the tender; gi is a chat group of the owner and them.
 *   POST /usr/Bid.do {ti, ei, o, pp, pt, a} -> {c, bi}: another user (the expert app's endpoint)
 *        bids on a published tender as the seed expert ei (name and firm from that expert): o the
 *        offer (> 0), pp the prepayment, pt 1 fund supervision / 0 direct payment, a the bid
 *        document's object key. Closed tenders TENDER_CLOSED, a second bid ALREADY_BID, the owner
 *        NO_PERMISSION.
 *   GET  /usr/BidList.do?ti&c&p -> {c, s: [{bi, ei, n, c, o, p, pt}]}: the bids on the owner's tender.
 *   GET  /usr/BidDetail.do?bi -> {c, bi, ti, ei, bn, cn, o, pp, pt, a}: for the tender's owner or
 *        the bidder.
 *   GET  /usr/ConfirmBid.do?bi -> {c, gi}: the owner picks the winner of a published tender; the
 *        tender is won and gi is a chat group of the owner and the bidder.
 *   GET  /usr/PrefectureTenderList.do?s&t&a&c&p -> {c, s: [{ti, tn, tt, bc, bt, c}]}: everyone's
 *        tenders open for bids (s 1) or won (s 2), of expert type t and region a (0 any).
 *   GET  /usr/PrefectureRanking.do?t&a&c -> {c, s: [{c, n}]}: the firms that won most of those.
 *   GET  /jlt/area.do, /jlt/qtype.do -> {c, s: [{i, n}]}: regions and expert types by code.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Tenders {

	static final int NO_PERMISSION = 1016, EXPERT_NOT_EXIST = 1015, TENDER_NOT_EXIST = 1020,
			TENDER_CLOSED = 1021, ALREADY_BID = 1022;
	static final int DRAFT = 0, PUBLISHED = 1, WON = 2, FAILED = 3;

	static final String[] REGIONS = { "不限", "北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "上海",
			"江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆", "四川", "贵州",
			"云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门" };
	static final String[] TYPES = { "不限", "律师", "会计师", "投行" };

	private static final class Tender {
		int id;
		String owner;
		String title = "", desc = "", sponsor = "";
		int grade;
		double prepay;
		long bt, pt;
		int status;
		JSONArray types = new JSONArray().put(0), regions = new JSONArray().put(0);
		JSONArray contents = new JSONArray(), images = new JSONArray();
		final Set<String> invited = new LinkedHashSet<String>();
		int winner;
		long inviteGroup, winGroup;

		int status(long now) {
			return status == PUBLISHED && bt <= now ? FAILED : status;
		}
	}

	private static final class Bid {
		int id;
		Tender tender;
		String bidder;
		int expert;
		String name, firm;
		double offer, prepay;
		int payType;
		String attachment;
	}

	private static final Map<Integer, Tender> TENDERS = new LinkedHashMap<Integer, Tender>();
	private static final Map<Integer, Bid> BIDS = new LinkedHashMap<Integer, Bid>();
	private static int nextTender = 3001, nextBid = 9001;
	private static long nextGroup = 8000000001L;

	private Tenders() {
	}

	private interface Handler {
		StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception;
	}

	/** Routes a path to a handler that needs the signed-in user; everything runs under one lock. */
	private static void route(String path, final Handler handler) {
		StandInServer.route(path, new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				synchronized (Tenders.class) {
					return handler.handle(req, user);
				}
			}
		});
	}

	static void register() {
		route("/usr/Tender.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				return save(req.json(), user);
			}
		});
		route("/usr/PubTender.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				Tender t = TENDERS.get(intOf(req.param("ti")));
				StandInServer.Response refused = notOwn(t, user);
				if (refused != null) {
					return refused;
				}
				if (t.status != DRAFT) {
					return Trades.error(TENDER_CLOSED, "招标已发布");
				}
				if (t.bt <= System.currentTimeMillis()) {
					return Trades.error(Accounts.PARAM_ERROR, "投标截止日期已过");
				}
				t.status = PUBLISHED;
				return ok();
			}
		});
		route("/usr/TenderDetail.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				Tender t = TENDERS.get(intOf(req.param("ti")));
				if (t == null) {
					return Trades.error(TENDER_NOT_EXIST, "招标不存在");
				}
				if (t.status == DRAFT && !t.owner.equals(user.mid) && !t.invited.contains(user.mid)) {
					return Trades.error(NO_PERMISSION, "没有权限");
				}
				JSONArray tl = new JSONArray();
				for (String mid : t.invited) {
					Accounts.User u = Accounts.byMid(mid);
					if (u != null) {
						tl.put(u.pn);
					}
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("ti", t.id)
						.put("tt", t.title).put("td", t.desc).put("tn", t.sponsor).put("g", t.grade)
						.put("i", t.prepay).put("bt", t.bt).put("pt", t.pt).put("s", t.status(System.currentTimeMillis()))
						.put("t", t.types).put("al", t.regions).put("bl", t.contents).put("il", t.images).put("tl", tl));
			}
		});
		route("/usr/TenderList.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				int s = intOf(req.param("s"));
				long now = System.currentTimeMillis();
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (Tender t : newestFirst()) {
					if (t.owner.equals(user.mid) && t.status(now) == s) {
						Bid win = BIDS.get(t.winner);
						out.add(new JSONObject().put("ti", t.id).put("tt", t.title).put("bt", t.bt).put("pt", t.pt)
								.put("bc", bidsOn(t).size()).put("c", win == null ? "" : win.firm).put("gi", t.winGroup));
					}
				}
				return page(out, req);
			}
		});
		route("/usr/InviteReview.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				return invite(req.json(), user);
			}
		});
		route("/usr/Bid.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				return bid(req.json(), user);
			}
		});
		route("/usr/BidList.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				Tender t = TENDERS.get(intOf(req.param("ti")));
				StandInServer.Response refused = notOwn(t, user);
				if (refused != null) {
					return refused;
				}
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (Bid b : bidsOn(t)) {
					out.add(new JSONObject().put("bi", b.id).put("ei", b.expert).put("n", b.name).put("c", b.firm)
							.put("o", b.offer).put("p", b.prepay).put("pt", b.payType));
				}
				return page(out, req);
			}
		});
		route("/usr/BidDetail.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				Bid b = BIDS.get(intOf(req.param("bi")));
				if (b == null) {
					return Trades.error(TENDER_NOT_EXIST, "投标不存在");
				}
				if (!b.tender.owner.equals(user.mid) && !b.bidder.equals(user.mid)) {
					return Trades.error(NO_PERMISSION, "没有权限");
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("bi", b.id)
						.put("ti", b.tender.id).put("ei", b.expert).put("bn", b.name).put("cn", b.firm)
						.put("o", b.offer).put("pp", b.prepay).put("pt", b.payType).put("a", b.attachment));
			}
		});
		route("/usr/ConfirmBid.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				Bid b = BIDS.get(intOf(req.param("bi")));
				if (b == null) {
					return Trades.error(TENDER_NOT_EXIST, "投标不存在");
				}
				Tender t = b.tender;
				if (!t.owner.equals(user.mid)) {
					return Trades.error(NO_PERMISSION, "没有权限");
				}
				if (t.status(System.currentTimeMillis()) != PUBLISHED) {
					return Trades.error(TENDER_CLOSED, "招标已结束");
				}
				t.status = WON;
				t.winner = b.id;
				t.winGroup = group(t.title, t.owner, Collections.singletonList(b.bidder));
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("gi", t.winGroup));
			}
		});
		route("/usr/PrefectureTenderList.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				int s = intOf(req.param("s"));
				long now = System.currentTimeMillis();
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (Tender t : newestFirst()) {
					int status = t.status(now);
					if ((s == PUBLISHED || s == WON) && status == s && matches(t, req)) {
						Bid win = BIDS.get(t.winner);
						out.add(new JSONObject().put("ti", t.id).put("tn", t.sponsor).put("tt", t.title)
								.put("bc", bidsOn(t).size()).put("bt", t.bt).put("c", win == null ? "" : win.firm));
					}
				}
				return page(out, req);
			}
		});
		route("/usr/PrefectureRanking.do", new Handler() {
			public StandInServer.Response handle(StandInServer.Request req, Accounts.User user) throws Exception {
				final Map<String, Integer> wins = new LinkedHashMap<String, Integer>();
				for (Tender t : TENDERS.values()) {
					Bid win = BIDS.get(t.winner);
					if (t.status == WON && win != null && matches(t, req)) {
						Integer n = wins.get(win.firm);
						wins.put(win.firm, n == null ? 1 : n + 1);
					}
				}
				List<String> firms = new ArrayList<String>(wins.keySet());
				Collections.sort(firms, new Comparator<String>() {
					public int compare(String a, String b) {
						return wins.get(b) - wins.get(a);
					}
				});
				JSONArray s = new JSONArray();
				int c = intOf(req.param("c"));
				for (int i = 0; i < firms.size() && (c <= 0 || i < c); i++) {
					s.put(new JSONObject().put("c", firms.get(i)).put("n", wins.get(firms.get(i))));
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
			}
		});
		StandInServer.route("/jlt/area.do", names(REGIONS));
		StandInServer.route("/jlt/qtype.do", names(TYPES));
	}

	private static StandInServer.Endpoint names(final String[] names) {
		return new StandInServer.Endpoint() {
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				JSONArray s = new JSONArray();
				for (int i = 0; i < names.length; i++) {
					s.put(new JSONObject().put("i", i).put("n", names[i]));
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
			}
		};
	}

	private static StandInServer.Response save(JSONObject in, Accounts.User user) throws Exception {
		Tender t;
		long now = System.currentTimeMillis();
		if (in.has("ti")) {
			t = TENDERS.get(intOf(in.optString("ti")));
			StandInServer.Response refused = notOwn(t, user);
			if (refused != null) {
				return refused;
			}
			if (t.status == WON) {
				return Trades.error(TENDER_CLOSED, "招标已结束");
			}
		} else {
			t = new Tender();
			t.owner = user.mid;
		}
		String title = in.optString("tt", t.title).trim();
		String sponsor = in.optString("tn", t.sponsor).trim();
		long bt = in.optLong("bt", t.bt);
		if (title.length() == 0 || sponsor.length() == 0 || bt <= now) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		if (t.id == 0) {
			t.id = nextTender++;
			TENDERS.put(t.id, t);
		}
		if (t.status(now) == FAILED) {
			// a failed tender changed with a new deadline is a draft again, to be published anew
			t.status = DRAFT;
		}
		t.title = title;
		t.sponsor = sponsor;
		t.bt = bt;
		t.desc = in.optString("d", t.desc);
		t.pt = in.optLong("pt", t.pt);
		t.grade = in.optInt("g", t.grade);
		t.prepay = in.optDouble("i", t.prepay);
		t.types = array(in, "t", t.types);
		t.regions = array(in, "al", t.regions);
		t.contents = array(in, "bl", t.contents);
		t.images = array(in, "il", t.images);
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("ti", t.id));
	}

	/** The refusal of a tender that isn't there or isn't the user's own; null for the owner. */
	private static StandInServer.Response notOwn(Tender t, Accounts.User user) throws Exception {
		if (t == null) {
			return Trades.error(TENDER_NOT_EXIST, "招标不存在");
		}
		return t.owner.equals(user.mid) ? null : Trades.error(NO_PERMISSION, "没有权限");
	}

	private static StandInServer.Response invite(JSONObject in, Accounts.User user) throws Exception {
		JSONArray rl = in.optJSONArray("rl");
		if (in.optInt("t") != 1 || rl == null || rl.length() == 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		Tender t = TENDERS.get(intOf(in.optString("ri")));
		StandInServer.Response refused = notOwn(t, user);
		if (refused != null) {
			return refused;
		}
		List<String> mids = new ArrayList<String>();
		for (int i = 0; i < rl.length(); i++) {
			String mid = rl.optString(i);
			if (Accounts.byMid(mid) == null) {
				return Accounts.result(Accounts.USER_NOT_EXIST);
			}
			mids.add(mid);
		}
		t.invited.addAll(mids);
		t.inviteGroup = group(t.title, t.owner, t.invited);
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("gi", t.inviteGroup));
	}

	private static StandInServer.Response bid(JSONObject in, Accounts.User user) throws Exception {
		Tender t = TENDERS.get(intOf(in.optString("ti")));
		if (t == null || t.status == DRAFT) {
			return Trades.error(TENDER_NOT_EXIST, "招标不存在");
		}
		if (t.owner.equals(user.mid)) {
			return Trades.error(NO_PERMISSION, "没有权限");
		}
		if (t.status(System.currentTimeMillis()) != PUBLISHED) {
			return Trades.error(TENDER_CLOSED, "招标已结束");
		}
		JSONObject expert = Experts.byId(in.optInt("ei"));
		if (expert == null) {
			return Trades.error(EXPERT_NOT_EXIST, "专家不存在");
		}
		double offer = in.optDouble("o", 0);
		if (!(offer > 0)) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		for (Bid b : bidsOn(t)) {
			if (b.bidder.equals(user.mid)) {
				return Trades.error(ALREADY_BID, "已投标");
			}
		}
		Bid b = new Bid();
		b.id = nextBid++;
		b.tender = t;
		b.bidder = user.mid;
		b.expert = expert.optInt("ei");
		b.name = expert.optString("n");
		b.firm = expert.optString("cn");
		b.offer = offer;
		b.prepay = in.optDouble("pp", 0);
		b.payType = in.optInt("pt");
		b.attachment = in.optString("a", "");
		BIDS.put(b.id, b);
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("bi", b.id));
	}

	// ---- helpers ----

	/** A chat group of the owner and the others, made on the chat service at once. */
	private static long group(String name, String owner, java.util.Collection<String> others) {
		long gi = nextGroup++;
		List<String> members = new ArrayList<String>();
		members.add(owner);
		members.addAll(others);
		ChatService.createGroup(String.valueOf(gi), name, owner, members);
		return gi;
	}

	private static List<Bid> bidsOn(Tender t) {
		List<Bid> out = new ArrayList<Bid>();
		for (Bid b : BIDS.values()) {
			if (b.tender == t) {
				out.add(b);
			}
		}
		return out;
	}

	private static List<Tender> newestFirst() {
		List<Tender> all = new ArrayList<Tender>(TENDERS.values());
		Collections.reverse(all);
		return all;
	}

	/** Whether a tender asks for expert type t and region a (0 or a tender's 0 matches any). */
	private static boolean matches(Tender t, StandInServer.Request req) {
		return has(t.types, intOf(req.param("t"))) && has(t.regions, intOf(req.param("a")));
	}

	private static boolean has(JSONArray codes, int code) {
		if (code == 0) {
			return true;
		}
		for (int i = 0; i < codes.length(); i++) {
			if (codes.optInt(i) == 0 || codes.optInt(i) == code) {
				return true;
			}
		}
		return false;
	}

	/** Page p (from 0) of c entries (15 when not given). */
	private static StandInServer.Response page(List<JSONObject> all, StandInServer.Request req) throws Exception {
		int c = intOf(req.param("c"));
		int p = Math.max(0, intOf(req.param("p")));
		if (c <= 0) {
			c = 15;
		}
		JSONArray s = new JSONArray();
		for (int i = p * c; i < all.size() && i < (p + 1) * c; i++) {
			s.put(all.get(i));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	/** A JSON array field, also when the client sent it as the array's text. */
	private static JSONArray array(JSONObject in, String key, JSONArray otherwise) {
		Object v = in.opt(key);
		if (v instanceof JSONArray) {
			return (JSONArray) v;
		}
		if (v instanceof String) {
			try {
				return new JSONArray((String) v);
			} catch (Exception e) {
				return otherwise;
			}
		}
		return otherwise;
	}

	private static int intOf(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static StandInServer.Response ok() throws Exception {
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK));
	}
}
