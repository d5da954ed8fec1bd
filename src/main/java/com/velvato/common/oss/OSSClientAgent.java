/*
 * Stores and fetches object bytes over plain HttpURLConnection exchanges with the bucket. Every
 * public call goes through request, which opens one connection, optionally streams an upload,
 * checks the status and reads the whole body into memory. The synchronous getters run on the
 * caller's thread. The async ones queue a Runnable on the shared single TRANSFERS thread and wrap
 * each user callback, so it is skipped after cancel and its exceptions are logged. cancel and
 * request share the volatile connection field, which lets cancel disconnect a running transfer
 * from another thread.
 */
package com.velvato.common.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IAsyncTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 对象存储代理: 按对象名存取文件 (头像, 证书, 文档, 图片).
 *
 * Objects live in the image bucket; an object is read at BUCKET_URL + key, and this agent stores,
 * reads and describes them through the bucket's object interface:
 * PUT oss/object?key=K (the bytes), GET oss/object?key=K (the bytes, 404 when there is none) and
 * GET oss/meta?key=K (its headers as JSON: ETag, Content-Length, Content-Type, Last-Modified).
 * The ETag is the upper-case hex MD5 of the bytes in quotes, the form AvatarLoader compares with
 * LocalFile.getFileMD5. A key followed by THUMBNAIL_STYLE reads the object's thumbnail.
 *
 * One agent carries one asynchronous transfer and is its IAsyncTask. Asynchronous transfers run
 * one at a time on a background thread, and their callbacks are called on that thread, as the
 * callers expect (they switch to the UI thread themselves). After cancel() no callback is called.
 */
public class OSSClientAgent implements IAsyncTask {

	/** 对象存储的地址 */
	public static final String BUCKET_URL = "http://image-bucket.example/";

	/** 缩略图样式: 加在对象名后面读取缩略图, 只在网络上有效 */
	public static final String THUMBNAIL_STYLE = "@!s";

