/*
 * Stand-in for the ad SDK's banner, which cannot be had here (see README): it only remembers that
 * it was asked to show.
 */
package com.galreria.util;

import android.content.Context;
import android.util.Log;

public class AdBanner {

	private boolean shown;

	public AdBanner(Context context) {
	}

	public void show() {
		shown = true;
		Log.i("AdBanner", "banner requested");
	}
}
