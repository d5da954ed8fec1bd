/*
 * Part of the stand-in backend (see StandInServer): the object-storage bucket behind the app's
 * OSSClientAgent (which stands in for the object-storage SDK's client). Objects are kept in memory
 * by key, so what one user uploads is what another downloads.
 *
 *   PUT or POST /oss/object?key=K   stores the body under K (replacing it); answers
 *                                   {"key","ETag","size"}
 *   GET /oss/object?key=K           the bytes, 404 for an unknown key
 *   GET /oss/meta?key=K             {"ETag","Content-Length","Content-Type","Last-Modified"}, 404
 *                                   for an unknown key
 *   GET /K                          the bytes too, once K is stored (the bucket's own address,
 *                                   http://image-bucket.example/K, that screens load pictures from)
 *
 * The ETag is the upper-case hex MD5 of the bytes in quotes. A key followed by "@!s" names the
 * object's thumbnail: a picture scaled down to fit 240x240, in its own format; an object that is
 * no picture, or already small, is its own thumbnail.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONObject;

final class ObjectStore {

	static final String OBJECT_PATH = "/oss/object";
	static final String META_PATH = "/oss/meta";
	static final String THUMBNAIL_STYLE = "@!s";
	static final int THUMBNAIL_SIZE = 240;

	/** One stored object; its thumbnail is made on first request. */
	private static final class StoredObject {
		final byte[] data;
		final String etag;
		final String type;
		final long modified;
		volatile StoredObject thumbnail;

		StoredObject(byte[] data, String type, long modified) {
			this.data = data;
			this.etag = md5(data);
			this.type = type;
			this.modified = modified;
		}
	}

	private static final Map<String, StoredObject> OBJECTS = new ConcurrentHashMap<String, StoredObject>();

	private ObjectStore() {
	}

	static void register() {
		StandInServer.route(OBJECT_PATH, new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				String key = req.query.get("key");
				if (key == null || key.length() == 0) {
					return text(400, "no key");
				}
				if ("PUT".equals(req.method) || "POST".equals(req.method)) {
					if (key.endsWith(THUMBNAIL_STYLE)) {
						return text(400, "a thumbnail can't be stored: " + key);
					}
					StoredObject obj = store(key, req.body);
					JSONObject rsp = new JSONObject();
					rsp.put("key", key);
					rsp.put("ETag", quoted(obj.etag));
					rsp.put("size", obj.data.length);
					return StandInServer.Response.json(rsp);
				}
				return read(req.method, key);
			}
		});
		StandInServer.route(META_PATH, new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				String key = req.query.get("key");
				StoredObject obj = key == null ? null : find(key);
				if (obj == null) {
					return text(404, "no object " + key);
				}
				JSONObject meta = new JSONObject();
				meta.put("ETag", quoted(obj.etag));
				meta.put("Content-Length", String.valueOf(obj.data.length));
				meta.put("Content-Type", obj.type);
				meta.put("Last-Modified", httpDate(obj.modified));
				return StandInServer.Response.json(meta);
			}
		});
	}

	/**
	 * Stores data under key, as an upload does; seed data may call it too. Returns the ETag
	 * (upper-case hex MD5, unquoted).
	 */
	static String put(String key, byte[] data) {
		return store(key, data).etag;
	}

	private static StoredObject store(String key, byte[] data) {
		String type = URLConnection.guessContentTypeFromName(key);
		StoredObject obj = new StoredObject(data, type != null ? type : "application/octet-stream",
				System.currentTimeMillis());
		boolean known = OBJECTS.containsKey(key);
		OBJECTS.put(key, obj);
		// Backend endpoints all end in ".do": a key like that never shadows one.
		if (!known && !key.endsWith(".do")) {
			StandInServer.Endpoint direct = new StandInServer.Endpoint() {
				@Override
				public StandInServer.Response handle(StandInServer.Request req) throws Exception {
					return read(req.method, req.path.substring(1));
				}
			};
			StandInServer.route("/" + key, direct);
			StandInServer.route("/" + key + THUMBNAIL_STYLE, direct);
		}
		return obj;
	}

	/** The bytes stored under key (or its thumbnail, for key + "@!s"), or null. */
	static byte[] get(String key) {
		StoredObject obj = find(key);
		return obj == null ? null : obj.data;
	}

	private static StandInServer.Response read(String method, String key) {
		if (!"GET".equals(method) && !"HEAD".equals(method)) {
			return text(405, method + " not allowed");
		}
		StoredObject obj = find(key);
		if (obj == null) {
			return text(404, "no object " + key);
		}
		// The server sends no body for HEAD.
		return new StandInServer.Response(200, obj.type, "HEAD".equals(method) ? new byte[0] : obj.data);
	}

	private static StoredObject find(String key) {
		if (!key.endsWith(THUMBNAIL_STYLE)) {
			return OBJECTS.get(key);
		}
		StoredObject obj = OBJECTS.get(key.substring(0, key.length() - THUMBNAIL_STYLE.length()));
		if (obj == null) {
			return null;
		}
		StoredObject thumb = obj.thumbnail;
		if (thumb == null) {
			byte[] data = thumbnail(obj.data);
			thumb = data == obj.data ? obj : new StoredObject(data, obj.type, obj.modified);
			obj.thumbnail = thumb;
		}
		return thumb;
	}

	/**
	 * The picture scaled down to fit THUMBNAIL_SIZE square, keeping its proportions and format.
	 * Each new pixel is the mean of the pixels it covers. Anything that is no picture ImageIO
	 * reads, or is small already, comes back as it is.
	 */
	private static byte[] thumbnail(byte[] data) {
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
			if (iis == null) {
				return data;
			}
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext()) {
				return data;
			}
			ImageReader reader = readers.next();
			String format = reader.getFormatName();
			BufferedImage src;
			try {
				reader.setInput(iis);
				src = reader.read(0);
			} finally {
				reader.dispose();
				iis.close();
			}
			int w = src.getWidth();
			int h = src.getHeight();
			int longer = Math.max(w, h);
			if (longer <= THUMBNAIL_SIZE) {
				return data;
			}
			int tw = Math.max(1, w * THUMBNAIL_SIZE / longer);
			int th = Math.max(1, h * THUMBNAIL_SIZE / longer);
			boolean jpeg = format.toLowerCase(Locale.ROOT).startsWith("jp");
			boolean alpha = src.getColorModel().hasAlpha() && !jpeg;
			int[] pixels = src.getRGB(0, 0, w, h, null, 0, w);
			BufferedImage dst = new BufferedImage(tw, th,
					alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < th; y++) {
				int y0 = y * h / th;
				int y1 = Math.max(y0 + 1, (y + 1) * h / th);
				for (int x = 0; x < tw; x++) {
					int x0 = x * w / tw;
					int x1 = Math.max(x0 + 1, (x + 1) * w / tw);
					long a = 0, r = 0, g = 0, b = 0;
					for (int sy = y0; sy < y1; sy++) {
						for (int sx = x0; sx < x1; sx++) {
							int p = pixels[sy * w + sx];
							a += (p >>> 24) & 0xff;
							r += (p >> 16) & 0xff;
							g += (p >> 8) & 0xff;
							b += p & 0xff;
						}
					}
					long n = (long) (y1 - y0) * (x1 - x0);
					int argb = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
					dst.setRGB(x, y, argb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(dst, format, out)) {
				return data;
			}
			return out.toByteArray();
		} catch (Exception e) {
			return data;
		}
	}

	private static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte d : digest) {
				sb.append(String.format(Locale.ROOT, "%02X", d & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String quoted(String etag) {
		return "\"" + etag + "\"";
	}

	private static String httpDate(long time) {
		SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		return fmt.format(new Date(time));
	}

	private static StandInServer.Response text(int status, String message) {
		return new StandInServer.Response(status, "text/plain; charset=utf-8",
				message.getBytes(StandardCharsets.UTF_8));
	}
}
