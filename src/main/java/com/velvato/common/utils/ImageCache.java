/*
 * Process-wide in-memory bitmap cache keyed by string: getInstance creates it lazily with a limit
 * in kilobytes, and sizeOf weighs each bitmap in the same unit so LruCache can evict the least
 * recently used ones.
 */
package com.velvato.common.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（单例）
 * 
 * 按图片占用的字节数计算容量，最多用本进程可用内存的八分之一，超出时淘汰最久未用的图片。
 */
public final class ImageCache extends LruCache<String, Bitmap> {

	private static ImageCache instance;

	private ImageCache(int maxKBytes) {
		super(maxKBytes);
	}

	/**
	 * synchronized so that two threads calling at once cannot create two caches.
	 */
	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			// Example: a 64 MB heap limit gives 65536 KB / 8 = 8192 KB of bitmaps.
			int maxKBytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			instance = new ImageCache(maxKBytes);
		}
		return instance;
	}

	/**
	 * 以KB为单位计算图片大小
	 */
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		int kBytes = bitmap.getByteCount() / 1024;
		// A bitmap under 1024 bytes would weigh 0 and never count toward the limit, so every entry
		// weighs at least 1 KB.
		return kBytes > 0 ? kBytes : 1;
	}
}
