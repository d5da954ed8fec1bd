/*
 * Part of the stand-in backend (see StandInServer): the circle (绿石圈), users' feeds with their
 * likes and comments. Requests are signed by a user (Accounts.user). A feed as the app reads it:
 * {fid, u (author), nm (author's name), p (avatar file, "" for the default), fc (text), ts (ms),
 * il: [picture file names on the object store], lv: [{u, cnm}], cm: [{u, cnm, cc, cts, d}] newest
 * first}.
 *   POST /usr/PublishFeed.do {fc, il} -> {c, fid}: a new feed of the signer; neither text nor
 *        pictures is refused (1001).
 *   GET  /usr/FeedList.do ?u&c&p -> {c, s: [feeds]}: newest first, page p of c feeds; with u the
 *        feeds of user u (1002 for no such user), without it the signer's and the signer's
 *        friends' (Groups.isBuddy).
 *   GET  /usr/FeedDetail.do ?fid -> {c, and the feed's fields}; an unknown feed is 1031.
 *   POST /usr/LoveFeed.do {fid, t} -> {c}: t 0 likes the feed, 1 takes the like back.
 *   POST /usr/PublishCommentFeed.do {fid, c, t, d} -> {c}: a comment c on the feed (d the comment
 *        it answers, which must be the feed's); a blank comment is refused (1001).
 * A like or comment on someone else's feed sends its author an "admin" notice on the chat service
 * {nt: 15, ct: 0 comment / 1 like, fid, u, cnm, p, sts, fc (the feed's text), cc (the comment),
 * cts (the time, as text)}. An unknown feed is 1031 (content deleted) everywhere.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Circle {

	static final int CONTENT_DELETED = 1031;
	static final int NOTICE_CIRCLE = 15;
	static final int COMMENT = 0, LOVE = 1;

	private static final class Comment {
		long id;
		String u;
		String text;
		long time;
		long d;
	}

	private static final class Feed {
		long id;
		String u;
		String text;
		long time;
		final List<String> pictures = new ArrayList<String>();
		/** member -> time of the like, in order */
		final Map<String, Long> loves = new LinkedHashMap<String, Long>();
		/** oldest first */
		final List<Comment> comments = new ArrayList<Comment>();
	}

	/** feed id -> feed, oldest first */
	private static final Map<Long, Feed> FEEDS = new LinkedHashMap<Long, Feed>();
	private static long nextId = 1;
	private static long nextCommentId = 1;

	private Circle() {
	}

	static void register() {
		StandInServer.route("/usr/PublishFeed.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return publish(req);
			}
		});
		StandInServer.route("/usr/FeedList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return list(req);
			}
		});
		StandInServer.route("/usr/FeedDetail.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return detail(req);
			}
		});
		StandInServer.route("/usr/LoveFeed.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return love(req);
			}
		});
		StandInServer.route("/usr/PublishCommentFeed.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return comment(req);
			}
		});
	}

	private static StandInServer.Response publish(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		Feed feed = new Feed();
		feed.u = me.mid;
		feed.text = in.optString("fc", "").trim();
		JSONArray il = in.optJSONArray("il");
		for (int i = 0; il != null && i < il.length(); i++) {
			String name = il.optString(i, "");
			if (name.length() > 0) {
				feed.pictures.add(name);
			}
		}
		if (feed.text.length() == 0 && feed.pictures.isEmpty()) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		synchronized (Circle.class) {
			feed.id = nextId++;
			feed.time = System.currentTimeMillis();
			FEEDS.put(feed.id, feed);
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("fid", feed.id));
	}

	private static StandInServer.Response list(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		String u = req.query.get("u");
		if (u != null && u.length() > 0 && Accounts.byMid(u) == null) {
			return Accounts.result(Accounts.USER_NOT_EXIST);
		}
		int count = number(req.query.get("c"), 10);
		int page = number(req.query.get("p"), 0);
		if (count <= 0 || page < 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		List<Feed> shown = new ArrayList<Feed>();
		synchronized (Circle.class) {
			for (Feed feed : FEEDS.values()) {
				boolean in = u != null && u.length() > 0 ? feed.u.equals(u)
						: feed.u.equals(me.mid) || Groups.isBuddy(me.mid, feed.u);
				if (in) {
					shown.add(0, feed);
				}
			}
		}
		JSONArray s = new JSONArray();
		for (int i = page * count; i < shown.size() && i < (page + 1) * count; i++) {
			s.put(toJson(shown.get(i), new JSONObject()));
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static StandInServer.Response detail(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		Feed feed = feed(number(req.query.get("fid"), 0));
		if (feed == null) {
			return Accounts.result(CONTENT_DELETED);
		}
		return StandInServer.Response.json(toJson(feed, new JSONObject().put("c", Accounts.OK)));
	}

	private static StandInServer.Response love(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		int t = in.optInt("t", -1);
		if (t != 0 && t != 1) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		Feed feed = feed(in.optLong("fid", 0));
		if (feed == null) {
			return Accounts.result(CONTENT_DELETED);
		}
		long now = System.currentTimeMillis();
		boolean added = false;
		synchronized (Circle.class) {
			if (t == 1) {
				feed.loves.remove(me.mid);
			} else if (!feed.loves.containsKey(me.mid)) {
				feed.loves.put(me.mid, now);
				added = true;
			}
		}
		if (added) {
			notice(feed, me.mid, LOVE, "", now);
		}
		return Accounts.result(Accounts.OK);
	}

	private static StandInServer.Response comment(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		String text = in.optString("c", "").trim();
		if (text.length() == 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		Feed feed = feed(in.optLong("fid", 0));
		if (feed == null) {
			return Accounts.result(CONTENT_DELETED);
		}
		Comment comment = new Comment();
		comment.u = me.mid;
		comment.text = text;
		comment.time = System.currentTimeMillis();
		comment.d = in.optLong("d", 0);
		synchronized (Circle.class) {
			if (comment.d != 0 && findComment(feed, comment.d) == null) {
				return Accounts.result(Accounts.PARAM_ERROR);
			}
			comment.id = nextCommentId++;
			feed.comments.add(comment);
		}
		notice(feed, me.mid, COMMENT, text, comment.time);
		return Accounts.result(Accounts.OK);
	}

	// ---- helpers ----

	private static synchronized Feed feed(long id) {
		return FEEDS.get(id);
	}

	private static Comment findComment(Feed feed, long id) {
		for (Comment c : feed.comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	private static int number(String text, int otherwise) {
		try {
			return text == null || text.length() == 0 ? otherwise : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Tells the feed's author of someone else's like or comment. */
	private static void notice(Feed feed, String from, int type, String text, long time) throws Exception {
		if (feed.u.equals(from) || !feed.u.startsWith("u")) {
			return;
		}
		JSONObject ext = new JSONObject().put("nt", NOTICE_CIRCLE).put("ct", type).put("fid", feed.id)
				.put("u", from).put("cnm", Contacts.displayName(from)).put("p", "").put("sts", 0)
				.put("fc", feed.text).put("cc", text).put("cts", String.valueOf(time));
		ChatService.notice(feed.u, type == LOVE ? "赞了你的动态" : text, ext);
	}

	private static JSONObject toJson(Feed feed, JSONObject out) throws Exception {
		synchronized (Circle.class) {
			out.put("fid", feed.id).put("u", feed.u).put("nm", Contacts.displayName(feed.u)).put("p", "")
					.put("fc", feed.text).put("ts", feed.time).put("il", new JSONArray(feed.pictures));
			JSONArray lv = new JSONArray();
			for (String u : feed.loves.keySet()) {
				lv.put(new JSONObject().put("u", u).put("cnm", Contacts.displayName(u)));
			}
			JSONArray cm = new JSONArray();
			for (int i = feed.comments.size() - 1; i >= 0; i--) {
				Comment c = feed.comments.get(i);
				cm.put(new JSONObject().put("u", c.u).put("cnm", Contacts.displayName(c.u)).put("cc", c.text)
						.put("cts", c.time).put("d", c.d));
			}
			return out.put("lv", lv).put("cm", cm);
		}
	}
}
