/*
 * Stores the application in a static field on process start, then initialises the screen and
 * storage helpers with it; the field is set first, so AppContext.get already returns the
 * application while those run.
 */
package com.galreria.framework;

import android.app.Application;

import com.galreria.util.ScreenInfo;
import com.galreria.util.storage.StoragePaths;

/**
 * Keeps the application for the utilities that need a context, and measures the screen and the
 * storage roots once per process, for the activity and the wallpaper service alike.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ScreenInfo.init(this);
		StoragePaths.init(this);
	}

	public static BaseApplication getInstance() {
		return instance;
	}
}
