/*
 * Part of the stand-in backend (see StandInServer): each user's documents (files kept in the
 * object store, listed under a display name) and document conversion. Requests for documents are
 * signed by a user (Accounts.user).
 *   GET  /usr/DocList.do ?p (page from 0) &c (count) -> {c, s: [{di, dn, on, d, ts}]}: the
 *        signer's documents, newest first: id, display name, object name, description, time (ms).
 *   POST /usr/Doc.do {dn, on[, d, dt]} -> {c, di}: adds the stored object on under the name dn
 *        (1019 when no object on is stored, 1001 for an empty name);
 *        {di, dn} -> {c}: renames the signer's document di (1001 for an empty name);
 *        {di} -> {c}: deletes it. An id the signer has no document of answers 1019.
 *   POST /data/Convert.do {on} -> {c, on}: reads the stored document named "on" from the object
 *        store and stores "<name>.zip" beside it: an archive holding one page, "<name>.html",
 *        with the document's text. The answer names that archive, which the document viewer
 *        downloads and unpacks.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class Documents {

	private static final class Doc {
		int id;
		String name;
		String object;
		String description;
		long time;
	}

	/** uid -> documents, oldest first */
	private static final Map<Integer, List<Doc>> DOCS = new HashMap<Integer, List<Doc>>();
	private static int nextId = 1;

	private Documents() {
	}

	static void register() {
		StandInServer.route("/usr/DocList.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return list(req);
			}
		});
		StandInServer.route("/usr/Doc.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				return doc(req);
			}
		});
		StandInServer.route("/data/Convert.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				String on = req.json().optString("on");
				byte[] doc = on.length() == 0 ? null : ObjectStore.get(on);
				if (doc == null) {
					return Accounts.result(Accounts.PARAM_ERROR);
				}
				int dot = on.lastIndexOf('.');
				String name = dot > 0 ? on.substring(0, dot) : on;
				String zipName = name + ".zip";
				ObjectStore.put(zipName, pack(name, new String(doc, StandardCharsets.UTF_8)));
				return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("on", zipName));
			}
		});
	}

	private static StandInServer.Response list(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		int count = Certificates.number(req.query.get("c"), 20);
		int page = Certificates.number(req.query.get("p"), 0);
		JSONArray s = new JSONArray();
		synchronized (Documents.class) {
			List<Doc> mine = docsOf(me.uid);
			for (int n = page * count; n >= 0 && n < mine.size() && n < (page + 1) * count; n++) {
				Doc doc = mine.get(mine.size() - 1 - n);
				s.put(new JSONObject().put("di", doc.id).put("dn", doc.name).put("on", doc.object)
						.put("d", doc.description).put("ts", doc.time));
			}
		}
		return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("s", s));
	}

	private static StandInServer.Response doc(StandInServer.Request req) throws Exception {
		Accounts.User me = Accounts.user(req);
		if (me == null) {
			return Accounts.result(Accounts.AUTH_FAILED);
		}
		JSONObject in = req.json();
		String name = in.optString("dn", "").trim();
		if (!in.has("di")) {
			String on = in.optString("on", "");
			if (name.length() == 0) {
				return Accounts.result(Accounts.PARAM_ERROR);
			}
			if (on.length() == 0 || ObjectStore.get(on) == null) {
				return Accounts.result(Certificates.FILE_NOT_EXIST);
			}
			Doc doc = new Doc();
			doc.name = name;
			doc.object = on;
			doc.description = in.optString("d", "");
			doc.time = System.currentTimeMillis();
			synchronized (Documents.class) {
				doc.id = nextId++;
				docsOf(me.uid).add(doc);
			}
			return StandInServer.Response.json(new JSONObject().put("c", Accounts.OK).put("di", doc.id));
		}
		if (in.has("dn") && name.length() == 0) {
			return Accounts.result(Accounts.PARAM_ERROR);
		}
		int di = in.optInt("di", -1);
		synchronized (Documents.class) {
			List<Doc> mine = docsOf(me.uid);
			for (int i = 0; i < mine.size(); i++) {
				if (mine.get(i).id == di) {
					if (in.has("dn")) {
						mine.get(i).name = name;
					} else {
						mine.remove(i);
					}
					return Accounts.result(Accounts.OK);
				}
			}
		}
		return Accounts.result(Certificates.FILE_NOT_EXIST);
	}

	private static List<Doc> docsOf(int uid) {
		List<Doc> mine = DOCS.get(uid);
		if (mine == null) {
			mine = new ArrayList<Doc>();
			DOCS.put(uid, mine);
		}
		return mine;
	}

	/** The archive of one HTML page, named after the document, showing its text. */
	private static byte[] pack(String name, String text) throws Exception {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + escape(name) + "</title></head><body><pre>"
				+ escape(text) + "</pre></body></html>";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		zip.putNextEntry(new ZipEntry(name + ".html"));
		zip.write(page.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bos.toByteArray();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '&') {
				sb.append("&amp;");
			} else if (c >= ' ' || c == '\n' || c == '\t') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
