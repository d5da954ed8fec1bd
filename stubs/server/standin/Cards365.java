/*
 * Part of the stand-in backend (see StandInServer): year cards and the 365 service, the web legal
 * services and the law library. It keeps the cards and their prices, the 365 service prices and
 * the library's documents with the membership each one needs (the company service 21, the
 * personal service 23).
 *   GET /usr/YearCardList.do?lv -> {c, s: [{ci, n, pl: [{y years, p price}]}]}: the cards of that level.
 *   GET /usr/Card365Price.do -> {c, cp}: the one-year price of the 365 card.
 *   GET /usr/Plus365ServicePrice.do -> {c, ps: [{t, p}]}: the 365 service prices, t 17 company by
 *       the year, 18 company by the month, 19 personal by the year, 20 personal by the month.
 *   GET /usr/Dispatch.do?dt -> {c, url}: the page of a web legal service for the signed-in user,
 *       dt 1 personal, 2 company, 3 legal check-up, 4 statistics.
 *   GET /usr/LawLibrary.do and /law/{person,company,examination,statistics}.html (the pages that
 *       Dispatch.do names) -> HTML: the library's documents (of that service) with gstone://DocPreview
 *       links (on, name, type) that the app's web view opens in its preview.
 *   GET /usr/LawLibraryAuth.do?oss&t -> {c, uon}: whether the signed-in user may keep and read the
 *       interpretation of a library document (NO_PERMISSION 1016 without the membership it needs,
 *       FILE_NOT_EXIST 1019 for a name not in the library); uon names the interpretation.
 *   GET /usr/UnscrambleFileName.do?dnm -> {c, udnm}: the interpretation's name, on the same rule.
 * A membership is a service package the user bought and holds (Packages: a paid Trade.do of type 26
 * with the service 21 or 23, until its limit date).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Cards365 {

	static final int NO_PERMISSION = 1016, FILE_NOT_EXIST = 1019;
	static final int SERVICE_COMPANY = 21, SERVICE_PERSONAL = 23;

	/** where the web legal services and the library live */
	static final String WEB = "http://www.app.example";

	private static final class Card {
		final int id, level;
		final String name;
		/** price by years */
		final Map<Integer, Integer> prices = new LinkedHashMap<Integer, Integer>();

		Card(int id, int level, String name) {
			this.id = id;
			this.level = level;
			this.name = name;
		}
	}

	private static final class LibraryDoc {
		final String title, unscrambled;
		/** the web service it belongs to ("1" personal, "2" company, "3" check-up) */
		final String type;
		/** the memberships that open it (any one of them) */
		final int[] services;

		LibraryDoc(String title, String type, String unscrambled, int... services) {
			this.title = title;
			this.type = type;
			this.unscrambled = unscrambled;
			this.services = services;
		}
	}

	private static final Map<Integer, Card> CARDS = new LinkedHashMap<Integer, Card>();
	/** the 365 service prices by price type */
	private static final Map<Integer, Double> SERVICE_PRICES = new LinkedHashMap<Integer, Double>();
	/** object name -> document */
	private static final Map<String, LibraryDoc> LIBRARY = new LinkedHashMap<String, LibraryDoc>();
	private static final String[] WEB_PAGES = { null, "person", "company", "examination", "statistics" };

	private Cards365() {
	}

	static void register() {
		Card card = new Card(3, 0, "365年卡");
		card.prices.put(1, 365);
		card.prices.put(3, 980);
		CARDS.put(card.id, card);
		SERVICE_PRICES.put(17, 3650.0);
		SERVICE_PRICES.put(18, 365.0);
		SERVICE_PRICES.put(19, 1980.0);
		SERVICE_PRICES.put(20, 198.0);
		library("law/loan_note.txt", "借条（范本）", "1", "借条（范本）\n借款人因资金周转向出借人借款人民币____元，约定于____年__月__日前归还。",
				"借条解读：写明借款金额的大小写、还款期限和利息，借款人亲笔签名并按手印。", SERVICE_PERSONAL);
		library("law/labor_contract.txt", "劳动合同（范本）", "2", "劳动合同（范本）\n甲方（用人单位）与乙方（劳动者）依照《劳动合同法》订立本合同。",
				"劳动合同解读：试用期不得超过法定期限，工资、工时和社会保险条款必须写明。", SERVICE_COMPANY);
		library("law/check_list.txt", "企业法律体检表", "3", "企业法律体检表\n一、公司设立与章程；二、劳动用工；三、合同管理；四、知识产权。",
				"体检表解读：逐项对照公司现状，标出缺失的制度和文件。", SERVICE_COMPANY, SERVICE_PERSONAL);

		StandInServer.route("/usr/YearCardList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				int level;
				try {
					level = Integer.parseInt(req.param("lv"));
				} catch (NumberFormatException e) {
					return Accounts.result(Accounts.PARAM_ERROR);
				}
				JSONArray s = new JSONArray();
				for (Card c : CARDS.values()) {
					if (c.level != level) {
						continue;
					}
					JSONArray pl = new JSONArray();
					for (Map.Entry<Integer, Integer> p : c.prices.entrySet()) {
						pl.put(new JSONObject().put("y", p.getKey()).put("p", p.getValue()));
					}
					s.put(new JSONObject().put("ci", c.id).put("n", c.name).put("pl", pl));
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
			}
		});
		StandInServer.route("/usr/Card365Price.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK)
						.put("cp", CARDS.get(3).prices.get(1)));
			}
		});
		StandInServer.route("/usr/Plus365ServicePrice.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				JSONArray ps = new JSONArray();
				for (Map.Entry<Integer, Double> p : SERVICE_PRICES.entrySet()) {
					ps.put(new JSONObject().put("t", p.getKey()).put("p", p.getValue()));
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("ps", ps));
			}
		});
		StandInServer.route("/usr/Dispatch.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				int dt;
				try {
					dt = Integer.parseInt(req.param("dt"));
				} catch (NumberFormatException e) {
					return Accounts.result(Accounts.PARAM_ERROR);
				}
				if (dt < 1 || dt >= WEB_PAGES.length) {
					return Accounts.result(Accounts.PARAM_ERROR);
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK)
						.put("url", WEB + "/law/" + WEB_PAGES[dt] + ".html?dt=" + dt + "&u=u" + user.uid));
			}
		});
		StandInServer.route("/usr/LawLibrary.do", page(null));
		for (int dt = 1; dt < WEB_PAGES.length; dt++) {
			StandInServer.route("/law/" + WEB_PAGES[dt] + ".html", page(String.valueOf(dt)));
		}
		StandInServer.route("/usr/LawLibraryAuth.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return access(req, req.param("oss"), "uon");
			}
		});
		StandInServer.route("/usr/UnscrambleFileName.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return access(req, req.param("dnm"), "udnm");
			}
		});
	}

	/** A page listing the library's documents (of one web service, or all) with their preview links. */
	private static StandInServer.Endpoint page(final String type) {
		return new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				StringBuilder page = new StringBuilder("<html><body><ul>");
				for (Map.Entry<String, LibraryDoc> d : LIBRARY.entrySet()) {
					if (type == null || type.equals(d.getValue().type)) {
						page.append("<li><a href=\"gstone://DocPreview?on=").append(d.getKey()).append("&name=")
								.append(d.getValue().title).append("&type=").append(d.getValue().type).append("\">")
								.append(d.getValue().title).append("</a></li>");
					}
				}
				return new StandInServer.Response(200, "text/html; charset=utf-8",
						page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	private static void library(String name, String title, String type, String text, String unscrambled,
			int... services) {
		// the interpretation is stored under a name that only LawLibraryAuth.do and UnscrambleFileName.do tell
		String u = name.replace(".txt", "_u" + Long.toHexString(Trades.RANDOM.nextLong()) + ".txt");
		ObjectStore.put(name, text.getBytes(StandardCharsets.UTF_8));
		ObjectStore.put(u, unscrambled.getBytes(StandardCharsets.UTF_8));
		LIBRARY.put(name, new LibraryDoc(title, type, u, services));
	}

	/** The signed-in user's access to a library document: its interpretation's name under key. */
	private static StandInServer.Response access(StandInServer.Request req, String name, String key)
			throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		LibraryDoc doc = name == null ? null : LIBRARY.get(name);
		if (doc == null) {
			return Trades.error(FILE_NOT_EXIST, "文件不存在");
		}
		for (int service : doc.services) {
			if (holds(user.mid, service)) {
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put(key, doc.unscrambled));
			}
		}
		return Trades.error(NO_PERMISSION, "没有访问权限");
	}

	/** Whether the member holds the service now (bought as a package, see Packages). */
	static boolean holds(String mid, int service) {
		return Packages.due(mid, service) > 0;
	}
}
