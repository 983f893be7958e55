/*
 * Gives every window a base layer and two behaviours: back key handling, decided by handleBackKey
 * when the key is released, and a rightward swipe that also calls handleBackKey. The swipe is
 * detected in onInterceptTouchEvent, which takes over the touch stream once the move qualifies and
 * the BackHandler walk allows it; onTouchEvent then finishes it on release.
 */
package com.galreria.framework;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A full-screen window of the window stack. Subclasses build their views in the base layer. A
 * full-screen window draws under the status bar; the others leave its height free. With the swipe
 * gesture on, a rightward swipe acts as the back key.
 */
public class BaseWindow extends FrameLayout {

	/**
	 * Windows are built on one layer, the base layer.
	 */
	public enum LayerMode {
		ONLY_USE_BASE_LAYER
	}

	protected final PageParams params;
	protected final boolean fullScreen;
	private final FrameLayout baseLayer;
	private boolean swipeEnabled = true;
	private float downX;
	private float downY;
	private boolean swiping;

	public BaseWindow(Context context, PageParams params, LayerMode mode, boolean fullScreen) {
		super(context);
		this.params = params;
		this.fullScreen = fullScreen;
		// 拦截点击，避免传递到下层窗口
		setClickable(true);
		baseLayer = new FrameLayout(context);
		addView(baseLayer, getBaseLayerLP());
	}

	public FrameLayout getBaseLayer() {
		return baseLayer;
	}

	public FrameLayout.LayoutParams getBaseLayerLP() {
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setEnableSwipeGesture(boolean enable) {
		swipeEnabled = enable;
	}

	/**
	 * Returns true when the window used the back key.
	 */
	public boolean handleBackKey() {
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Every back event other than the release is consumed; the release is consumed only
			// when handleBackKey returns true, and otherwise it passes on.
			return event.getAction() != KeyEvent.ACTION_UP || handleBackKey();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && swipeEnabled && !swiping) {
			float dx = ev.getX() - downX;
			// Example: with a slop of 24 px, a move of 30 px right and 10 px down qualifies; 30 px
			// right and 40 px down does not.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// 向右滑动且横向为主时，沿触点路径询问各BackListener
			if (dx > slop && dx > Math.abs(ev.getY() - downY)
					&& BackHandler.canSwipeBack(this, (int) downX, (int) downY)) {
				swiping = true;
			}
		}
		// Returning true takes the rest of the gesture away from the children.
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swiping && ev.getAction() == MotionEvent.ACTION_UP) {
			swiping = false;
			// The swipe must cover more than a quarter of the width, by integer division, which is
			// 270 px on a 1080 px window; a shorter swipe is still consumed but closes nothing.
			if (ev.getX() - downX > getWidth() / 4) {
				handleBackKey();
			}
			return true;
		}
		return super.onTouchEvent(ev) || swiping;
	}
}
