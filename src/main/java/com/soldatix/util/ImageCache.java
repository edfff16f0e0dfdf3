/*
 * Holds decoded bitmaps in memory, keyed by URL, in a least-recently-used cache that evicts the
 * oldest entries once the total byte count passes the limit.
 */
package com.soldatix.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，占用不超过可用内存的1/8
 */
public final class ImageCache {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Measuring entries in bytes makes the constructor limit a byte budget; for example, a
			// 512 MB heap gives a 64 MB cache.
			return value.getByteCount();
		}
	};

	private ImageCache() {
	}

	public static Bitmap getBitmap(String url) {
		// LruCache rejects null keys, so a null url is answered here rather than passed on.
		return url == null ? null : cache.get(url);
	}

	public static void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}
