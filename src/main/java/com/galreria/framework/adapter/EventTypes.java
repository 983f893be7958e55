/*
 * Type keys for EventBus's listener map; they share no table with MessageCodes, so equal numbers
 * there do not clash.
 */
package com.galreria.framework.adapter;

/**
 * Event types delivered by EventBus to the listeners registered for them.
 */
public class EventTypes {
	public static final int ACTIVITY_RESULT = 1;
	public static final int PERMISSION_RESULT = 2;
	public static final int REQUEST_STORAGE_PERMISSION = 3;
	public static final int NETWORK_STATE_CHANGED = 4;
	public static final int SPLASH_HIDDEN = 5;
	/**
	 * The app is ready once the splash is gone: the same event as SPLASH_HIDDEN.
	 */
	public static final int READY = SPLASH_HIDDEN;
}
