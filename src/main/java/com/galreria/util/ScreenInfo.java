/*
 * Fields stay 0 until init runs and keep the metrics of that moment, not refreshed unless init is
 * called again.
 */
package com.galreria.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, measured once when the application starts.
 */
public class ScreenInfo {
	public static int screenWidth;
	public static int screenHeight;

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
