/*
 * Runs the whole app on a fixed 360x640 dp xhdpi screen and saves a PNG screenshot at each step of
 * a walk through its pages. It prepares photos and builds the activity, then opens each main icon
 * in turn, backing out between them. Every action is followed by a settle so that posted work
 * finishes before drawing. capture renders a root view into a bitmap. showPage additionally
 * captures any dialog the page left showing.
 */
package com.galreria.photoshow;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.galreria.framework.WindowStack;
import com.galreria.widget.slidemenu.SlideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, and writes what it shows to target/screens/: the
 * splash, the main window, and each page its icons open. Not part of the test run:
 * mvn -q test -Dtest=PhotoShowLauncher -Drobolectric.graphicsMode=NATIVE [-Dphotos=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoShowLauncher {

	private final File screens = new File("target/screens");

	@Test
	public void launch() throws Exception {
		screens.mkdirs();
		// Without -Dphotos, the empty default makes prepare receive null.
		String photos = System.getProperty("photos", "");
		TestHost.prepare(photos.isEmpty() ? null : new File(photos), true);
		PhotoShowActivity activity = Robolectric.buildActivity(PhotoShowActivity.class).setup().get();
		capture(activity.getWindow().getDecorView(), "01-splash");
		TestHost.settle(1500);
		capture(activity.getWindow().getDecorView(), "02-main");
		// 图标编号与 PhotoShowWindow 的一致
		showPage(activity, 2, "03-picker");
		// Opens the picker's right-hand slide menu without animation, so the menu is already in
		// place for the capture.
		TestHost.find(activity.getWindowStack(), SlideMenu.class).open(true, false);
		TestHost.settle(500);
		capture(activity.getWindow().getDecorView(), "04-picker-albums");
		// Back closes the slide menu before the album panel button is used.
		back(activity);
		activity.findViewById(R.id.photo_picker_select_album).performClick();
		TestHost.settle(500);
		capture(activity.getWindow().getDecorView(), "05-picker-album-panel");
		back(activity);
		activity.findViewById(R.id.photo_picker_select_all).performClick();
		TestHost.settle(500);
		capture(activity.getWindow().getDecorView(), "06-picker-all-selected");
		activity.findViewById(R.id.photo_picker_preview).performClick();
		TestHost.settle(1000);
		capture(activity.getWindow().getDecorView(), "07-preview");
		// Two back presses are needed: the first leaves the preview and the second leaves the
		// picker.
		back(activity);
		back(activity);
		showPage(activity, 1, "08-selected");
		back(activity);
		showPage(activity, 4, "09-effects");
		back(activity);
		showPage(activity, 5, "10-time");
		back(activity);
		showPage(activity, 6, "11-settings");
	}

	private void showPage(PhotoShowActivity activity, int icon, String name) throws Exception {
		TestHost.tapIcon(activity, icon);
		TestHost.settle(1500);
		capture(activity.getWindow().getDecorView(), name);
		// A dialog has its own window, so it is drawn from its own decor view into a separate file
		// with a -dialog suffix.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			capture(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name + "-dialog");
		}
	}

	private void back(PhotoShowActivity activity) {
		WindowStack stack = activity.getWindowStack();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestHost.settle(500);
		stack.requestLayout();
	}

	private void capture(View root, String name) throws Exception {
		// Robolectric draws no frames, so the fade of a removed window never ends by itself.
		WindowStack stack = TestHost.find(root, WindowStack.class);
		if (stack != null) {
			stack.clearDisappearingChildren();
		}
		// The root must already be laid out, because createBitmap throws when the width or height
		// is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"));
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
