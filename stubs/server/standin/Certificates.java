/*
 * Part of the stand-in backend (see StandInServer): each user's certificates, pictures kept in
 * the object store (ObjectStore) and listed by name. Requests are signed by a user (Accounts.user).
 *   POST /usr/Certificate.do {co: [object names]} -> {c, ci}: a new certificate of the signer
 *        showing those pictures, each of which must be stored (1019 for one that is not); an
 *        empty or missing list is refused (1001).
 *   POST /usr/Certificate.do {ci} -> {c}: deletes the signer's certificate ci (1019 when the
 *        signer has none of that id).
 *   GET  /usr/CertList.do ?c (count) &p (page from 0) -> {c, s: [{ci, cn, co: [names], ts}]}:
 *        the signer's certificates in the order they were added; cn is the name of the last
 *        picture, ts the time added (ms).
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Certificates {

	static final int FILE_NOT_EXIST = 1019;

	private static final class Certificate {
		int id;
		List<String> objects = new ArrayList<String>();
		long time;
	}

	/** uid -> certificates, oldest first */
	private static final Map<Integer, List<Certificate>> CERTS = new HashMap<Integer, List<Certificate>>();
	private static int nextId = 1;

	private Certificates() {
	}

	static void register() {
		StandInServer.route("/usr/Certificate.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return certificate(req);
			}
		});
		StandInServer.route("/usr/CertList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return list(req);
			}
		});
	}

	private static StandInServer.Response certificate(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		if (in.has("ci")) {
			int ci = in.optInt("ci", -1);
			synchronized (Certificates.class) {
				List<Certificate> mine = certsOf(me.uid);
				for (int i = 0; i < mine.size(); i++) {
					if (mine.get(i).id == ci) {
						mine.remove(i);
						return Accounts.result(Accounts.OK);
					}
				}
			}
			return Accounts.result(FILE_NOT_EXIST);
		}
		JSONArray co = in.optJSONArray("co");
		if (co == null || co.length() == 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		Certificate cert = new Certificate();
		for (int i = 0; i < co.length(); i++) {
			String name = co.optString(i, "");
			if (name.length() == 0 || ObjectStore.get(name) == null) {
				return Accounts.result(FILE_NOT_EXIST);
			}
			cert.objects.add(name);
		}
		cert.time = System.currentTimeMillis();
		synchronized (Certificates.class) {
			cert.id = nextId++;
			certsOf(me.uid).add(cert);
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("ci", cert.id));
	}

	private static StandInServer.Response list(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		int count = number(req.query.get("c"), 50);
		int page = number(req.query.get("p"), 0);
		JSONArray s = new JSONArray();
		synchronized (Certificates.class) {
			List<Certificate> mine = certsOf(me.uid);
			for (int i = page * count; i >= 0 && i < mine.size() && i < (page + 1) * count; i++) {
				Certificate cert = mine.get(i);
				s.put(new JSONObject().put("ci", cert.id).put("cn", cert.objects.get(cert.objects.size() - 1))
						.put("co", new JSONArray(cert.objects)).put("ts", cert.time));
			}
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	static int number(String text, int otherwise) {
		try {
			return text == null ? otherwise : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static List<Certificate> certsOf(int uid) {
		List<Certificate> mine = CERTS.get(uid);
		if (mine == null) {
			mine = new ArrayList<Certificate>();
			CERTS.put(uid, mine);
		}
		return mine;
	}
}
