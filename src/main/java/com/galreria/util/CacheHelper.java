/*
 * Wraps a byte-sized LruCache and a background decode. loadBitmap answers a hit synchronously on
 * the caller's thread; a miss decodes on the TaskRunner worker, and the follow-up runnable on the
 * main thread caches and delivers the bitmap, with ValueHolder carrying it between the two
 * runnables.
 */
package com.galreria.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Thumbnails decoded in the background and kept in memory, keyed by path and size.
 */
public class CacheHelper {

	public interface Callback {
		void onLoaded(Bitmap bitmap, String filePath);
	}

	private final LruCache<String, Bitmap> cache;

	public CacheHelper(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// 使用八分之一的应用内存缓存缩略图
		cache = new LruCache<String, Bitmap>(am.getMemoryClass() * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * A cached thumbnail is handed to the callback at once and returned. Otherwise null is
	 * returned and the callback gets the thumbnail on the main thread once decoded; an empty path
	 * or a failed decode never calls it.
	 */
	public Bitmap loadBitmap(final String path, final int size, final Callback callback) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		// Path plus size as key, so one file at two sizes is cached twice.
		final String key = path + "#" + size;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			callback.onLoaded(cached, path);
			return cached;
		}
		final ValueHolder result = new ValueHolder();
		TaskRunner.execute(1, new Runnable() {
			@Override
			public void run() {
				result.value = BitmapLoader.decodeFile(path, size, size, true, true);
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (result.value != null) {
					cache.put(key, (Bitmap) result.value);
					callback.onLoaded((Bitmap) result.value, path);
				}
			}
		});
		return null;
	}

	public static Drawable getDefaultDrawable() {
		return new ColorDrawable(Color.LTGRAY);
	}
}
