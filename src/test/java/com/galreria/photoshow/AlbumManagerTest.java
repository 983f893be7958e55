/*
 * Exercises AlbumManager on photo folders that TestHost writes under a temporary directory. The
 * first test checks that media-store change notifications are merged into one delayed reload. It
 * also checks what that reload does to the photo list, the saved selection and the broadcast, and
 * that notifications are not acted on while the activity is paused. The second test checks that
 * selections saved before start are merged with the scanned index and that rows for missing files
 * are dropped. It also checks how the album list, led by an All photos entry, is counted.
 */
package com.galreria.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;

import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.photoshow.model.SelectedPhotoStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbumManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void mediaChangeReloadsOnceASecondAfterTheLastChange() throws Exception {
		File photos = tmp.newFolder("photos");
		ArrayList<File> files = TestHost.writePhotos(photos, "a", 2, 300, 300);
		ActivityController<PhotoShowActivity> controller = TestHost.start(photos, true);
		AlbumManager manager = AlbumManager.getInstance();
		// Index position 1 holds files.get(0), which the test deletes below, so the reload must
		// also drop it from the selection.
		manager.select(app, manager.getAlbumPhotos(app, 0).get(1));
		final int[] calls = new int[1];
		AlbumManager.PhotoChangeListener listener = () -> calls[0]++;
		manager.addChangeListener(listener);
		// Clears earlier broadcasts so the count below sees only what the reload sends.
		shadowOf(app).clearBroadcastIntents();

		assertTrue(files.get(0).delete());
		File added = TestHost.writePhotos(photos, "b", 1, 300, 300).get(0);
		// A notification on a single image row is treated like one on the whole collection.
		Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		app.getContentResolver().notifyChange(row, null);
		// The second notification arrives 600 ms after the first and restarts the wait. At 900 ms
		// after it, which is 1500 ms after the first, no reload has run and the list still shows
		// the two original files.
		TestHost.settle(600);
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		TestHost.settle(900);
		assertEquals(0, calls[0]);
		assertEquals(2, manager.getAlbumPhotos(app, 0).size());
		// After 100 ms more, a full second has passed since the last change, so the reload is due.
		// waitFor polls for up to 3 s.
		TestHost.settle(100);
		assertTrue(TestHost.waitFor(() -> calls[0] > 0, 3000));
		TestHost.settle(1500);
		// Another 1500 ms with no further call confirms that the two notifications produced a
		// single reload.
		assertEquals(1, calls[0]);
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		// The reload sends exactly one broadcast, carrying this action.
		assertEquals("action_galreria_live_wallpaper_data_change", shadowOf(app).getBroadcastIntents().get(0).getAction());
		ArrayList<AlbumPhoto> all = manager.getAlbumPhotos(app, 0);
		assertEquals(2, all.size());
		assertEquals(files.get(1).getAbsolutePath(), all.get(0).path);
		assertEquals(added.getAbsolutePath(), all.get(1).path);
		// The deleted file is gone from the in-memory selection and from the stored rows alike.
		assertTrue(manager.getSelectedPhotos(app).isEmpty());
		assertTrue(new SelectedPhotoStore().loadSelectedPhotos(app).isEmpty());

		// While paused, a notification is expected to cause no reload, so after 1500 ms the count
		// is still 1.
		controller.pause();
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		TestHost.settle(1500);
		assertEquals(1, calls[0]);
		// After resume, a new notification is expected to cause the second reload.
		controller.resume();
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		TestHost.settle(1100);
		assertTrue(TestHost.waitFor(() -> calls[0] == 2, 3000));
		controller.pause().stop().destroy();
	}

	@Test
	public void savedSelectionsMergeWithTheIndexAndGoneFilesAreDropped() throws Exception {
		File photos = tmp.newFolder("photos");
		ArrayList<File> files = TestHost.writePhotos(photos, "a", 2, 300, 300);
		File outside = TestHost.writePhotos(tmp.getRoot(), "other", 1, 300, 300).get(0);
		SelectedPhotoStore store = new SelectedPhotoStore();
		// Saves three rows: a file in the scanned folder, a path that does not exist, and an
		// existing file outside the folder with bucket id -2.
		store.saveSelectedPhoto(app, saved(files.get(0).getAbsolutePath(), 5));
		store.saveSelectedPhoto(app, saved(new File(tmp.getRoot(), "gone.jpg").getAbsolutePath(), 5));
		store.saveSelectedPhoto(app, saved(outside.getAbsolutePath(), -2));
		ActivityController<PhotoShowActivity> controller = TestHost.start(photos, true);
		AlbumManager manager = AlbumManager.getInstance();

		ArrayList<AlbumPhoto> selected = manager.getSelectedPhotos(app);
		assertEquals(2, selected.size());
		AlbumPhoto indexed = manager.getAlbumPhotos(app, 0).get(1);
		// The indexed row is represented by the same object as the index entry, not a copy, and
		// that object is marked selected.
		assertSame(indexed, selected.get(0));
		assertTrue(indexed.selected);
		assertFalse(manager.getAlbumPhotos(app, 0).get(0).selected);
		// The outside file is kept after the indexed one, and the row for the missing path is
		// removed from memory and from the store.
		assertEquals(outside.getAbsolutePath(), selected.get(1).path);
		ArrayList<AlbumPhoto> rows = new SelectedPhotoStore().loadSelectedPhotos(app);
		assertEquals(2, rows.size());
		assertEquals(files.get(0).getAbsolutePath(), rows.get(0).path);
		assertEquals(outside.getAbsolutePath(), rows.get(1).path);

		ArrayList<AlbumPhoto> albums = manager.getAlbums(app);
		// All photos counts 3: two indexed photos plus the outside one. It is followed by an
		// UNKNOWN album holding the outside photo, then album a with its 2.
		assertEquals(3, albums.size());
		assertEquals("All photos", albums.get(0).bucketName);
		assertEquals(3, albums.get(0).count);
		assertEquals("UNKNOWN", albums.get(1).bucketName);
		assertEquals(1, albums.get(1).count);
		assertEquals("a", albums.get(2).bucketName);
		assertEquals(2, albums.get(2).count);
		// The outside photo is also added to the full list, which makes 3.
		assertEquals(3, manager.getAlbumPhotos(app, 0).size());
		controller.pause().stop().destroy();
	}

	/**
	 * Builds a row with only the path and bucket id set, which is all these checks need.
	 */
	private static AlbumPhoto saved(String path, int bucketId) {
		AlbumPhoto photo = new AlbumPhoto();
		photo.path = path;
		photo.bucketId = bucketId;
		return photo;
	}
}
