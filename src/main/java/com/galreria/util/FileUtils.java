/*
 * Static helpers that reach the system through the given context or the one AppContext returns.
 * Calls that start another activity catch and print any exception, so a missing handler leaves the
 * app running. Permission and wallpaper-chooser results arrive later at the activity, not through
 * these methods' return values.
 */
package com.galreria.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.galreria.common.AppContext;
import com.galreria.framework.adapter.EventSubtypes;

import java.util.ArrayList;

/**
 * App-level helpers: permissions, store page, live-wallpaper chooser, network state.
 */
public class FileUtils {

	public static void disableOverScroll(View view) {
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * Opens this app's page in the app store; without a store app nothing happens.
	 */
	public static void openAppPage(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// NEW_TASK lets a non-activity context, such as the application, start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when every permission is granted already. Otherwise the missing ones are requested
	 * from the current activity, whose answer comes back as a PERMISSION_RESULT event with this
	 * request code, and false is returned.
	 */
	public static boolean ensurePermissions(int requestCode, String[] permissions) {
		Context context = AppContext.get();
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			// Only permissions not yet granted are collected, so the request names just those.
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return true;
		}
		// Without an activity nothing is requested, yet false is still returned.
		if (context instanceof Activity) {
			((Activity) context).requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
		}
		return false;
	}

	/**
	 * Asks the system's live-wallpaper chooser to show the given service. From an activity, and
	 * unless newTask, the answer comes back as an ACTIVITY_RESULT with request code SET_WALLPAPER.
	 */
	public static void setWallpaperService(Context context, Class<?> service, boolean newTask) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, service));
		try {
			// startActivityForResult exists only on Activity; other contexts, or newTask, get a
			// plain start in a new task with no result.
			if (context instanceof Activity && !newTask) {
				((Activity) context).startActivityForResult(intent, EventSubtypes.SET_WALLPAPER);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		android.net.NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static void releaseMemory() {
		System.gc();
	}

	/**
	 * A file uri gives its path; a content uri the data column of its row; anything else null.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Only the DATA column is queried, so column 0 of the first row is the path; an empty
			// result leaves null.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so a failing query or read still frees the cursor.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
