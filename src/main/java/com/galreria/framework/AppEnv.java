/*
 * Returns a fixed channel string, the same on every call.
 */
package com.galreria.framework;

/**
 * Build-time facts about the app.
 */
public class AppEnv {
	private static final String CHANNEL = "official";

	/**
	 * The distribution channel reported to the statistics SDK.
	 */
	public static String getChannel() {
		return CHANNEL;
	}
}
