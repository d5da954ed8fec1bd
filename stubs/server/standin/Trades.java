/*
 * Part of the stand-in backend (see StandInServer): balances and trades, as the app's PaymentHelper
 * reaches them, and the pay providers' "order paid" confirmations that the billing stand-ins
 * (stubs/android PayTask and the WeChat pay handle) post when a test made them answer paid.
 * Balances start at 0. A service's price is the expert's own fee (experts.json), never the
 * client's. A paid service is recorded through Experts.bought, so QuerySvc.do answers it open.
 *   GET  /usr/Balance.do -> {c, b}: the signed-in user's balance (yuan).
 *   POST /usr/Trade.do {t trade type, dt, di expert id, f fee, pm 0 balance / 1 wallet / 2 wechat,
 *        sn service name, p pay password hash} -> {c, tn, s}: a trade of one of the expert's
 *        services (t 2/3/7/8/9/10/11/12/13, sn one of the expert's fee names for that type; f must
 *        be that fee). pm 0: the pay password (PAY_PWD_NOT_SET, PAY_PWD_ERROR) and the balance
 *        (BALANCE_NOT_ENOUGH) are checked, the fee is taken and s is 0 (paid). pm 1: s 1 and oi, the
 *        signed order string. pm 2: s 1 and ai, pa, pi (prepay id), nc, ts, pk, sg.
 *        t 1 is a tip (送心意) to the expert: sn 送心意, f the user's own amount (above 0); paid, it
 *        opens nothing. Packages (t 23/24/25/26) are priced by Packages and paid through charge.
 *        t 88 (a recharge, pm 1/2) is Wallet's: paid, the fee goes to the balance. t 14 (dc the
 *        card's id) pays a discount card's activation fee, Coupons': paid, the card is active.
 *   GET  /usr/TradeDetail.do?tn (and Wallet's QueryMsgStat.do?tn) -> {c, tn, s, f, t, r balance
 *        after, p pay model, ts, td, ap}: the user's own trade; s 0 paid, 1 waiting (or a withdrawal
 *        being paid out).
 *   POST /pay/ali/Pay.do (form: the order string) and /pay/wx/Pay.do {prepayid, sign, ...} -> {c}:
 *        the provider says the order was paid; the signature and amount must match a waiting
 *        trade, which becomes paid (ORDER_PAID when it already was).
 */