	private static final String TAG = "OSSClientAgent";
	private static final String OBJECT_URL = BUCKET_URL + "oss/object?key=";
	private static final String META_URL = BUCKET_URL + "oss/meta?key=";
	/**
	 * Connect and read limits are in milliseconds; CHUNK_SIZE is the 16 KiB unit for upload
	 * writes, the read buffer and the progress steps.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final int CHUNK_SIZE = 16 * 1024;

	/** One background thread for every asynchronous transfer, so callbacks never overlap. */
	private static final ExecutorService TRANSFERS = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "oss-transfer");
			// A daemon thread, so the idle transfer thread never holds the JVM open.
			t.setDaemon(true);
			return t;
		}
	});

	/** Told how many bytes have gone of how many. */
	private interface ProgressListener {
		void onProgress(int current, int total);
	}

	private final Context context;
	/**
	 * Only ever set to true, so once cancelled an agent refuses all later transfers. It is
	 * volatile because cancel runs on a different thread from the transfer.
	 */
	private volatile boolean cancelled;
	/**
	 * The connection of the request in progress, or null. cancel reads it to disconnect, and
	 * request clears it when done.
	 */
	private volatile HttpURLConnection connection;

	/**
	 * The bucket needs no sign-in, so the context is only kept, as the application's.
	 */
	public OSSClientAgent(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
	}

	/**
	 * 取消传输: the connection is closed and no callback is called any more.
	 */
	@Override
	public void cancel() {
		cancelled = true;
		// Copied to a local first, because request may set the field to null at any moment.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * 读取对象的头信息 (ETag, Content-Length, Content-Type, Last-Modified), on the calling thread.
	 * @throws OSSException when the object does not exist or the bucket can't be reached
	 */
	public List<BasicNameValuePair> getOSSHeader(String objectKey) throws OSSException {
		// The meta answer is a JSON object; each of its keys becomes one name/value pair, in the
		// object's iteration order.
		byte[] body = request("GET", META_URL + encode(objectKey), objectKey, null, null);
		List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
		try {
			JSONObject meta = new JSONObject(new String(body, "UTF-8"));
			Iterator<String> names = meta.keys();
			while (names.hasNext()) {
				String name = names.next();
				headers.add(new BasicNameValuePair(name, meta.getString(name)));
			}
		} catch (JSONException e) {
			throw new OSSException("bad header answer for " + objectKey, e);
		} catch (UnsupportedEncodingException e) {
			throw new OSSException("bad header answer for " + objectKey, e);
		}
		return headers;
	}

	/**
	 * 读取对象的全部数据, on the calling thread.
	 * @throws OSSException when the object does not exist or the bucket can't be reached
	 */
	public byte[] getOSSData(String objectKey) throws OSSException {
		return request("GET", OBJECT_URL + encode(objectKey), objectKey, null, null);
	}

	/**
	 * 异步读取对象的全部数据
	 */
	public void getOSSDataAsync(String objectKey, GetBytesCallback callback) {
		getOSSDataAsync(objectKey, 1, callback);
	}

	/**
	 * 异步读取对象: sizeMode 0 reads the object's thumbnail, any other value the object itself.
	 * The callbacks name the object by objectKey, without the thumbnail style.
	 */
	public void getOSSDataAsync(final String objectKey, final int sizeMode, final GetBytesCallback callback) {
		TRANSFERS.execute(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				// The style is appended before encoding, so it is escaped along with the key;
				// progress and callbacks still name the plain objectKey.
				String key = sizeMode == 0 ? objectKey + THUMBNAIL_STYLE : objectKey;
				byte[] data;
				try {
					data = request("GET", OBJECT_URL + encode(key), objectKey, null, new ProgressListener() {
						@Override
						public void onProgress(int current, int total) {
							// Each callback is skipped once cancelled, and its RuntimeException is
							// caught. Otherwise a throwing onProgress would escape request and
							// abort the transfer, and any other callback's exception would escape
							// into the executor.
							if (!cancelled) {
								try {
									callback.onProgress(objectKey, current, total);
								} catch (RuntimeException e) {
									Log.e(TAG, "onProgress of " + objectKey, e);
								}
							}
						}
					});
				} catch (OSSException e) {
					if (!cancelled) {
						try {
							callback.onFailure(objectKey, e);
						} catch (RuntimeException ex) {
							Log.e(TAG, "onFailure of " + objectKey, ex);
						}
					}
					return;
				}
				if (!cancelled) {
					try {
						callback.onSuccess(objectKey, data);
					} catch (RuntimeException e) {
						Log.e(TAG, "onSuccess of " + objectKey, e);
					}
				}
			}
		});
	}

	/**
	 * 异步保存数据为对象 objectKey, replacing an object of the same name.
	 */
	public void putOSSDataAsync(final String objectKey, final byte[] data, final SaveCallback callback) {
		TRANSFERS.execute(new Runnable() {
			@Override
			public void run() {
				// A task queued before cancel() does nothing when its turn comes.
				if (cancelled) {
					return;
				}
				try {
					// Null data is raised inside the try, so it reaches onFailure like any other
					// failure.
					if (data == null) {
						throw new OSSException("no data for " + objectKey);
					}
					request("PUT", OBJECT_URL + encode(objectKey), objectKey, data, new ProgressListener() {
						@Override
						public void onProgress(int current, int total) {
							if (!cancelled) {
								try {
									callback.onProgress(objectKey, current, total);
								} catch (RuntimeException e) {
									Log.e(TAG, "onProgress of " + objectKey, e);
								}
							}
						}
					});
				} catch (OSSException e) {
					if (!cancelled) {
						try {
							callback.onFailure(objectKey, e);
						} catch (RuntimeException ex) {
							Log.e(TAG, "onFailure of " + objectKey, ex);
						}
					}
					return;
				}
				if (!cancelled) {
					try {
						callback.onSuccess(objectKey);
					} catch (RuntimeException e) {
						Log.e(TAG, "onSuccess of " + objectKey, e);
					}
				}
			}
		});
	}

	private static String encode(String objectKey) throws OSSException {
		// Rejects null or empty keys before any connection is opened. URLEncoder escapes the key
		// as form data, so a space becomes + and @ becomes %40.
		if (objectKey == null || objectKey.length() == 0) {
			throw new OSSException("no object key");
		}
		try {
			return URLEncoder.encode(objectKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new OSSException("bad object key " + objectKey, e);
		}
	}

	/**
	 * One exchange with the bucket: sends upload (when not null) and returns the answer's body.
	 * Progress counts the bytes sent for an upload, the bytes read otherwise; it is reported only
	 * when the total is known and not 0.
	 */
	private byte[] request(String method, String url, String objectKey, byte[] upload,
			ProgressListener progress) throws OSSException {
		// Checked here as well because the synchronous getters call request directly, without
		// going through the queued tasks' check.
		if (cancelled) {
			throw new OSSException("cancelled: " + objectKey);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Published before any blocking step, so cancel can break off the connect, the upload
			// or the read.
			connection = conn;
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			if (upload != null) {
				// The content type is guessed from the key's file name extension; keys with no
				// known extension are sent as application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(objectKey);
				conn.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
				conn.setDoOutput(true);
				// Fixed-length streaming sends the body as it is written instead of buffering it
				// all first. With 40000 bytes, progress reports 16384, 32768 and 40000.
				conn.setFixedLengthStreamingMode(upload.length);
				OutputStream out = conn.getOutputStream();
				try {
					int sent = 0;
					while (sent < upload.length) {
						int n = Math.min(CHUNK_SIZE, upload.length - sent);
						out.write(upload, sent, n);
						sent += n;
						if (progress != null) {
							progress.onProgress(sent, upload.length);
						}
					}
				} finally {
					out.close();
				}
			}

			int status = conn.getResponseCode();
			// 404 is tested before the 2xx range, so a missing object gets its own message.
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new OSSException("no object " + objectKey);
			}
			if (status < 200 || status >= 300) {
				throw new OSSException("object " + objectKey + ": HTTP " + status);
			}

			// getContentLength is -1 when the answer carries no length. The buffer then starts at
			// CHUNK_SIZE, and per-chunk download progress is skipped.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream(total > 0 ? total : CHUNK_SIZE);
			try {
				byte[] buffer = new byte[CHUNK_SIZE];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
					// Download progress only; for an upload the progress was already reported
					// while sending, so the answer's body is read without reports.
					if (upload == null && progress != null && total > 0) {
						progress.onProgress(body.size(), total);
					}
				}
			} finally {
				in.close();
			}
			// With an unknown length, a non-empty download reports once at the end with total
			// equal to current, for example 5000 of 5000.
			if (upload == null && progress != null && total <= 0 && body.size() > 0) {
				progress.onProgress(body.size(), body.size());
			}
			return body.toByteArray();
		} catch (IOException e) {
			// A disconnect from cancel() surfaces here as an IOException, so the message tells a
			// cancel apart from a real transfer failure.
			throw new OSSException((cancelled ? "cancelled: " : "transfer failed: ") + objectKey, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Cleared on every exit, so a later cancel does not disconnect a connection that has
			// already finished.
			connection = null;
		}
	}
}
