/*
 * Part of the stand-in backend (see StandInServer): feedback and app updates. Feedback.do stores
 * what a signed-in user wrote; Update.do answers the newest version held for a client type, and
 * the package of that version is served for download. The server starts out holding the app's
 * own version (1.0.3) with no package; /standin/update puts a new version in place, as a release
 * would.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class Support {

	/** A released version of one client type: its number, whether it is forced, its package. */
	private static final class Release {
		String ver;
		int force;
		String text = "";
		byte[] pkg;
	}

	private static final String APP_VERSION = "1.0.3";
	private static final String DOWNLOAD_PATH = "/download/app.apk";
	private static final Map<Integer, Release> RELEASES = new HashMap<Integer, Release>();
	private static final List<JSONObject> FEEDBACK = new ArrayList<JSONObject>();

	private Support() {
	}

	static void register() {
		// c: the text, a: an attachment name
		StandInServer.route("/usr/Feedback.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Accounts.User user = Accounts.user(req);
				if (user == null) {
					return Accounts.result(Accounts.AUTH_FAILED);
				}
				JSONObject in = req.json();
				String text = in.optString("c");
				if (text.trim().length() == 0) {
					return Accounts.result(Accounts.PARAM_ERROR);
				}
				synchronized (FEEDBACK) {
					FEEDBACK.add(new JSONObject().put("uid", user.uid).put("pn", user.pn).put("c", text)
							.put("a", in.optString("a")).put("t", System.currentTimeMillis()));
				}
				return Accounts.result(Accounts.OK);
			}
		});
		// the feedback stored from one number, for the tests
		StandInServer.route("/standin/feedback", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				JSONArray list = new JSONArray();
				String pn = req.param("pn");
				synchronized (FEEDBACK) {
					for (JSONObject f : FEEDBACK) {
						if (f.optString("pn").equals(pn)) {
							list.put(f);
						}
					}
				}
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("l", list));
			}
		});
		// t: client type; answers ver (newest version), f (forced), url (its package), text (notes)
		StandInServer.route("/comm/Update.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				int type = type(req);
				JSONObject answer = new JSONObject().put("c", Accounts.OK);
				synchronized (RELEASES) {
					Release r = release(type);
					answer.put("ver", r.ver).put("f", r.force).put("text", r.text)
							.put("url", r.pkg == null ? "" : downloadUrl(req, type));
				}
				return StandInServer.Response.json(answer);
			}
		});
		StandInServer.route(DOWNLOAD_PATH, new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				byte[] pkg;
				synchronized (RELEASES) {
					pkg = release(type(req)).pkg;
				}
				if (pkg == null) {
					return new StandInServer.Response(404, "text/plain", "no package".getBytes(StandardCharsets.UTF_8));
				}
				return new StandInServer.Response(200, "application/vnd.android.package-archive", pkg);
			}
		});
		// A release: POST {t, ver, f, text}. The server builds the version's package.
		StandInServer.route("/standin/update", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				JSONObject in = req.json();
				String ver = in.optString("ver");
				if (ver.length() == 0) {
					return Accounts.result(Accounts.PARAM_ERROR);
				}
				int type = in.optInt("t", 1);
				synchronized (RELEASES) {
					Release r = new Release();
					r.ver = ver;
					r.force = in.optInt("f");
					r.text = in.optString("text");
					r.pkg = APP_VERSION.equals(ver) ? null : pack(ver);
					RELEASES.put(type, r);
				}
				return Accounts.result(Accounts.OK);
			}
		});
	}

	private static int type(StandInServer.Request req) {
		try {
			return Integer.parseInt(req.param("t"));
		} catch (Exception e) {
			return 1;
		}
	}

	private static Release release(int type) {
		Release r = RELEASES.get(type);
		if (r == null) {
			r = new Release();
			r.ver = APP_VERSION;
			RELEASES.put(type, r);
		}
		return r;
	}

	private static String downloadUrl(StandInServer.Request req, int type) {
		return "https://" + (req.host == null ? "api.example" : req.host) + DOWNLOAD_PATH + "?t=" + type;
	}

	/** A package for the version: a zip holding its version and some content. */
	private static byte[] pack(String ver) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(ver.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("classes.dex"));
		byte[] content = new byte[64 * 1024];
		new Random(ver.hashCode()).nextBytes(content);
		zip.write(content);
		zip.closeEntry();
		zip.close();
		return bos.toByteArray();
	}
}
