/*
 * Part of the stand-in backend (see StandInServer): document conversion. Convert.do reads the
 * stored document named "on" from the object store and stores "<name>.zip" beside it: an archive
 * holding one page, "<name>.html", with the document's text. The answer names that archive, which
 * the document viewer downloads and unpacks.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

final class Documents {

	private Documents() {
	}

	static void register() {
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
