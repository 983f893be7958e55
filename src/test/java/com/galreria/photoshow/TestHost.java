/*
 * Prepares the Robolectric process as the device would hand it to the app, then drives it. prepare
 * points FolderMediaProvider at a folder through the "photos" property, clears AlbumManager's
 * singleton and registers the provider, and start builds the activity on top of that. settle and
 * waitFor make progress by idling the paused main looper, so results posted from background
 * threads run on the test thread.
 */
package com.galreria.photoshow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galreria.photoshow.model.AlbumManager;
import com.galreria.stubs.FolderMediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Plays the host's part for the tests and the launcher: the media provider over a folder of image
 * files, the user's grant of the storage permission, and the passing of time.
 */
final class TestHost {

	private TestHost() {
	}

	/**
	 * Starts the app as a fresh process would find it, with the photos under the folder (none for
	 * null), and waits until the splash is gone.
	 */
	static ActivityController<PhotoShowActivity> start(File photos, boolean grantStorage) throws Exception {
		// Must come first, so the property, provider and permissions already hold when setup()
		// creates and resumes the activity.
		prepare(photos, grantStorage);
		ActivityController<PhotoShowActivity> controller = Robolectric.buildActivity(PhotoShowActivity.class).setup();
		settle(2000);
		return controller;
	}

	static void prepare(File photos, boolean grantStorage) throws Exception {
		// FolderMediaProvider walks no folder for an empty value, so it then returns no rows.
		System.setProperty("photos", photos == null ? "" : photos.getAbsolutePath());
		// Clears AlbumManager's static instance through reflection, so nothing an earlier test
		// left in it survives.
		Field instance = AlbumManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// "media" is MediaStore's authority, so the app's MediaStore queries reach this provider.
		Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
		if (grantStorage) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Lets time pass on the main thread, then waits for the background worker's results.
	 */
	static void settle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// The condition never holds, so this always spends the full 300 ms of wall time idling the
		// looper every 20 ms, handling what background threads post.
		waitFor(() -> false, 300);
	}

	static boolean waitFor(BooleanSupplier condition, long millis) {
		// The deadline is on the wall clock because background threads run in real time; 300 ms
		// gives about 15 rounds.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with false and no last check.
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return condition.getAsBoolean();
	}

	/**
	 * Writes count JPEG files of the given pixel size into dir/album, the later ones newer.
	 */
	static ArrayList<File> writePhotos(File dir, String album, int count, int width, int height) throws Exception {
		File folder = new File(dir, album);
		folder.mkdirs();
		ArrayList<File> files = new ArrayList<File>();
		for (int i = 0; i < count; i++) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = image.createGraphics();
			// Hue steps by 1/7 per file from an album offset, e.g. "a" (hashCode 97, 97 % 7 = 6)
			// gives 6/7 for file 0; only the fraction counts, so negative remainders work too.
			g.setColor(Color.getHSBColor((album.hashCode() % 7 + i) / 7f, 0.5f, 0.9f));
			g.fillRect(0, 0, width, height);
			g.setColor(Color.WHITE);
			g.fillOval(width / 4, height / 4, width / 2, height / 2);
			g.dispose();
			File file = new File(folder, album + "_" + i + ".jpg");
			ImageIO.write(image, "jpg", file);
			// File i is i seconds newer than file 0, plus hashCode % 1000 ms per album (97 for
			// "a").
			file.setLastModified(1600000000000L + i * 1000L + album.hashCode() % 1000);
			files.add(file);
		}
		return files;
	}

	/**
	 * The first view of the type under root, depth first.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the main window's icon with the given id.
	 */
	static void tapIcon(PhotoShowActivity activity, int id) {
		tapIcon(activity.getWindowStack(), id);
	}

	private static boolean tapIcon(View root, int id) {
		// Clicks the item's first child, not the item itself, and stops at the first match; an id
		// that matches nothing does nothing.
		if (root instanceof PhotoItemView && ((PhotoItemView) root).getInfo().id == id) {
			((ViewGroup) root).getChildAt(0).performClick();
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (tapIcon(group.getChildAt(i), id)) {
					return true;
				}
			}
		}
		return false;
	}
}
