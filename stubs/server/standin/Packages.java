/*
 * Part of the stand-in backend (see StandInServer): the legal service packages (法律套餐) and the
 * private-lawyer plans with their prices, the promotion codes that sell some packages at a
 * discount, and the services each user holds (start, limit date) with the log of their purchases.
 * A package is bought through Trade.do and paid as Trades does (balance with the pay password, or
 * the billing stand-ins); only a paid trade opens or extends the services.
 *   GET  /usr/LegalPackages.do -> {c, sl [{sn, st, sp, pp, sd, lo, dl [{tl months, p}]}]}.
 *   GET  /usr/LegalPackages.do?ic=code -> {c, it title, lt months, sl [{sn, st, op, dp, lo, dt the
 *        user's limit date while in force}]}; PROMOTION_CODE_NOT_EXIST for an unknown code.
 *   GET  /usr/ProductPrice.do?t=1 -> {c, pr [{pt23 {op}}, {pt24 {op}}, {pt25 {op}}]}: private lawyer
 *        12, 3 and 1 months.
 *   GET  /usr/LegalServiceLimitDate.do?t -> {c, dt}: the limit date of the user's service t while
 *        in force (no dt otherwise).
 *   GET  /usr/LegalServiceList.do -> {c, sl [{sn, st, lo, sd, ed, sta 0 in force / 1 expired}]}.
 *   GET  /usr/LegalServiceLog.do?t -> {c, bl [{bt, lt, ic, it, si}]}: the user's purchases of t.
 *   Trade.do t 26 {st, du, is, f, dc, pm, p}: without dc, is = [st] and f the price of st for du
 *        months; with dc, is a subset of the code's services, du its months, f the sum of their
 *        discounted prices, and a code serves a user once (COUPON_USED). t 23/24/25: a private lawyer
 *        plan at its price (service 20).
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Packages {

	static final int PROMOTION_CODE_NOT_EXIST = 1034, COUPON_USED = 1029;

	static final int TRADE_PACKAGE = 26;
	/** the private lawyer service that trade types 23/24/25 sell */
	private static final int PRIVATE_LAWYER = 20;

	static final class Pack {
		int type;
		String name;
		String description;
		/** months -> price */
		final Map<Integer, BigDecimal> prices = new LinkedHashMap<Integer, BigDecimal>();
	}

	static final class Code {
		String title;
		int months;
		/** service type -> discounted price */
		final Map<Integer, BigDecimal> services = new LinkedHashMap<Integer, BigDecimal>();
	}

	static final class Held {
		long start;
		long due;
	}

	private static final Map<Integer, Pack> PACKS = new LinkedHashMap<Integer, Pack>();
	private static final Map<String, Code> CODES = new HashMap<String, Code>();
	/** private lawyer plans: trade type -> months, price */
	private static final Map<Integer, Object[]> PLANS = new LinkedHashMap<Integer, Object[]>();
	/** member id -> service type -> held service */
	private static final Map<String, Map<Integer, Held>> HELD = new HashMap<String, Map<Integer, Held>>();
	/** member id -> purchase log entries (each with "st") */
	private static final Map<String, List<JSONObject>> LOGS = new HashMap<String, List<JSONObject>>();
	/** member id + "/" + code: codes already used */
	private static final Set<String> USED = new HashSet<String>();

	static {
		pack(21, "企业法律顾问套餐", "合同审查、劳动用工、企业日常法律咨询", 1, "399", 3, "999", 12, "3600");
		pack(23, "个人家事法律套餐", "婚姻家庭、房产继承、借贷纠纷等家事咨询", 1, "99", 3, "269", 12, "999");
		pack(PRIVATE_LAWYER, "绿石开门私人律师服务", "专属律师一对一服务", 1, "219", 3, "599", 12, "1999");
		code("LS2016", "私人律师优惠套餐", 12, 21, "1200", 23, "300");
		code("FREE1", "私人律师体验套餐", 1, 23, "0");
		PLANS.put(23, new Object[] { 12, PACKS.get(PRIVATE_LAWYER).prices.get(12) });
		PLANS.put(24, new Object[] { 3, PACKS.get(PRIVATE_LAWYER).prices.get(3) });
		PLANS.put(25, new Object[] { 1, PACKS.get(PRIVATE_LAWYER).prices.get(1) });
	}

	private Packages() {
	}

	private static void pack(int type, String name, String description, Object... monthsAndPrices) {
		Pack p = new Pack();
		p.type = type;
		p.name = name;
		p.description = description;
		for (int i = 0; i < monthsAndPrices.length; i += 2) {
			p.prices.put((Integer) monthsAndPrices[i], yuan((String) monthsAndPrices[i + 1]));
		}
		PACKS.put(type, p);
	}

	private static void code(String code, String title, int months, Object... typesAndPrices) {
		Code c = new Code();
		c.title = title;
		c.months = months;
		for (int i = 0; i < typesAndPrices.length; i += 2) {
			c.services.put((Integer) typesAndPrices[i], yuan((String) typesAndPrices[i + 1]));
		}
		CODES.put(code, c);
	}

	private static BigDecimal yuan(String text) {
		return new BigDecimal(text).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/** Whether Trade.do of this type is a package's. */
	static boolean sells(int tradeType) {
		return tradeType == TRADE_PACKAGE || PLANS.containsKey(tradeType);
	}

	static void register() {
		StandInServer.route("/usr/LegalPackages.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				String ic = req.param("ic");
				return StandInServer.Response.json(ic == null ? packages() : byCode(user.mid, ic));
			}
		});
		StandInServer.route("/usr/ProductPrice.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				if (!"1".equals(req.param("t"))) {
					return Accounts.result(Accounts.PARAM_ERROR);
				}
				JSONArray pr = new JSONArray();
				for (Map.Entry<Integer, Object[]> e : PLANS.entrySet()) {
					pr.put(new JSONObject().put("pt" + e.getKey(),
							new JSONObject().put("op", ((BigDecimal) e.getValue()[1]).toPlainString())));
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("pr", pr));
			}
		});
		StandInServer.route("/usr/LegalServiceLimitDate.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				JSONObject out = new JSONObject().put("c", Accounts.OK);
				long due = due(user.mid, Certificates.number(req.param("t"), -1));
				if (due > 0) {
					out.put("dt", due);
				}
				return StandInServer.Response.json(out);
			}
		});
		StandInServer.route("/usr/LegalServiceList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				return StandInServer.Response.json(held(user.mid));
			}
		});
		StandInServer.route("/usr/LegalServiceLog.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				int type = Certificates.number(req.param("t"), -1);
				JSONArray bl = new JSONArray();
				synchronized (Packages.class) {
					List<JSONObject> log = LOGS.get(user.mid);
					for (int i = 0; log != null && i < log.size(); i++) {
						if (log.get(i).optInt("st") == type) {
							bl.put(log.get(i));
						}
					}
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("bl", bl));
			}
		});
	}

	private static JSONObject packages() throws Exception {
		JSONArray sl = new JSONArray();
		for (Pack p : PACKS.values()) {
			JSONArray dl = new JSONArray();
			BigDecimal lowest = null;
			for (Map.Entry<Integer, BigDecimal> e : p.prices.entrySet()) {
				dl.put(new JSONObject().put("tl", e.getKey()).put("p", e.getValue().doubleValue()));
				lowest = lowest == null || e.getValue().compareTo(lowest) < 0 ? e.getValue() : lowest;
			}
			sl.put(new JSONObject().put("sn", p.name).put("st", p.type).put("sp", lowest.doubleValue())
					.put("pp", "￥" + lowest.stripTrailingZeros().toPlainString() + "起").put("sd", p.description)
					.put("lo", "").put("dl", dl));
		}
		return new JSONObject().put("c", Accounts.OK).put("sl", sl);
	}

	private static JSONObject byCode(String mid, String ic) throws Exception {
		Code c = CODES.get(ic);
		if (c == null) {
			return new JSONObject().put("c", PROMOTION_CODE_NOT_EXIST).put("d", "优惠码不存在");
		}
		JSONArray sl = new JSONArray();
		for (Map.Entry<Integer, BigDecimal> e : c.services.entrySet()) {
			Pack p = PACKS.get(e.getKey());
			JSONObject s = new JSONObject().put("sn", p.name).put("st", p.type).put("lo", "")
					.put("op", p.prices.get(c.months).doubleValue()).put("dp", e.getValue().doubleValue());
			long due = due(mid, p.type);
			if (due > 0) {
				s.put("dt", due);
			}
			sl.put(s);
		}
		return new JSONObject().put("c", Accounts.OK).put("it", c.title).put("lt", c.months).put("sl", sl);
	}

	/** The limit date of the member's service while in force, else 0. */
	static synchronized long due(String mid, int type) {
		Map<Integer, Held> held = HELD.get(mid);
		Held h = held == null ? null : held.get(type);
		return h != null && h.due > System.currentTimeMillis() ? h.due : 0;
	}

	private static synchronized JSONObject held(String mid) throws Exception {
		JSONArray sl = new JSONArray();
		Map<Integer, Held> held = HELD.get(mid);
		if (held != null) {
			for (Map.Entry<Integer, Held> e : held.entrySet()) {
				Held h = e.getValue();
				sl.put(new JSONObject().put("sn", PACKS.get(e.getKey()).name).put("st", e.getKey()).put("lo", "")
						.put("sd", h.start).put("ed", h.due).put("sta", h.due > System.currentTimeMillis() ? 0 : 1));
			}
		}
		return new JSONObject().put("c", Accounts.OK).put("sl", sl);
	}

	/** Trade.do of a package or a private lawyer plan: checks it against the prices, then Trades.charge. */
	static StandInServer.Response trade(final Accounts.User user, JSONObject in) throws Exception {
		int type = in.optInt("t");
		int pm = in.optInt("pm", -1);
		final String ic = in.optString("dc", "");
		final List<Integer> services = new ArrayList<Integer>();
		JSONArray is = in.optJSONArray("is");
		for (int i = 0; is != null && i < is.length(); i++) {
			if (services.contains(is.optInt(i))) {
				return Accounts.result(Accounts.PARAM_ERROR);
			}
			services.add(is.optInt(i));
		}
		final int months;
		BigDecimal price = null;
		final Code code = CODES.get(ic);
		String name;
		if (type != TRADE_PACKAGE) {
			months = (Integer) PLANS.get(type)[0];
			price = (BigDecimal) PLANS.get(type)[1];
			services.clear();
			services.add(PRIVATE_LAWYER);
			name = PACKS.get(PRIVATE_LAWYER).name;
		} else if (ic.length() == 0) {
			Pack p = PACKS.get(in.optInt("st", -1));
			months = in.optInt("du");
			price = p == null ? null : p.prices.get(months);
			if (p == null || services.size() != 1 || services.get(0) != p.type) {
				price = null;
			}
			name = p == null ? "" : p.name;
		} else {
			if (code == null) {
				return Trades.error(PROMOTION_CODE_NOT_EXIST, "优惠码不存在");
			}
			synchronized (Packages.class) {
				if (USED.contains(user.mid + "/" + ic)) {
					return Trades.error(COUPON_USED, "优惠码已使用");
				}
			}
			months = code.months;
			price = in.optInt("du") == months && !services.isEmpty() ? BigDecimal.ZERO.setScale(2) : null;
			for (int i = 0; price != null && i < services.size(); i++) {
				BigDecimal dp = code.services.get(services.get(i));
				price = dp == null ? null : price.add(dp);
			}
			name = code.title;
		}
		if (price == null || pm < 0 || pm > 2 || !in.has("f")
				|| new BigDecimal(in.optString("f")).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(price) != 0) {
			// not a package, plan or code's services, or not at their price
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		final String title = name;
		Trades.Trade t = new Trades.Trade();
		t.mid = user.mid;
		t.type = type;
		t.fee = price;
		t.payModel = pm;
		t.onPaid = new Runnable() {
			@Override
			public void run() {
				grant(user.mid, services, months, code == null ? "" : ic, title);
			}
		};
		return Trades.charge(user, in, t, name);
	}

	/** Opens or extends the member's services by the months bought, and logs the purchase. */
	private static synchronized void grant(String mid, List<Integer> services, int months, String ic, String title) {
		Map<Integer, Held> held = HELD.get(mid);
		if (held == null) {
			held = new LinkedHashMap<Integer, Held>();
			HELD.put(mid, held);
		}
		long now = System.currentTimeMillis();
		StringBuilder names = new StringBuilder();
		for (Integer type : services) {
			names.append(names.length() > 0 ? "、" : "").append(PACKS.get(type).name);
		}
		List<JSONObject> log = LOGS.get(mid);
		if (log == null) {
			log = new ArrayList<JSONObject>();
			LOGS.put(mid, log);
		}
		for (Integer type : services) {
			Held h = held.get(type);
			if (h == null || h.due <= now) {
				h = new Held();
				h.start = now;
				h.due = now;
				held.put(type, h);
			}
			Calendar due = Calendar.getInstance();
			due.setTimeInMillis(h.due);
			due.add(Calendar.MONTH, months);
			h.due = due.getTimeInMillis();
			try {
				JSONObject entry = new JSONObject().put("st", type).put("bt", now).put("lt", months);
				if (ic.length() > 0) {
					entry.put("ic", ic).put("it", title).put("si", names.toString());
				}
				log.add(entry);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		if (ic.length() > 0) {
			USED.add(mid + "/" + ic);
		}
	}
}
