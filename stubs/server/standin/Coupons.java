/*
 * Part of the stand-in backend (see StandInServer): each user's discount cards (t 1, 计时优惠卡) and
 * vouchers (t 2, 代金券), as the coupon screens read them. A coupon belongs to one user and applies
 * to one expert's services (su, the expert's uri "e" + id); it has an amount (ct, yuan), a last
 * day (et, epoch ms), for a card a limit per use (ot) and an activation fee (af), and is used or
 * unused. A card with an activation fee is issued inactive (ia 0) until that fee is paid; a card
 * without one, and every voucher, is active on issue. Nobody gets a coupon by registering: the
 * operator issues them, which the tests play through the test-side path below.
 *   POST /usr/Trade.do {t 14, dc the card's id, f, pm, p}: the signed-in user's inactive, unexpired
 *        card, f its activation fee, paid as Trades does; once paid the card is active (ia 1).
 *   GET  /usr/CouponList.do?t&su&du -> {c, s: [{ci, t, ct, ia, ot, et}]}: the signed-in user's (du
 *        must be that user's uri) unused coupons for the expert su, of kind t (0 both kinds, 1
 *        cards, 2 vouchers), expired ones included (the screens decide what to do with them).
 *   GET  /usr/CouponInfo.do?ci -> {c, ci, t, n, ct, ot, af, ia, et, su, ne}: one of the signed-in
 *        user's coupons; ne names the matters it pays towards. Another user's or an unknown id
 *        answers COUPON_NOT_EXIST.
 * Test-side (the operator's desk):
 *   POST /standin/coupons {pn, t, ct, su, et, ot?, af?, n?} -> {c, ci}: issues a coupon to the
 *        user with that phone number (USER_NOT_EXIST, EXPERT_NOT_EXIST, PARAM_ERROR).
 *   POST /standin/coupons {ci, redeem: 1} -> {c}: the coupon was spent on a payment made outside
 *        this app (COUPON_NOT_EXIST, COUPON_USED, COUPON_EXPIRED, PARAM_ERROR for a card not
 *        activated); a used coupon is listed no more.
 */
