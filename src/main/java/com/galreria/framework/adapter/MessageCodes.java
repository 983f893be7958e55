/*
 * Integer keys into MessageCenter's routing table, numbered 1 to 25 without gaps; they are kept
 * apart from EventTypes, so a value equal to an event type does not collide.
 */
package com.galreria.framework.adapter;

/**
 * Message codes routed by MessageCenter to the controller that registered them. Each value is
 * unique; codes that no controller registers are dropped when sent.
 */
public class MessageCodes {
	/**
	 * A new code needs a value not yet used here; a duplicate would route both codes to the same
	 * single receiver.
	 */
	public static final int MSG_SHOW_SPLASH = 1;
	public static final int MSG_HIDE_SPLASH = 2;
	public static final int SHOW_MAIN_WINDOW = 3;
	public static final int SHOW_FEEDBACK = 4;
	public static final int RATE_APP = 5;
	public static final int SHARE_APP = 6;
	public static final int AD_SETTINGS = 7;
	public static final int SHOW_SETTINGS = 8;
	public static final int CHECK_UPDATE = 9;
	public static final int START_LIVE_WALLPAPER = 10;
	public static final int SHOW_AD = 11;
	public static final int SHOW_ABOUT = 12;
	public static final int SHOW_EFFECT_SETTINGS = 13;
	public static final int SHOW_TIME_SETTINGS = 14;
	public static final int SHOW_PHOTO_PICKER = 15;
	public static final int SHOW_SELECTED_PHOTOS = 16;
	public static final int START_PHOTO_SHOW = 17;
	public static final int SHOW_PHOTO_PREVIEW = 18;
	public static final int MORE_APPS = 19;
	public static final int SELECTED_PHOTOS_CHANGED = 20;
	public static final int REFRESH_WALLPAPER = 21;
	public static final int SECURITY_FAILED = 22;
	public static final int MESSAGE = 23;
	public static final int REPORT = 24;
	public static final int EVENT_TIMEOUT = 25;
}
