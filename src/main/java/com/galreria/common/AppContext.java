/*
 * Holds one static context: init sets it and release clears it, and get falls back to the
 * application instance whenever nothing is set.
 */
package com.galreria.common;

import android.content.Context;

import com.galreria.framework.BaseApplication;

/**
 * The activity context from init to release; the application outside that time.
 */
public class AppContext {

	private static Context context;

	public static void init(Context c) {
		context = c;
	}

	public static void release() {
		context = null;
	}

	public static Context get() {
		return context != null ? context : BaseApplication.getInstance();
	}
}
