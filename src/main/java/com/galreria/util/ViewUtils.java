/*
 * Installs a touch listener that only changes alpha and returns false, so the view's own handling,
 * and with it clicks, still run; it replaces any touch listener set before.
 */
package com.galreria.util;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {

	/**
	 * Dims the view while it is pressed; the touch still reaches its click listener.
	 */
	public static void applyClickEffect(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.6f);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// CANCEL restores alpha too, e.g. when a parent takes the gesture.
					v.setAlpha(1f);
				}
				return false;
			}
		});
	}
}
