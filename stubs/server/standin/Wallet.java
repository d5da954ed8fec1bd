/*
 * Part of the stand-in backend (see StandInServer): the wallet. Recharges and withdrawals are
 * trades kept by Trades, beside the services bought; this lists them and moves the money.
 *   POST /usr/Trade.do with t 88 (from Trades) {f, pm 1 wallet / 2 chat app, td} -> as Trades' own
 *        pm 1/2 answers: a waiting recharge; when the provider confirms it, f goes to the balance.
 *   GET  /usr/TradeList.do?ft&c&p -> {c, s: [{tn, t, f, ft, r, ts, s}]}: the signed-in user's
 *        trades in which money moved (paid, or a withdrawal taken from the balance), newest first;
 *        ft 1 income (recharges), 2 expense (everything else), 0 all; c a page, p the page from 0.
 *   GET  /usr/QueryMsgStat.do?tn -> {c, tn, s, ...}: the state of the user's own trade (0 paid), as
 *        Trades' TradeDetail.do answers it.
 *   GET  /usr/WithDrawInfo.do -> {c, ct, al}: withdrawals left today (3 a day) and the accounts
 *        withdrawn to before.
 *   POST /usr/WithDraw.do form ap account, a amount (yuan, at least 50), p pay password hash -> {c,
 *        tn}: checks the pay password (PAY_PWD_NOT_SET, PAY_PWD_ERROR), the balance
 *        (WITHDRAW_OVER_BALANCE) and today's count (WITHDRAW_COUNT_OVER), takes the amount from the
 *        balance and records a trade of type 77 being paid out (s 1).
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Wallet {

	static final int RECHARGE = 88, WITHDRAW = 77;

	static final int WITHDRAW_OVER_BALANCE = 1023, WITHDRAW_COUNT_OVER = 1024;

	private static final int WITHDRAWALS_A_DAY = 3;
	private static final BigDecimal WITHDRAW_MIN = new BigDecimal(50);
	private static final BigDecimal RECHARGE_MAX = new BigDecimal(50000);

	private Wallet() {
	}

	static void register() {
		StandInServer.route("/usr/TradeList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return list(req);
			}
		});
		StandInServer.route("/usr/WithDrawInfo.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				JSONArray accounts = new JSONArray();
				List<String> seen = new ArrayList<String>();
				for (Trades.Trade t : Trades.trades(user.mid)) {
					if (t.type == WITHDRAW && !seen.contains(t.account)) {
						seen.add(t.account);
						accounts.put(t.account);
					}
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK)
						.put("ct", WITHDRAWALS_A_DAY - today(user.mid)).put("al", accounts));
			}
		});
		StandInServer.route("/usr/WithDraw.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return withdraw(req);
			}
		});
	}

	/** A recharge ordered from a provider: waiting until the provider confirms it. */
	static StandInServer.Response recharge(Accounts.User user, JSONObject in) throws Exception {
		int pm = in.optInt("pm", -1);
		BigDecimal fee = amount(in.optString("f", ""));
		if ((pm != 1 && pm != 2) || fee == null || fee.signum() <= 0 || fee.compareTo(RECHARGE_MAX) > 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		Trades.Trade t = new Trades.Trade();
		t.mid = user.mid;
		t.type = RECHARGE;
		t.fee = fee;
		t.payModel = pm;
		t.desc = in.optString("td", "账户充值");
		return Trades.charge(user, in, t, java.net.URLEncoder.encode(t.desc, "UTF-8"));
	}

	private static StandInServer.Response list(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		int ft = Certificates.number(req.param("ft"), 0);
		int count = Math.max(1, Math.min(50, Certificates.number(req.param("c"), 15)));
		int page = Math.max(0, Certificates.number(req.param("p"), 0));
		List<Trades.Trade> shown = new ArrayList<Trades.Trade>();
		for (Trades.Trade t : Trades.trades(user.mid)) {
			int direction = t.type == RECHARGE ? 1 : 2;
			if (t.remain != null && (ft == 0 || ft == direction)) {
				shown.add(t);
			}
		}
		JSONArray rows = new JSONArray();
		for (int i = page * count; i < shown.size() && i < (page + 1) * count; i++) {
			Trades.Trade t = shown.get(i);
			rows.put(new JSONObject().put("tn", t.tn).put("t", t.type).put("f", t.fee.doubleValue())
					.put("ft", t.type == RECHARGE ? 1 : 2).put("r", t.remain.doubleValue()).put("ts", t.time)
					.put("s", t.status));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", rows));
	}

	private static StandInServer.Response withdraw(StandInServer.Request req) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		Map<String, String> form = Contacts.form(req);
		String account = form.get("ap");
		BigDecimal amount = amount(form.get("a"));
		if (account == null || account.trim().length() == 0 || account.length() > 50 || amount == null
				|| amount.compareTo(WITHDRAW_MIN) < 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		String hash;
		synchronized (Accounts.class) {
			hash = user.payPwdHash;
		}
		if (hash == null) {
			return Trades.error(Trades.PAY_PWD_NOT_SET, "未设置支付密码");
		}
		if (!hash.equals(form.get("p"))) {
			return Trades.error(Trades.PAY_PWD_ERROR, "支付密码错误");
		}
		Trades.Trade t = new Trades.Trade();
		synchronized (Trades.class) {
			if (today(user.mid) >= WITHDRAWALS_A_DAY) {
				return Trades.error(WITHDRAW_COUNT_OVER, "今日提现次数已用完");
			}
			if (Trades.balance(user.mid).compareTo(amount) < 0) {
				return Trades.error(WITHDRAW_OVER_BALANCE, "提现金额超出可用余额");
			}
			Trades.credit(user.mid, amount.negate());
			t.mid = user.mid;
			t.type = WITHDRAW;
			t.fee = amount;
			t.payModel = 1;
			t.status = Trades.STATUS_WAITING;
			t.account = account.trim();
			t.desc = "提现到支付宝 " + t.account;
			Trades.save(t);
			t.remain = Trades.balance(user.mid);
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("tn", t.tn));
	}

	/** The member's withdrawals since midnight. */
	private static int today(String mid) {
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		int n = 0;
		for (Trades.Trade t : Trades.trades(mid)) {
			if (t.type == WITHDRAW && t.time >= midnight.getTimeInMillis()) {
				n++;
			}
		}
		return n;
	}

	/** Yuan to the fen (the app sends a float), or null. */
	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
