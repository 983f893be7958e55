/*
 * Hosts windows as full-size children of one frame, so child order is stacking order. Page entry
 * and exit go through addPage and closePage, which report the page's state around the view change;
 * plain windows added with addWindow get no state calls.
 */
package com.galreria.framework;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The activity's content: windows stacked in the order they were added, the last on top. Pages
 * are told their state as they come and go: 12 added, 1 shown, 4 closing, 13 removed.
 */
public class WindowStack extends FrameLayout {

	public WindowStack(Context context) {
		super(context);
	}

	public void addWindow(BaseWindow window) {
		addView(window, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void removeWindow(BaseWindow window) {
		removeView(window);
	}

	/**
	 * With animate, the page slides in from the right.
	 */
	public void addPage(BasePage page, boolean animate) {
		addWindow(page);
		page.onStateChanged(BasePage.STATE_ADDED);
		if (animate) {
			page.setTranslationX(getWidth());
			// The animation starts and returns at once, so STATE_SHOWN is reported while the slide
			// is still running; with width 0 before layout there is no visible slide.
			page.animate().translationX(0).setDuration(250);
		}
		page.onStateChanged(BasePage.STATE_SHOWN);
	}

	void closePage(BasePage page) {
		// A page already removed, or never added here, is ignored, so a second close does nothing.
		if (page.getParent() == this) {
			page.onStateChanged(BasePage.STATE_CLOSING);
			removeWindow(page);
			page.onStateChanged(BasePage.STATE_REMOVED);
			if (page.params != null) {
				// The opener hears of the close only after the page has left the stack.
				page.params.onWindowClosed(page);
			}
		}
	}

	/**
	 * Shows the top page again, as if it had just opened; with animate it fades in.
	 */
	public void reload(boolean animate) {
		BasePage page = getTopPage();
		if (page != null) {
			if (animate) {
				page.setAlpha(0);
				page.animate().alpha(1).setDuration(250);
			}
			page.onStateChanged(BasePage.STATE_SHOWN);
		}
	}

	/**
	 * Can return a non-page window stacked above the page that getTopPage returns.
	 */
	public BaseWindow getTopWindow() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child instanceof BaseWindow) {
				return (BaseWindow) child;
			}
		}
		return null;
	}

	public BasePage getTopPage() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child instanceof BasePage) {
				return (BasePage) child;
			}
		}
		return null;
	}
}
