/*
 * Loads avatar bitmaps from three places in turn: the shared ImageCache, files under
 * ExternalFileStorage's avatar directory, and OSS. It also uploads new avatars to OSS. loadAvatar
 * answers from the cache at once when it can, then queues a task on a LIFO pool that reads the
 * local file, compares its MD5 with the OSS ETag, and downloads only when the file is missing or
 * differs, so a callback can fire twice for one request. Each saved avatar gets a 160x160 "_s"
 * thumbnail beside it, and sizeMode 0 reads that thumbnail. uploadAvatar scales and rotates a
 * picked image, sends it asynchronously, then writes both files and drops the cache entry.
 */
package com.velvato.common.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.net.LIFOTask;
import com.velvato.common.net.LIFOThreadPool;
import com.velvato.common.oss.OSSClientAgent;
import com.velvato.common.utils.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;

public final class AvatarLoader {
	/**
	 * Bound handed to getSuitableBitmap for both downloads and uploads; that method swaps width
	 * and height bounds to match the image's orientation.
	 */
	public static final int MAX_AVATAR_SIZE = 720;
	/**
	 * Edge of the square thumbnail; resizeBitmap stretches to it without keeping the aspect ratio.
	 */
	private static final int AVATAR_SIZE = 160;

	private LIFOThreadPool threadPool;
	private ImageCache cache;

	public AvatarLoader() {
		this(16);
	}

	public AvatarLoader(int threadPoolSize) {
		threadPool = new LIFOThreadPool(threadPoolSize);
		cache = ImageCache.getInstance();
	}

	/**
	 * Inserts "_s" before the last dot, e.g. "u/42.jpg" becomes "u/42_s.jpg".
	 */
	private static String getThumbFilename(String filename) {
		int index = filename.lastIndexOf('.');
		return filename.substring(0, index) + "_s"
				+ filename.substring(index);
	}

