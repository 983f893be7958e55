/*
 * Lazily created singleton that builds the app's storage root path from the application's file
 * directories.
 */
package com.galreria.util;

import java.io.File;

import com.galreria.framework.BaseApplication;

/**
 * Where the app keeps its own files.
 */
public class AppConfig {

	private static AppConfig instance;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * The app's external files folder, or its internal one when there is no external storage,
	 * ending with a separator.
	 */
	public String getRootDir() {
		File dir = BaseApplication.getInstance().getExternalFilesDir(null);
		if (dir == null) {
			dir = BaseApplication.getInstance().getFilesDir();
		}
		// The trailing separator lets callers append a file name directly to the root.
		return dir.getAbsolutePath() + File.separator;
	}
}
