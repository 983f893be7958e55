/*
 * Stand-in for the ad SDK's platform check, which cannot be had here (see README): a platform is
 * supported from Android 5.0 on.
 */
package com.galreria.platform;

import android.os.Build;

public class PlatformInfo {

	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
