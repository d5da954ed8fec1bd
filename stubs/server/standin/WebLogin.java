/*
 * Part of the stand-in backend (see StandInServer): logging in on the web site by scanning its QR
 * code with the app. The web page's side (a new session whose id the page shows as a QR code, and
 * its state) is /standin/web/*; the app's side is Scan.do and ConfirmWeb.do.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

final class WebLogin {

	private static final int SESSION_NOT_EXIST = 1001;
	private static final Map<String, JSONObject> SESSIONS = new HashMap<String, JSONObject>();

	private WebLogin() {
	}

	static void register() {
		StandInServer.route("/standin/web/session", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				String si = UUID.randomUUID().toString().replace("-", "");
				synchronized (SESSIONS) {
					SESSIONS.put(si, new JSONObject().put("si", si).put("state", "waiting"));
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("si", si));
			}
		});
		StandInServer.route("/standin/web/state", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				synchronized (SESSIONS) {
					JSONObject session = SESSIONS.get(req.param("si"));
					return session == null ? Accounts.result(SESSION_NOT_EXIST)
							: StandInServer.Response.json(new JSONObject(session.toString()).put("c", Accounts.OK));
				}
			}
		});
		// the app scanned the page's code
		StandInServer.route("/usr/Scan.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return mark(req, "scanned");
			}
		});
		// the user confirmed the login on the phone: the page is signed in as that user
		StandInServer.route("/usr/ConfirmWeb.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return mark(req, "confirmed");
			}
		});
	}

	private static StandInServer.Response mark(StandInServer.Request req, String state) throws Exception {
		Accounts.User user = Accounts.user(req);
		if (user == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		synchronized (SESSIONS) {
			JSONObject session = SESSIONS.get(req.json().optString("si"));
			if (session == null) {
				return Accounts.result(SESSION_NOT_EXIST);
			}
			session.put("state", state).put("uid", user.uid);
		}
		return Accounts.result(Accounts.OK);
	}
}
