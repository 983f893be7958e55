/*
 * Both entry points open a stream, read it fully in decode, measure the image with a bounds-only
 * pass, pick a power-of-two sample size with sampleSize, then decode again with it. Every failure
 * is printed and turned into null, and the stream is always closed in finally.
 */
package com.galreria.util;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.galreria.framework.BaseApplication;
import com.galreria.util.storage.CloseUtils;
import com.galreria.util.storage.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Decodes images scaled down by powers of two toward a requested size. A path outside the
 * storage roots is read from the app's assets.
 */
public class BitmapLoader {

	/**
	 * @param cover keep both sides at least width and height; otherwise fit inside them
	 * @param rgb565 decode to RGB_565 instead of ARGB_8888
	 * @return null when the file is missing or is no image
	 */
	public static Bitmap decodeFile(String path, int width, int height, boolean cover, boolean rgb565) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		InputStream in = null;
		try {
			if (FileUtils.isOutsideAppStorage(path)) {
				in = BaseApplication.getInstance().getAssets().open(path);
			} else {
				in = new FileInputStream(path);
			}
			return decode(in, width, height, cover, rgb565);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			CloseUtils.close(in);
		}
	}

	/**
	 * Decodes the image of a MediaStore row, scaled as decodeFile does.
	 */
	public static Bitmap decodeMedia(long mediaId, int width, int height, boolean cover) {
		InputStream in = null;
		try {
			in = BaseApplication.getInstance().getContentResolver().openInputStream(
					ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId));
			// openInputStream may give null, which returns null without decoding; media always
			// decodes to ARGB_8888.
			return in != null ? decode(in, width, height, cover, false) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			CloseUtils.close(in);
		}
	}

	private static Bitmap decode(InputStream in, int width, int height, boolean cover, boolean rgb565) throws Exception {
		// Buffering the whole stream lets the same bytes be decoded twice, once for bounds and
		// once for pixels.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16 * 1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		byte[] data = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// A bounds pass with no positive width or height means the data is not an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height, cover);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = rgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * E.g. 4000x3000 toward 1000x1000 gives 2 to cover and 4 to fit.
	 */
	static int sampleSize(int srcWidth, int srcHeight, int width, int height, boolean cover) {
		// A zero or negative target leaves the sample at 1, the full-size image.
		int sample = 1;
		if (width > 0 && height > 0) {
			if (cover) {
				// Doubles only while the next halving still meets both sides: toward 1000x1000,
				// 2000x1500 passes, 1000x750 fails, so 4000x3000 gives 2.
				while (srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
					sample *= 2;
				}
			} else {
				// Doubles until both sides fit: 2000 is still too wide, 1000x750 fits, so
				// 4000x3000 gives 4.
				while (srcWidth / sample > width || srcHeight / sample > height) {
					sample *= 2;
				}
			}
		}
		return sample;
	}
}
