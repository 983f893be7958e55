/*
 * Every getter reads the volatile snapshot once into a local, so one call uses a single snapshot
 * even if setSnapshot swaps it meanwhile; with none installed it asks ConnectivityManager for the
 * active network each time. setSnapshot(null) returns to live answers. The proxy host comes from
 * the http.proxyHost system property rather than from the network.
 */
package com.galreria.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galreria.framework.BaseApplication;

/**
 * The device's network state, read live through ConnectivityManager; while a Snapshot is
 * installed the answers come from it instead.
 */
public class NetworkInfo {

	public static class Snapshot {
		public String accessPoint;
		public boolean connected;
		/**
		 * Starts at -1, matching the live answer when there is no network.
		 */
		public int networkType = -1;
		public String proxyHost;
		public String networkName;
		public String subtypeName;
	}

	private static volatile Snapshot snapshot;

	public static void setSnapshot(Snapshot s) {
		snapshot = s;
	}

	private static android.net.NetworkInfo active() {
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is missing or no network is active; each getter maps that to
		// false, -1 or null.
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public static boolean isConnected() {
		Snapshot s = snapshot;
		if (s != null) {
			return s.connected;
		}
		android.net.NetworkInfo info = active();
		return info != null && info.isConnected();
	}

	/**
	 * A ConnectivityManager.TYPE_* value, or -1 without a network.
	 */
	public static int getNetworkType() {
		Snapshot s = snapshot;
		if (s != null) {
			return s.networkType;
		}
		android.net.NetworkInfo info = active();
		return info != null ? info.getType() : -1;
	}

	public static String getAccessPoint() {
		Snapshot s = snapshot;
		if (s != null) {
			return s.accessPoint;
		}
		android.net.NetworkInfo info = active();
		// The active network's extra info serves as the access point.
		return info != null ? info.getExtraInfo() : null;
	}

	public static String getNetworkName() {
		Snapshot s = snapshot;
		if (s != null) {
			return s.networkName;
		}
		android.net.NetworkInfo info = active();
		return info != null ? info.getTypeName() : null;
	}

	public static String getSubtypeName() {
		Snapshot s = snapshot;
		if (s != null) {
			return s.subtypeName;
		}
		android.net.NetworkInfo info = active();
		return info != null ? info.getSubtypeName() : null;
	}

	public static String getProxyHost() {
		Snapshot s = snapshot;
		if (s != null) {
			return s.proxyHost;
		}
		return System.getProperty("http.proxyHost");
	}
}
