/*
 * Each value is distinct, so a listener can match a returned requestCode to the request that
 * caused it.
 */
package com.galreria.framework.adapter;

/**
 * Request codes carried by ACTIVITY_RESULT and PERMISSION_RESULT events.
 */
public class EventSubtypes {
	public static final int STORAGE_FOR_PICKER = 101;
	public static final int STORAGE_FOR_ALBUM = 102;
	public static final int SET_WALLPAPER = 103;
	public static final int PICK_PHOTO = 104;
}