package standin;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Trades {

	static final int BALANCE_NOT_ENOUGH = 1008, PAY_PWD_ERROR = 1009, PAY_PWD_NOT_SET = 1010,
			EXPERT_NOT_EXIST = 1015, ORDER_NOT_EXIST = 1017, ORDER_PAID = 1018;

	static final int STATUS_PAID = 0, STATUS_WAITING = 1;

	/** The trade type of a tip to an expert. */
	static final int TIP = 1;

	static final String APP_ID = "wxstandin";
	static final String PARTNER = "1900000001";
	static final SecureRandom RANDOM = new SecureRandom();
	/** The merchant's key, known only to this server (signs order strings and prepay orders). */
	private static final String KEY = Long.toHexString(RANDOM.nextLong());

	/** The fee names that a trade type may buy (lawyer's and accountant's names). */
	private static final Map<Integer, String[]> NAMES = new HashMap<Integer, String[]>();
	static {
		NAMES.put(2, new String[] { "图文咨询" });
		NAMES.put(3, new String[] { "电话咨询" });
		NAMES.put(7, new String[] { "会面咨询" });
		NAMES.put(8, new String[] { "合同起草/审阅", "业务委托" });
		NAMES.put(9, new String[] { "律师函" });
		NAMES.put(10, new String[] { "私人律师" });
		NAMES.put(11, new String[] { "案件代理", "代理记账" });
		NAMES.put(12, new String[] { "专项代理", "代理纳税" });
		NAMES.put(13, new String[] { "财税顾问" });
	}

	static final class Trade {
		String tn;
		String mid;
		int type;
		int expert;
		BigDecimal fee;
		int payModel;
		int status;
		String prepayId;
		/** What the paid trade gives, when not the expert's service (packages set it). */
		Runnable onPaid;
		/** when it was made (ms), its description, the withdrawal account (Wallet) */
		long time;
		String desc;
		String account;
		/** the balance after the money moved; null while a provider's payment is waiting */
		BigDecimal remain;
	}

	/** balances in yuan by member id */
	private static final Map<String, BigDecimal> BALANCES = new HashMap<String, BigDecimal>();
	private static final Map<String, Trade> TRADES = new HashMap<String, Trade>();
	private static long nextTrade = 1;

	private Trades() {
	}

	static void register() {
		StandInServer.route("/usr/Balance.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK)
						.put("b", balance(user.mid).doubleValue()));
			}
		});
		StandInServer.route("/usr/Trade.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return trade(req);
			}
		});
		StandInServer.Endpoint detail = new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				synchronized (Trades.class) {
					Trade t = TRADES.get(req.param("tn"));
					if (t == null || !t.mid.equals(user.mid)) {
						return error(ORDER_NOT_EXIST, "订单不存在");
					}
					return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("tn", t.tn)
							.put("s", t.status).put("f", t.fee.doubleValue()).put("t", t.type)
							.put("r", (t.remain == null ? balance(t.mid) : t.remain).doubleValue()).put("p", t.payModel)
							.put("ts", t.time).put("td", t.desc == null ? "" : t.desc).putOpt("ap", t.account));
				}
			}
		};
		StandInServer.route("/usr/TradeDetail.do", detail);
		StandInServer.route("/usr/QueryMsgStat.do", detail);
		StandInServer.route("/pay/ali/Pay.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return aliPaid(new String(req.body, StandardCharsets.UTF_8));
			}
		});
		StandInServer.route("/pay/wx/Pay.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return wxPaid(req.json());
			}
		});
	}

	/** The member's balance (0 until something credits it). */
	static synchronized BigDecimal balance(String mid) {
		BigDecimal b = BALANCES.get(mid);
		return b == null ? BigDecimal.ZERO.setScale(2) : b;
	}

	/** Adds money to a balance (for a recharge, a refund). */
	static synchronized void credit(String mid, BigDecimal amount) {
		BALANCES.put(mid, balance(mid).add(amount).setScale(2, BigDecimal.ROUND_HALF_UP));
	}

	static StandInServer.Response error(int code, String text) throws Exception {
		return StandInServer.Response.json(new JSONObject().put("c", code).put("d", text));
	}

	/** The expert's fee for the named service of that trade type, or null. */
	private static BigDecimal price(JSONObject expert, int type, String name) {
		String[] names = NAMES.get(type);
		if (names == null || name == null) {
			return null;
		}
		boolean allowed = false;
		for (String n : names) {
			allowed |= n.equals(name);
		}
		JSONArray f = expert.optJSONArray("f");
		for (int i = 0; allowed && f != null && i < f.length(); i++) {
			JSONObject fee = f.optJSONObject(i);
			if (name.equals(fee.optString("fn")) && fee.optDouble("p", 0) > 0) {
				return new BigDecimal(Double.toString(fee.optDouble("p"))).setScale(2, BigDecimal.ROUND_HALF_UP);
			}
		}
		return null;
	}

	private static StandInServer.Response trade(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		int type = in.optInt("t", -1);
		if (Packages.sells(type)) {
			return Packages.trade(user, in);
		}
		if (type == Coupons.ACTIVATE) {
			return Coupons.activate(user, in);
		}
		int pm = in.optInt("pm", -1);
		if (type == Wallet.RECHARGE) {
			return Wallet.recharge(user, in);
		}
		int ei;
		try {
			ei = Integer.parseInt(in.optString("di", ""));
		} catch (NumberFormatException e) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		JSONObject expert = Experts.byId(ei);
		if (expert == null) {
			return error(EXPERT_NOT_EXIST, "专家不存在");
		}
		BigDecimal price = type == TIP ? tip(in) : price(expert, type, in.optString("sn", null));
		if (price == null || pm < 0 || pm > 2 || !in.has("f")
				|| new BigDecimal(in.optString("f")).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(price) != 0) {
			// not a service of this expert, or not at the expert's price
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		Trade t = new Trade();
		t.mid = user.mid;
		t.type = type;
		t.expert = ei;
		t.fee = price;
		t.payModel = pm;
		return charge(user, in, t, in.optString("sn"));
	}

	/** A tip's amount: the user's own, above 0, for 送心意 only; else null. */
	private static BigDecimal tip(JSONObject in) {
		try {
			BigDecimal f = new BigDecimal(in.optString("f")).setScale(2, BigDecimal.ROUND_HALF_UP);
			return "送心意".equals(in.optString("sn")) && f.signum() > 0 ? f : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Takes the payment of a trade whose price (t.fee) and pay model (0..2) the caller checked: pm 0
	 * from the balance with the pay password (none asked when the price is 0), pm 1/2 a waiting
	 * trade for the providers. The answer is Trade.do's.
	 */
	static StandInServer.Response charge(Accounts.User user, JSONObject in, Trade t, String subject)
			throws Exception {
		BigDecimal price = t.fee;
		int pm = t.payModel;
		t.status = STATUS_WAITING;
		JSONObject out = new JSONObject().put("c", Accounts.OK);
		if (pm == 0) {
			String hash;
			synchronized (Accounts.class) {
				hash = user.payPwdHash;
			}
			if (hash == null && price.signum() > 0) {
				return error(PAY_PWD_NOT_SET, "未设置支付密码");
			}
			if (price.signum() > 0 && !hash.equals(in.optString("p"))) {
				return error(PAY_PWD_ERROR, "支付密码错误");
			}
			synchronized (Trades.class) {
				if (balance(user.mid).compareTo(price) < 0) {
					return error(BALANCE_NOT_ENOUGH, "余额不足");
				}
				credit(user.mid, price.negate());
				t.status = STATUS_PAID;
				save(t);
				t.remain = balance(user.mid);
			}
			paid(t);
		} else {
			synchronized (Trades.class) {
				save(t);
				if (pm == 2) {
					t.prepayId = "wx" + t.tn;
				}
			}
			if (pm == 1) {
				String content = "out_trade_no=" + t.tn + "&total_amount=" + price.toPlainString()
						+ "&subject=" + subject;
				out.put("oi", content + "&sign=" + sign(content));
			} else {
				String nonce = Long.toHexString(RANDOM.nextLong());
				String ts = String.valueOf(System.currentTimeMillis() / 1000);
				// The sg value signs the prepay id alone, whereas WeChat Pay's app payment request
				// signs appid, partnerid, prepayid, noncestr, timestamp and package together; so
				// nc and ts here are not covered by any signature.
				out.put("ai", APP_ID).put("pa", PARTNER).put("pi", t.prepayId).put("nc", nonce).put("ts", ts)
						.put("pk", "Sign=WXPay").put("sg", sign(t.prepayId));
			}
		}
		return StandInServer.Response.json(out.put("tn", t.tn).put("s", t.status));
	}

	static void save(Trade t) {
		t.tn = String.format("T%012d", nextTrade++);
		t.time = System.currentTimeMillis();
		TRADES.put(t.tn, t);
	}

	/** The member's trades, newest first. */
	static synchronized java.util.List<Trade> trades(String mid) {
		java.util.List<Trade> list = new java.util.ArrayList<Trade>();
		for (Trade t : TRADES.values()) {
			if (t.mid.equals(mid)) {
				list.add(t);
			}
		}
		java.util.Collections.sort(list, new java.util.Comparator<Trade>() {
			@Override
			public int compare(Trade a, Trade b) {
				return b.tn.compareTo(a.tn);
			}
		});
		return list;
	}

	static synchronized Trade find(String tn) {
		return TRADES.get(tn);
	}

	/**
	 * A trade was paid: a recharge goes to the balance; otherwise it gives the package's services,
	 * nothing for a tip, else the expert's service.
	 */
	private static void paid(Trade t) {
		synchronized (Trades.class) {
			if (t.type == Wallet.RECHARGE) {
				credit(t.mid, t.fee);
			}
			t.remain = balance(t.mid);
		}
		if (t.onPaid != null) {
			t.onPaid.run();
		} else if (t.type != TIP && t.type != Wallet.RECHARGE) {
			Experts.bought(t.mid, t.expert, t.type);
		}
	}

	/** The wallet provider: the order string as signed here, then paid. */
	private static StandInServer.Response aliPaid(String form) throws Exception {
		int at = form.lastIndexOf("&sign=");
		if (at < 0 || !sign(form.substring(0, at)).equals(form.substring(at + 6))) {
			return error(Accounts.PARAM_ERROR, "签名错误");
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.substring(0, at).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		Trade t;
		synchronized (Trades.class) {
			t = TRADES.get(fields.get("out_trade_no"));
			if (t == null || t.payModel != 1 || !t.fee.toPlainString().equals(fields.get("total_amount"))) {
				return error(ORDER_NOT_EXIST, "订单不存在");
			}
			if (t.status == STATUS_PAID) {
				return error(ORDER_PAID, "订单已支付");
			}
			t.status = STATUS_PAID;
		}
		paid(t);
		return Accounts.result(Accounts.OK);
	}

	/** The chat app's pay: a prepay order made here, with its signature, then paid. */
	private static StandInServer.Response wxPaid(JSONObject in) throws Exception {
		String prepayId = in.optString("prepayid");
		if (prepayId.length() == 0 || !sign(prepayId).equals(in.optString("sign"))) {
			return error(Accounts.PARAM_ERROR, "签名错误");
		}
		Trade found = null;
		synchronized (Trades.class) {
			for (Trade t : TRADES.values()) {
				if (prepayId.equals(t.prepayId)) {
					found = t;
				}
			}
			if (found == null) {
				return error(ORDER_NOT_EXIST, "订单不存在");
			}
			if (found.status == STATUS_PAID) {
				return error(ORDER_PAID, "订单已支付");
			}
			found.status = STATUS_PAID;
		}
		paid(found);
		return Accounts.result(Accounts.OK);
	}

	/**
	 * The signature is a lowercase SHA-256 hex digest of the content followed by "&key=" and KEY,
	 * which is drawn at random when the class loads. Alipay instead signs order strings with RSA,
	 * and WeChat Pay signs all of a request's sorted fields. So a signature made here verifies
	 * only within the same run of this server.
	 */
	static String sign(String content) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest((content + "&key=" + KEY).getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
