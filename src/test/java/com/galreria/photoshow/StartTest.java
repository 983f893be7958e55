/*
 * Covers the start-up and navigation of PhotoShowActivity: the splash over the main window and
 * when it goes, how back moves through the window stack, and how the icon grid measures when it is
 * empty. The first test builds the activity with Robolectric directly and advances the main looper
 * by hand to time the splash; the back test starts it through TestHost.
 */
package com.galreria.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.galreria.framework.WindowStack;
import com.galreria.photoshow.splash.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsToMainWindowAndSplashFades() {
		ActivityController<PhotoShowActivity> controller = Robolectric.buildActivity(PhotoShowActivity.class).setup();
		WindowStack stack = controller.get().getWindowStack();
		// Right after setup the stack holds the main window with the splash view above it.
		assertEquals(2, stack.getChildCount());
		assertTrue(stack.getChildAt(0) instanceof PhotoShowWindow);
		assertTrue(stack.getChildAt(1) instanceof SplashView);
		// At 1400 ms the splash is still there; by 2100 ms (1400 + 700) it is removed, leaving
		// only the main window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(2, stack.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(1, stack.getChildCount());
		assertTrue(stack.getChildAt(0) instanceof PhotoShowWindow);
		controller.pause().stop().destroy();
	}

	/**
	 * Back closes the top page; on the main window, and on the activity itself, it does nothing.
	 */
	@Test
	public void backGoesToTheTopWindow() throws Exception {
		ActivityController<PhotoShowActivity> controller = TestHost.start(null, false);
		PhotoShowActivity activity = controller.get();
		TestHost.tapIcon(activity, 6);
		assertTrue(activity.getWindowStack().getTopPage() instanceof SettingsWindow);
		back(activity);
		// Closing the settings page leaves no page, only the main window.
		assertEquals(null, activity.getWindowStack().getTopPage());
		back(activity);
		// A back press on the main window and a direct onBackPressed both leave the main window on
		// top and the activity running.
		activity.onBackPressed();
		assertTrue(activity.getWindowStack().getTopWindow() instanceof PhotoShowWindow);
		assertFalse(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	/**
	 * The main window's icon grid is measured before its items are added, or after they are removed.
	 */
	@Test
	public void iconGridMeasuresWithoutItems() {
		IconGridLayout grid = new IconGridLayout(RuntimeEnvironment.getApplication());
		// Exact width 300 and unspecified height: with no items the grid takes the full width and
		// zero height.
		grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(300, grid.getMeasuredWidth());
		assertEquals(0, grid.getMeasuredHeight());
	}

	/**
	 * Down then up with no settling; the test reads the stack straight after.
	 */
	private static void back(PhotoShowActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
