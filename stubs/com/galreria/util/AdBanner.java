/*
 * Stand-in for the ad SDK's banner, which cannot be had here (see README): showing it only logs
 * the request.
 */
package com.galreria.util;

import android.content.Context;
import android.util.Log;

public class AdBanner {

	public AdBanner(Context context) {
	}

	public void show() {
		Log.i("AdBanner", "banner requested");
	}
}
