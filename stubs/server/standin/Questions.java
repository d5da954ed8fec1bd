/*
 * Part of the stand-in backend (see StandInServer): legal questions asked by users ("问律师",
 * /usr/Commit.do). A question is kept for the user who signed the request, and a discussion group
 * is opened for it (Groups.open: listed by GroupList.do and made on the chat service), with the user
 * as its owner and the question as its first message; the answer names the question (qi) and that
 * group (gi), which the app opens as a group chat.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

final class Questions {

	/** Group names are the question's opening words, cut to this length. */
	private static final int NAME_LENGTH = 20;

	static final class Question {
		long id;
		int uid;
		String content;
		long time;
		String groupId;
	}

	/** uid -> the user's questions, oldest first */
	private static final Map<Integer, List<Question>> BY_USER = new HashMap<Integer, List<Question>>();
	private static long nextId = 1;
	/** discussion groups of questions get ids from their own range */
	private static long nextGroup = 7000000001L;

	private Questions() {
	}

	static void register() {
		// {c: question text} -> {c, qi, gi}
		StandInServer.route("/usr/Commit.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				String content = req.json().optString("c", "").trim();
				if (content.length() == 0) {
					return Accounts.result(Accounts.PARAM_ERROR);
				}
				Question q = new Question();
				synchronized (Questions.class) {
					q.id = nextId++;
					q.uid = user.uid;
					q.content = content;
					q.time = System.currentTimeMillis();
					q.groupId = String.valueOf(nextGroup++);
					List<Question> list = BY_USER.get(user.uid);
					if (list == null) {
						list = new ArrayList<Question>();
						BY_USER.put(user.uid, list);
					}
					list.add(q);
				}
				String name = content.length() > NAME_LENGTH ? content.substring(0, NAME_LENGTH) : content;
				Groups.open(q.groupId, Groups.TYPE_QUESTION, name, user.mid);
				JSONObject msg = new JSONObject().put("type", "txt").put("msg", content);
				ChatService.deliver(new JSONObject().put("i", UUID.randomUUID().toString()).put("f", user.mid)
						.put("t", q.groupId).put("ct", "groupchat").put("p", new JSONObject().put("msg", msg)
								.put("ext", new JSONObject().put("f", user.mid).put("nm", user.name))));
				JSONObject answer = new JSONObject().put("c", Accounts.OK).put("qi", q.id)
						.put("gi", Long.parseLong(q.groupId));
				return StandInServer.Response.json(answer);
			}
		});
	}

	/** The questions a user asked, oldest first (for the endpoints that list them). */
	static synchronized List<Question> of(int uid) {
		List<Question> list = BY_USER.get(uid);
		return list == null ? new ArrayList<Question>() : new ArrayList<Question>(list);
	}
}
