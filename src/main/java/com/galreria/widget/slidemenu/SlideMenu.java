/*
 * Tracks at most one open menu in openMenu. open closes any other menu without animation, makes
 * the requested one visible, raises it above the content, and can slide it in from its own edge.
 * close hides the menu at once or after sliding it back out, and it clears openMenu immediately,
 * so isOpen already reports false during the animation. While a menu is open, a touch-down outside
 * its horizontal span is intercepted and closes it. A shadow drawable is painted along the menu's
 * inner edge.
 */
package com.galreria.widget.slidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Content with a menu at either side. A child added with SlideParams role 1 is the left menu,
 * role 2 the right menu, anything else the content. An open menu slides over the content; a tap
 * outside it closes it.
 */
public class SlideMenu extends FrameLayout {

	public static class SlideParams extends FrameLayout.LayoutParams {
		/**
		 * 0 means content, 1 means the left menu, and any other nonzero value means the right
		 * menu.
		 */
		public int role = 0;

		public SlideParams(int width, int height) {
			super(width, height);
		}
	}

	private View leftMenu;
	private View rightMenu;
	private View openMenu;
	private int leftShadowWidth;
	private int rightShadowWidth;
	private Drawable leftShadow;
	private Drawable rightShadow;

	public SlideMenu(Context context) {
		super(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Menus start GONE and their gravity is forced to their side. If a later child uses the
		// same role, it replaces the earlier one in leftMenu or rightMenu, but both stay in the
		// layout.
		if (params instanceof SlideParams && ((SlideParams) params).role != 0) {
			SlideParams lp = (SlideParams) params;
			if (lp.role == 1) {
				lp.gravity = Gravity.LEFT;
				leftMenu = child;
			} else {
				lp.gravity = Gravity.RIGHT;
				rightMenu = child;
			}
			child.setVisibility(GONE);
		}
		super.addView(child, index, params);
	}

	public void setLeftShadowWidth(int width) {
		leftShadowWidth = width;
	}

	public void setRightShadowWidth(int width) {
		rightShadowWidth = width;
	}

	public void setLeftShadowDrawable(Drawable drawable) {
		leftShadow = drawable;
	}

	public void setRightShadowDrawable(Drawable drawable) {
		rightShadow = drawable;
	}

	public boolean isOpen() {
		return openMenu != null;
	}

	/**
	 * Opens the right menu when right is true, the left one otherwise.
	 */
	public void open(boolean right, boolean animate) {
		View menu = right ? rightMenu : leftMenu;
		// Opening a side that has no menu, or the menu that is already open, does nothing.
		if (menu == null || menu == openMenu) {
			return;
		}
		close(false);
		openMenu = menu;
		menu.setVisibility(VISIBLE);
		menu.bringToFront();
		if (animate) {
			// The menu starts a full layout width off screen and slides to 0 over 250 ms. With a
			// width of 1080, the left menu starts at -1080 and the right menu at 1080.
			menu.setTranslationX(right ? getWidth() : -getWidth());
			menu.animate().translationX(0).setDuration(250);
		}
	}

	public void close(boolean animate) {
		final View menu = openMenu;
		if (menu == null) {
			return;
		}
		openMenu = null;
		if (animate) {
			// The menu slides out toward its own edge and is set GONE only when the slide ends, so
			// it stays drawn while it moves.
			menu.animate().translationX(menu == rightMenu ? getWidth() : -getWidth()).setDuration(250)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							menu.setVisibility(GONE);
						}
					});
		} else {
			menu.setVisibility(GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked. A touch whose x falls inside the menu's left to right span
		// passes through to the menu. An outside touch is consumed, so the content under it does
		// not receive it.
		if (openMenu != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& (ev.getX() < openMenu.getLeft() || ev.getX() > openMenu.getRight())) {
			close(true);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow is drawn after the children so it lies over the content beside the open menu.
		// It is skipped when no drawable is set or the width is 0.
		if (openMenu == leftMenu && leftMenu != null && leftShadow != null && leftShadowWidth > 0) {
			leftShadow.setBounds(leftMenu.getRight(), 0, leftMenu.getRight() + leftShadowWidth, getHeight());
			leftShadow.draw(canvas);
		} else if (openMenu == rightMenu && rightMenu != null && rightShadow != null && rightShadowWidth > 0) {
			rightShadow.setBounds(rightMenu.getLeft() - rightShadowWidth, 0, rightMenu.getLeft(), getHeight());
			rightShadow.draw(canvas);
		}
	}
}
