/*
 * Answers status-bar questions from the API level, the system's status_bar_height dimension, and
 * the window flags of the context AppContext returns.
 */
package com.galreria.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.galreria.common.AppContext;
import com.galreria.framework.BaseApplication;

/**
 * Status-bar facts. Windows draw under a translucent status bar, so they leave its height free
 * themselves.
 */
public class DeviceUtil {

	public static boolean isTranslucentStatusSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasStatusBar() {
		return isTranslucentStatusSupported() && getStatusBarHeight(BaseApplication.getInstance()) > 0;
	}

	/**
	 * False only while the current activity runs full screen.
	 */
	public static boolean isStatusBarVisible() {
		Context context = AppContext.get();
		// Any context that is not an Activity counts as visible, as there is no window to check.
		return !(context instanceof Activity) || (((Activity) context).getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// An identifier of 0 means the resource is absent, so the height is 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