	/**
	 * Writes the full image first, then the thumbnail. For sizeMode other than 0 an existing
	 * thumbnail is kept, while for 0 it is always rewritten. Errors are printed and swallowed, so
	 * callers cannot tell whether a write happened.
	 */
	private static void saveAvatar(Context context, String filename, Bitmap bmp, int sizeMode) {
		File file = ExternalFileStorage.getAvatarFile(context, filename);
		if (file == null) {
			return;
		}

		FileOutputStream stream = null;
		try {
			String thumbFilename = getThumbFilename(filename);
			File thumbFile = ExternalFileStorage.getAvatarFile(context, thumbFilename);
			Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(filename);
			stream = new FileOutputStream(file);
			bmp.compress(format, 100, stream);
			// Closing and clearing the stream before the thumbnail step lets the finally block
			// close only the stream still open.
			stream.close();
			stream = null;

			if (sizeMode != 0 && thumbFile.exists()) {
				return;
			}

			Bitmap thumbnail = LocalBitmap.resizeBitmap(context, bmp, AVATAR_SIZE, AVATAR_SIZE);
			stream = new FileOutputStream(thumbFile);
			thumbnail.compress(format, 100, stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * sizeMode 0 reads the thumbnail file and any other mode reads the full file. The decoded
	 * bitmap is cached under the full filename unless sizeMode is 1, and only when no entry exists
	 * yet. Returns null when no file is found.
	 */
	private Bitmap getAvatar(Context context, String filename, int sizeMode) throws IOException {
		String name = filename;
		if (0 == sizeMode) {
			name = getThumbFilename(filename);
		}

		Bitmap bmp = null;
		File file = ExternalFileStorage.getAvatarFile(context, name);
		if (file != null && file.exists()) {
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (1 != sizeMode && cache.get(filename) == null) {
				cache.put(filename, bmp);
			}
		}

		return bmp;
	}

	/**
	 * The cache lookup uses the full filename whatever the mode; only the file fallback depends on
	 * sizeMode.
	 */
	public boolean isLocalCached(Context context, String filename, int sizeMode) {
		String name = filename;
		if (0 == sizeMode) {
			name = getThumbFilename(filename);
		}
		
		boolean find = cache.get(filename) != null;
		if (!find) {
			File file = ExternalFileStorage.getAvatarFile(context, name);
			find = file == null ? false : file.exists();
		}
		
		return find;
	}
	
	public Future<Object> loadAvatar(final Context context, final String filename,
			final IBitmapCallback callback)
			throws OSSException {
		return loadAvatar(context, filename, 0, callback);
	}

	public Future<Object> loadAvatar(final Context context, final String filename, final int sizeMode,
			final IBitmapCallback callback)
			throws OSSException {
		// Only mode 0 consults the cache; other modes always go through the pool task.
		Bitmap bmp = null;
		if (0 == sizeMode) {
			bmp = cache.get(filename);
		}
		if (bmp != null) {
			// A cache hit reports a null name, while calls from the task pass the filename.
			callback.OnSuccess(null, bmp);
			Log.i(filename, "load form cache" + (bmp.isRecycled() ? "1" : "0"));
		}

		// Captured by the task: a cache hit skips the local read but still runs the freshness
		// check against OSS.
		final boolean find = bmp != null;

		LIFOTask task = new LIFOTask(new Runnable() {
			@Override
			public void run() {
				try {
					boolean findLocal = find;
					if (!findLocal) {
						Bitmap bmp = getAvatar(context, filename, sizeMode);
						if (bmp != null) {
							findLocal = true;
							callback.OnSuccess(filename, bmp);
							Log.i(filename, "load from local file");
						}
					}

					// resume means "download"; it starts true only when neither the cache nor a
					// file produced a bitmap.
					boolean resume = !findLocal;
					OSSClientAgent oss = new OSSClientAgent(context);
					if (findLocal) {
						List<BasicNameValuePair> meta = oss.getOSSHeader(filename);
						String newMd5String = null;
						for (BasicNameValuePair pair : meta) {
							if (!"ETag".equals(pair.getName())) { // MD5
								continue;
							}

							newMd5String = pair.getValue();
							// Strips the surrounding quotes that ETag values carry before the MD5
							// comparison.
							if ('\"' == newMd5String.charAt(0)) {
								newMd5String = newMd5String.substring(1, newMd5String.length() - 1);
							}
							break;
						}

						// Without an ETag header the local copy is kept and no download happens.
						if (newMd5String != null) {
							File file = ExternalFileStorage.getAvatarFile(context, filename);
							// The full-size file is hashed, not the thumbnail, even when sizeMode
							// 0 served the thumbnail.
							if (file.exists()) {
								String md5String = LocalFile.getFileMD5(context, file.getAbsolutePath());
								if (!md5String.equals(newMd5String)) {
									resume = true;
								}
							}
						}
					}

					if (resume) {
						Log.i(filename, "download from oss");
						byte[] data = oss.getOSSData(filename);
						try {
							// An undecodable download reports OnFailure; exceptions inside this
							// inner block are only printed, with no callback.
							Bitmap bmp = LocalBitmap.getSuitableBitmap(context, data, MAX_AVATAR_SIZE, MAX_AVATAR_SIZE);
							if (bmp == null) {
								callback.OnFailure(filename);
							} else {
								saveAvatar(context, filename, bmp, sizeMode);
								callback.OnSuccess(filename, bmp);

								// Remove then put replaces any older bitmap stored under the same
								// key.
								cache.remove(filename);
								cache.put(filename, bmp);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.OnFailure(filename);
				}
			}
		});

		// The task is named by filename; the returned task is the Future callers get.
		task.setName(filename);
		threadPool.submitTask(task);
		return task;
	}

	/**
	 * Decoding, rotation and compression run on the calling thread; only the upload is
	 * asynchronous. On success the files are saved with mode 0, so the thumbnail is rewritten, and
	 * the cache entry is removed so the next load reads the new file.
	 */
	public void uploadAvatar(final Context context, Uri uri, final String filename,
			final IBitmapCallback callback)
			throws IOException, OSSException {
		Bitmap bmp = LocalBitmap.getSuitableBitmap(context, uri, MAX_AVATAR_SIZE, MAX_AVATAR_SIZE);
		// Rotation is applied after scaling, so the size bounds were chosen from the unrotated
		// dimensions.
		int degree = LocalBitmap.getCameraPhotoOrientation(context, uri);
		if (degree != 0) {
			bmp = LocalBitmap.rotateBitmap(context, bmp, degree);
		}

		final Bitmap bitmap = bmp;
		Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(filename);
		byte[] data = LocalBitmap.getBytes(bmp, format);
		OSSClientAgent oss = new OSSClientAgent(context);
		oss.putOSSDataAsync(filename, data, new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				try {
					saveAvatar(context, objectKey, bitmap, 0);
					cache.remove(objectKey);
					callback.OnSuccess(objectKey, bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				callback.OnFailure(objectKey);
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}
		});
	}
}
