package com.galreria.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galreria.framework.WindowStack;
import com.galreria.photoshow.splash.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsToMainWindowAndSplashFades() {
		ActivityController<PhotoShowActivity> controller = Robolectric.buildActivity(PhotoShowActivity.class).setup();
		WindowStack stack = controller.get().getWindowStack();
		assertEquals(2, stack.getChildCount());
		assertTrue(stack.getChildAt(0) instanceof PhotoShowWindow);
		assertTrue(stack.getChildAt(1) instanceof SplashView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(1, stack.getChildCount());
		assertTrue(stack.getChildAt(0) instanceof PhotoShowWindow);
		controller.pause().stop().destroy();
	}
}
