/*
 * Walks down the view tree along the touch point and asks each BackListener it meets whether the
 * swipe may begin; the first refusal ends the walk.
 */
package com.galreria.framework;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Decides whether a swipe-back gesture may start: every BackListener on the way from the window to
 * the view under the finger must allow it.
 */
public class BackHandler {

	public interface BackListener {
		boolean canSwipeBack();
	}

	/**
	 * x and y are in the coordinates of view.
	 */
	static boolean canSwipeBack(View view, int x, int y) {
		if (view instanceof BackListener && !((BackListener) view).canSwipeBack()) {
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			Rect rect = new Rect();
			// Children are tried from last to first, topmost first, and only visible ones count;
			// the walk enters only the first child that holds the point. Example: with child left
			// 100 and scrollX 0, x 150 becomes 50 in the child.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				child.getHitRect(rect);
				if (child.getVisibility() == View.VISIBLE && rect.contains(x, y)) {
					return canSwipeBack(child, x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY());
				}
			}
		}
		return true;
	}
}
