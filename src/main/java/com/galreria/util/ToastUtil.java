/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.galreria.util;

import android.widget.Toast;

import com.galreria.framework.BaseApplication;

public class ToastUtil {

	public static void showToast(int stringId) {
		Toast.makeText(BaseApplication.getInstance(), stringId, Toast.LENGTH_SHORT).show();
	}
}
