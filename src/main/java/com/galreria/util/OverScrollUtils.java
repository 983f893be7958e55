/*
 * Sets edge-effect colours on API 29 and later only, and does nothing on older systems or on views
 * other than the two handled.
 */
package com.galreria.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;

public class OverScrollUtils {

	/**
	 * Tints the over-scroll glow of a list or a horizontal scroll view: the start edge with the
	 * edge drawable's colour, the end edge with the glow's.
	 */
	public static void setOverScrollDrawables(View view, Drawable edge, Drawable glow) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return;
		}
		int start = colorOf(edge);
		int end = colorOf(glow);
		// AbsListView scrolls vertically, so its start and end edges are top and bottom.
		if (view instanceof AbsListView) {
			((AbsListView) view).setTopEdgeEffectColor(start);
			((AbsListView) view).setBottomEdgeEffectColor(end);
		} else if (view instanceof HorizontalScrollView) {
			((HorizontalScrollView) view).setLeftEdgeEffectColor(start);
			((HorizontalScrollView) view).setRightEdgeEffectColor(end);
		}
	}

	private static int colorOf(Drawable drawable) {
		// Only a ColorDrawable has one colour to read; any other drawable, or null, falls back to
		// gray.
		return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : Color.GRAY;
	}
}