package standin;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Coupons {

	static final int COUPON_NOT_EXIST = 1027, COUPON_EXPIRED = 1028, COUPON_USED = 1029;

	static final int CARD = 1, VOUCHER = 2;

	/** The trade type that pays a card's activation fee. */
	static final int ACTIVATE = 14;

	static final class Coupon {
		String ci;
		String mid;
		int type;
		int cost;
		int oneTime;
		int activateFee;
		boolean active;
		long end;
		String su;
		String name;
		boolean used;
	}

	private static final Map<String, Coupon> COUPONS = new LinkedHashMap<String, Coupon>();
	private static long nextCoupon = 1;

	private Coupons() {
	}

	static void register() {
		StandInServer.route("/usr/CouponList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return list(req);
			}
		});
		StandInServer.route("/usr/CouponInfo.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return info(req);
			}
		});
		StandInServer.route("/standin/coupons", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				JSONObject in = req.json();
				return in.has("redeem") ? redeem(in.optString("ci")) : issue(in);
			}
		});
	}

	/** The expert that an uri such as "e501" names, or null. */
	private static JSONObject expert(String uri) {
		if (uri == null || !uri.startsWith("e")) {
			return null;
		}
		try {
			return Experts.byId(Integer.parseInt(uri.substring(1)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static StandInServer.Response list(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		int type;
		try {
			type = Integer.parseInt(req.param("t"));
		} catch (NumberFormatException e) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		String su = req.param("su");
		if (type < 0 || type > 2 || su == null || !user.mid.equals(req.param("du"))) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		JSONArray s = new JSONArray();
		synchronized (Coupons.class) {
			for (Coupon c : COUPONS.values()) {
				if (c.mid.equals(user.mid) && c.su.equals(su) && !c.used && (type == 0 || type == c.type)) {
					s.put(new JSONObject().put("ci", c.ci).put("t", c.type).put("ct", c.cost)
							.put("ia", c.active ? 1 : 0).put("ot", c.oneTime).put("et", c.end));
				}
			}
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static StandInServer.Response info(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		Coupon c;
		synchronized (Coupons.class) {
			c = COUPONS.get(req.param("ci"));
		}
		if (c == null || !c.mid.equals(user.mid)) {
			return Trades.error(COUPON_NOT_EXIST, "优惠券不存在");
		}
		JSONObject e = expert(c.su);
		StringBuilder ne = new StringBuilder(e.optString("n")).append("：");
		JSONArray fees = e.optJSONArray("f");
		for (int i = 0; fees != null && i < fees.length(); i++) {
			ne.append(i > 0 ? "、" : "").append(fees.getJSONObject(i).optString("fn"));
		}
		synchronized (Coupons.class) {
			return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("ci", c.ci)
					.put("t", c.type).put("n", c.name).put("ct", c.cost).put("ot", c.oneTime)
					.put("af", c.activateFee).put("ia", c.active ? 1 : 0).put("et", c.end).put("su", c.su)
					.put("ne", ne.toString()));
		}
	}

	private static StandInServer.Response issue(JSONObject in) throws Exception {
		Accounts.User user = Accounts.byPhone(in.optString("pn", null));
		if (user == null) {
			return Accounts.result(Accounts.USER_NOT_EXIST);
		}
		JSONObject e = expert(in.optString("su", null));
		if (e == null) {
			return Trades.error(Trades.EXPERT_NOT_EXIST, "专家不存在");
		}
		Coupon c = new Coupon();
		c.mid = user.mid;
		c.type = in.optInt("t");
		c.cost = in.optInt("ct");
		c.end = in.optLong("et");
		c.oneTime = c.type == CARD ? in.optInt("ot", c.cost) : c.cost;
		c.activateFee = c.type == CARD ? in.optInt("af", 0) : 0;
		if ((c.type != CARD && c.type != VOUCHER) || c.cost <= 0 || c.end <= 0 || c.oneTime <= 0
				|| c.activateFee < 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		c.active = c.activateFee == 0;
		c.su = in.optString("su");
		c.name = in.optString("n", e.optString("n") + (c.type == CARD ? "优惠卡" : "代金券"));
		synchronized (Coupons.class) {
			c.ci = String.format("C%08d", nextCoupon++);
			COUPONS.put(c.ci, c);
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("ci", c.ci));
	}

	/** Trade.do of a card's activation fee: the card becomes active once the trade is paid. */
	static StandInServer.Response activate(Accounts.User user, JSONObject in) throws Exception {
		final Coupon c;
		synchronized (Coupons.class) {
			c = COUPONS.get(in.optString("dc"));
			if (c == null || !c.mid.equals(user.mid)) {
				return Trades.error(COUPON_NOT_EXIST, "优惠券不存在");
			}
			if (c.end < System.currentTimeMillis()) {
				return Trades.error(COUPON_EXPIRED, "优惠券已过期");
			}
		}
		int pm = in.optInt("pm", -1);
		if (c.type != CARD || c.active || pm < 0 || pm > 2 || !in.has("f")
				|| new BigDecimal(in.optString("f")).compareTo(new BigDecimal(c.activateFee)) != 0) {
			// not an inactive card, or not at its activation fee
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		Trades.Trade t = new Trades.Trade();
		t.mid = user.mid;
		t.type = ACTIVATE;
		t.fee = new BigDecimal(c.activateFee).setScale(2);
		t.payModel = pm;
		t.onPaid = new Runnable() {
			@Override
			public void run() {
				synchronized (Coupons.class) {
					c.active = true;
				}
			}
		};
		return Trades.charge(user, in, t, "激活优惠卡");
	}

	/** Spends a coupon: it must be unused, unexpired and, for a card, activated. */
	static StandInServer.Response redeem(String ci) throws Exception {
		synchronized (Coupons.class) {
			Coupon c = COUPONS.get(ci);
			if (c == null) {
				return Trades.error(COUPON_NOT_EXIST, "优惠券不存在");
			}
			if (!c.active) {
				// a card whose activation fee is unpaid can't be spent
				return Accounts.result(Accounts.PARAM_ERROR);
			}
			if (c.used) {
				return Trades.error(COUPON_USED, "优惠券已使用");
			}
			if (c.end < System.currentTimeMillis()) {
				return Trades.error(COUPON_EXPIRED, "优惠券已过期");
			}
			c.used = true;
		}
		return Accounts.result(Accounts.OK);
	}
}
