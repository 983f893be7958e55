/*
 * Every lookup goes through the application's Resources with a null theme, and the two selector
 * builders compose StateListDrawables from colour ids through stateColors.
 */
package com.galreria.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.galreria.framework.BaseApplication;

/**
 * Reads the app's resources through the application.
 */
public class ResourceUtil {

	private static Resources res() {
		return BaseApplication.getInstance().getResources();
	}

	public static String getString(int id) {
		return res().getString(id);
	}

	public static int getColor(int id) {
		// The two-argument getColor with a null theme needs API 23.
		return res().getColor(id, null);
	}

	public static ColorStateList getColorStateList(int id) {
		return res().getColorStateList(id, null);
	}

	public static Drawable getDrawable(int id) {
		return res().getDrawable(id, null);
	}

	/**
	 * A dimension in whole pixels.
	 */
	public static int getDimen(int id) {
		// Rounds to whole pixels, and a non-zero size gives at least one pixel.
		return res().getDimensionPixelSize(id);
	}

	/**
	 * Plain colour while untouched, the second colour while pressed.
	 */
	public static StateListDrawable getColorSelector(int normalColorId, int pressedColorId) {
		return stateColors(android.R.attr.state_pressed, normalColorId, pressedColorId);
	}

	/**
	 * Plain colour while unchecked, the second colour while checked.
	 */
	public static StateListDrawable getCheckedDrawable(int normalColorId, int checkedColorId) {
		return stateColors(android.R.attr.state_checked, normalColorId, checkedColorId);
	}

	private static StateListDrawable stateColors(int state, int normalColorId, int stateColorId) {
		StateListDrawable drawable = new StateListDrawable();
		// The state entry goes first because StateListDrawable picks the first match and the empty
		// set matches anything; reversed, the state colour would never show.
		drawable.addState(new int[] { state }, new ColorDrawable(getColor(stateColorId)));
		drawable.addState(new int[0], new ColorDrawable(getColor(normalColorId)));
		return drawable;
	}
}
