/*
 * Drives the photo picker, the selected-photo page, the preview and the album menus through a
 * running activity, using photos that TestHost writes to a temporary folder. The helpers at the
 * end cover the common moves. openPicker taps icon 2 and returns the picker's grid, and tapBox
 * toggles a cell's selection. photo and indexOf read the grid's adapter items, count reads a
 * counter text on the top page, and back sends a full back key press and settles. Each test ends
 * by pausing, stopping and destroying its activity.
 */
package com.galreria.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galreria.framework.BasePage;
import com.galreria.framework.WindowStack;
import com.galreria.framework.ui.TitleBarActionItem;
import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.photoshow.model.ShowSettings;
import com.galreria.util.CacheHelper;
import com.galreria.widget.slidemenu.SlideMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pickerSelectsAndKeepsTheSelectionAcrossARestart() throws Exception {
		// Two albums of two photos each, so the all-photos grid shows 4.
		TestHost.writePhotos(tmp.getRoot(), "a", 2, 300, 300);
		TestHost.writePhotos(tmp.getRoot(), "b", 2, 300, 300);
		ActivityController<PhotoShowActivity> controller = TestHost.start(tmp.getRoot(), true);
		PhotoShowActivity activity = controller.get();
		GridView grid = openPicker(activity);
		assertEquals(4, grid.getCount());
		// The grid is ordered newest first: each photo was modified later than the one after it.
		for (int i = 1; i < 4; i++) {
			assertTrue(new File(photo(grid, i - 1).path).lastModified() > new File(photo(grid, i).path).lastModified());
		}
		String path = photo(grid, 1).path;
		// Selects the photo at position 1 and checks that it becomes the only selected photo and
		// that the counter reads 1.
		tapBox(grid, 1);
		assertEquals(path, AlbumManager.getInstance().getSelectedPhotos(activity).get(0).path);
		assertEquals("1", count(activity, R.id.photo_picker_select_photo_num));
		controller.pause().stop().destroy();

		// A fresh start must restore the selection from storage, so exactly the photo at the saved
		// path is marked selected and the counter reads 1 again.
		controller = TestHost.start(tmp.getRoot(), true);
		activity = controller.get();
		grid = openPicker(activity);
		assertEquals("1", count(activity, R.id.photo_picker_select_photo_num));
		for (int i = 0; i < grid.getCount(); i++) {
			assertEquals(photo(grid, i).path.equals(path), photo(grid, i).selected);
		}
		// The photo is found by its path rather than assumed to be at position 1. Toggling it off
		// empties the selection.
		tapBox(grid, indexOf(grid, path));
		assertTrue(AlbumManager.getInstance().getSelectedPhotos(activity).isEmpty());
		assertEquals("0", count(activity, R.id.photo_picker_select_photo_num));
		controller.pause().stop().destroy();
	}

	@Test
	public void selectedPageShowsTheSelectionAndOpensThePreviewAtATappedPhoto() throws Exception {
		TestHost.writePhotos(tmp.getRoot(), "a", 3, 300, 300);
		ActivityController<PhotoShowActivity> controller = TestHost.start(tmp.getRoot(), true);
		PhotoShowActivity activity = controller.get();
		// Icon 1 opens the selected-photo page. With nothing chosen, its counter reads 0 and the
		// empty marker is visible.
		TestHost.tapIcon(activity, 1);
		TestHost.settle(300);
		BasePage page = activity.getWindowStack().getTopPage();
		assertTrue(page instanceof SelectedPhotoPage);
		assertEquals("0", count(activity, R.id.photo_selected_photo_num));
		assertEquals(View.VISIBLE, page.findViewById(R.id.photo_selected_empty).getVisibility());
		back(activity);
		ArrayList<AlbumPhoto> photos = AlbumManager.getInstance().getAlbumPhotos(activity, 0);
		// The third photo is selected before the first, and the page keeps that order, so its cell
		// 1 is photos.get(0).
		AlbumManager.getInstance().select(activity, photos.get(2));
		AlbumManager.getInstance().select(activity, photos.get(0));
		TestHost.tapIcon(activity, 1);
		TestHost.settle(300);
		page = activity.getWindowStack().getTopPage();
		assertEquals("2", count(activity, R.id.photo_selected_photo_num));
		// With photos present, the empty marker becomes INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.photo_selected_empty).getVisibility());
		GridView grid = TestHost.find(page, PhotoGridLayout.class);
		assertEquals(2, grid.getCount());
		// Tapping the second cell opens the preview at that photo, shown as 2/2.
		grid.getChildAt(1).performClick();
		TestHost.settle(300);
		assertTrue(activity.getWindowStack().getTopPage() instanceof PhotoPreviewPage);
		assertSame(photos.get(0), TestHost.find(activity.getWindowStack().getTopPage(), PhotoPagerView.class).getCurrentItemInfo());
		assertEquals("2/2", previewIndex(activity));
		controller.pause().stop().destroy();
	}

	@Test
	public void previewCheckBoxDeselectsAndATapTogglesTheTopBar() throws Exception {
		TestHost.writePhotos(tmp.getRoot(), "a", 3, 300, 300);
		ActivityController<PhotoShowActivity> controller = TestHost.start(tmp.getRoot(), true);
		PhotoShowActivity activity = controller.get();
		GridView grid = openPicker(activity);
		// Select all marks every photo in the grid, which is 3 here.
		activity.findViewById(R.id.photo_picker_select_all).performClick();
		assertEquals("3", count(activity, R.id.photo_picker_select_photo_num));
		activity.findViewById(R.id.photo_picker_preview).performClick();
		TestHost.settle(300);
		BasePage preview = activity.getWindowStack().getTopPage();
		PhotoPagerView pager = TestHost.find(preview, PhotoPagerView.class);
		// The preview opens at the first selected photo and shows 1/3.
		assertSame(photo(grid, 0), pager.getCurrentItemInfo());
		assertEquals("1/3", previewIndex(activity));
		// canSwipeBack is true on the first item and false once the pager moves to the second.
		assertTrue(pager.canSwipeBack());
		pager.setCurrentItem(1);
		TestHost.settle(300);
		assertEquals("2/3", previewIndex(activity));
		assertFalse(pager.canSwipeBack());
		AlbumPhoto shown = pager.getCurrentItemInfo();
		CheckBox box = TestHost.find(preview, CheckBox.class);
		assertTrue(box.isChecked());
		// Unchecking the box clears the shown photo's selected flag and removes it from the
		// selection, so the picker reads 2 after going back.
		box.performClick();
		assertFalse(shown.selected);
		assertFalse(AlbumManager.getInstance().getSelectedPhotos(activity).contains(shown));
		// The check box's parent is the top bar. A tap on the pager's page hides the bar, and a
		// second tap shows it again.
		View topBar = (View) box.getParent();
		pager.getChildAt(0).performClick();
		assertEquals(View.INVISIBLE, topBar.getVisibility());
		pager.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, topBar.getVisibility());
		// A reference to the image view is kept so its drawable can be inspected after the preview
		// is closed.
		PhotoImageView image = TestHost.find(pager, PhotoImageView.class);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		back(activity);
		// The closed page's views no longer show the bitmaps they recycled.
		Drawable drawn = image.getDrawable();
		assertTrue(drawn == null || !((BitmapDrawable) drawn).getBitmap().isRecycled());
		assertTrue(activity.getWindowStack().getTopPage() instanceof PhotoPickerPage);
		assertEquals("2", count(activity, R.id.photo_picker_select_photo_num));
		controller.pause().stop().destroy();
	}

	/**
	 * Reads the position text, which is the third child of the check box's parent; it reads 2/3
	 * for the second of three photos.
	 */
	private static String previewIndex(PhotoShowActivity activity) {
		CheckBox box = TestHost.find(activity.getWindowStack().getTopPage(), CheckBox.class);
		return ((TextView) ((ViewGroup) box.getParent()).getChildAt(2)).getText().toString();
	}

	@Test
	public void albumMenusListTheAlbumsWithCountsAndSwitchTheGrid() throws Exception {
		TestHost.writePhotos(tmp.getRoot(), "a", 3, 300, 300);
		TestHost.writePhotos(tmp.getRoot(), "b", 2, 300, 300);
		ActivityController<PhotoShowActivity> controller = TestHost.start(tmp.getRoot(), true);
		PhotoShowActivity activity = controller.get();
		GridView grid = openPicker(activity);
		BasePage page = activity.getWindowStack().getTopPage();
		// The title bar action opens the picker's slide menu of albums.
		TestHost.find(page, TitleBarActionItem.class).performClick();
		TestHost.settle(1000);
		SlideMenu menu = TestHost.find(page, SlideMenu.class);
		assertTrue(menu.isOpen());
		ListView list = TestHost.find(TestHost.find(page, AlbumListView.class), ListView.class);
		// Each row reads name then count: All photos with 5, then a with 3 and b with 2.
		assertAlbums(list, "All photos 5", "a 3", "b 2");
		// Choosing row 2, album b, narrows the grid to its 2 photos and highlights only that row's
		// name.
		list.performItemClick(list.getChildAt(2), 2, 2);
		TestHost.settle(300);
		assertEquals(2, grid.getCount());
		int highlight = activity.getColor(R.color.photo_show_album_text_select_color);
		for (int i = 0; i < 3; i++) {
			TextView name = TestHost.find(list.getChildAt(i), TextView.class);
			assertEquals(i == 2, name.getCurrentTextColor() == highlight);
		}
		// Back closes the slide menu first and leaves the picker page as the top window.
		back(activity);
		assertFalse(menu.isOpen());
		assertSame(page, activity.getWindowStack().getTopWindow());

		// The select-album button opens a panel as a separate window above the page, with album b
		// still marked selected.
		activity.findViewById(R.id.photo_picker_select_album).performClick();
		TestHost.settle(300);
		assertNotSame(page, activity.getWindowStack().getTopWindow());
		list = TestHost.find(activity.getWindowStack().getTopWindow(), ListView.class);
		assertAlbums(list, "All photos 5", "a 3", "b 2");
		assertTrue(((AlbumPhoto) list.getItemAtPosition(2)).selected);
		// Choosing row 1, album a, closes the panel and shows a's 3 photos, starting with one from
		// a.
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestHost.settle(300);
		assertSame(page, activity.getWindowStack().getTopWindow());
		assertEquals(3, grid.getCount());
		assertEquals("a", photo(grid, 0).bucketName);

		// A row rebound from album a to b keeps b's thumbnail when a's load ends later.
		PhotoAlbumPanel panel = new PhotoAlbumPanel(activity);
		// The panel is shown only so that it builds its list and adapter, then dismissed. From
		// here on the adapter is driven by hand.
		panel.setImageLoader(new CacheHelper(activity));
		panel.show();
		list = TestHost.find(activity.getWindowStack().getTopWindow(), ListView.class);
		panel.dismiss();
		ListAdapter albums = list.getAdapter();
		// Binds row 2, album b, into a new view and settles so its thumbnail loads.
		View row = albums.getView(2, null, list);
		TestHost.settle(300);
		ImageView thumbnail = row.findViewById(R.id.photo_album_image);
		Bitmap cover = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		// Rebinding the same view to row 1 starts a's load. Rebinding straight back to row 2
		// before that load settles tests that a's result does not overwrite b's thumbnail.
		albums.getView(1, row, list);
		albums.getView(2, row, list);
		TestHost.settle(300);
		// The thumbnail still holds the same bitmap object that b's cover showed before the
		// rebinding.
		assertSame(cover, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		controller.pause().stop().destroy();
	}

	@Test
	public void sizeFilterLeavesOutSmallerPhotos() throws Exception {
		ArrayList<File> big = TestHost.writePhotos(tmp.getRoot(), "big", 2, 300, 300);
		ArrayList<File> small = TestHost.writePhotos(tmp.getRoot(), "small", 2, 8, 8);
		// The limit is the size of the smaller big file. The next line checks that both 8x8 files
		// fall below it, so exactly the two big photos remain.
		int limit = (int) Math.min(big.get(0).length(), big.get(1).length());
		assertTrue(Math.max(small.get(0).length(), small.get(1).length()) < limit);
		// The filter is saved before the activity starts, so the first scan already applies it.
		ShowSettings.setFilterSize(RuntimeEnvironment.getApplication(), limit);
		ActivityController<PhotoShowActivity> controller = TestHost.start(tmp.getRoot(), true);
		PhotoShowActivity activity = controller.get();
		GridView grid = openPicker(activity);
		assertEquals(2, grid.getCount());
		// big.get(1) comes first, matching the newest-first order.
		assertEquals(big.get(1).getAbsolutePath(), photo(grid, 0).path);
		assertEquals(big.get(0).getAbsolutePath(), photo(grid, 1).path);
		// The filtered album disappears from the album list entirely instead of showing with a
		// count of 0.
		for (AlbumPhoto album : AlbumManager.getInstance().getAlbums(activity)) {
			assertNotEquals("small", album.bucketName);
		}
		controller.pause().stop().destroy();
	}

	@Test
	public void deniedOrEmptyPermissionAnswerShowsTheToast() throws Exception {
		TestHost.writePhotos(tmp.getRoot(), "a", 1, 300, 300);
		// Starting with false leaves storage permission ungranted, so icon 2 makes a permission
		// request instead of opening the picker.
		ActivityController<PhotoShowActivity> controller = TestHost.start(tmp.getRoot(), false);
		PhotoShowActivity activity = controller.get();
		TestHost.tapIcon(activity, 2);
		TestHost.settle(300);
		assertNull(activity.getWindowStack().getTopPage());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int code = request.requestCode;
		String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		String text = activity.getString(R.string.permission_external_storage);
		// Three failing answers are tried: both denied, only one granted, and an empty result
		// array. Each must show the toast and open no page.
		for (int[] answer : new int[][] { { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED },
				{ PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED }, {} }) {
			ShadowToast.reset();
			activity.onRequestPermissionsResult(code, permissions, answer);
			TestHost.settle(100);
			assertEquals(text, ShadowToast.getTextOfLatestToast());
			assertNull(activity.getWindowStack().getTopPage());
			// A denial is not asked again.
			assertSame(request, shadowOf(activity).getLastRequestedPermission());
		}
		ShadowToast.reset();
		// Granting both permissions and reporting that grant opens the picker. Because the toast
		// state was reset just before, a null latest toast means none was shown.
		shadowOf(activity.getApplication()).grantPermissions(permissions);
		activity.onRequestPermissionsResult(code, permissions, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED });
		TestHost.settle(300);
		assertTrue(activity.getWindowStack().getTopPage() instanceof PhotoPickerPage);
		assertNull(ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
	}

	/**
	 * Checks the row count, then each row's bucket name and count joined by a space, such as "a
	 * 3".
	 */
	private static void assertAlbums(ListView list, String... expected) {
		assertEquals(expected.length, list.getCount());
		for (int i = 0; i < expected.length; i++) {
			AlbumPhoto album = (AlbumPhoto) list.getItemAtPosition(i);
			assertEquals(expected[i], album.bucketName + " " + album.count);
		}
	}

	static void back(PhotoShowActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Gives the window change time to finish before the caller inspects the stack.
		TestHost.settle(300);
	}

	static GridView openPicker(PhotoShowActivity activity) {
		// Icon 2 opens the picker. The test fails here if any other page ends up on top.
		TestHost.tapIcon(activity, 2);
		TestHost.settle(500);
		WindowStack stack = activity.getWindowStack();
		assertTrue(stack.getTopPage() instanceof PhotoPickerPage);
		return TestHost.find(stack.getTopPage(), PhotoGridLayout.class);
	}

	static AlbumPhoto photo(GridView grid, int i) {
		return (AlbumPhoto) grid.getItemAtPosition(i);
	}

	static int indexOf(GridView grid, String path) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (photo(grid, i).path.equals(path)) {
				return i;
			}
		}
		// Returns -1 when no grid item has that path.
		return -1;
	}

	/**
	 * Grid children exist only for visible cells, so the adapter position is shifted by the first
	 * visible position. Child 1 of a cell is the view whose click toggles the selection.
	 */
	static void tapBox(GridView grid, int i) {
		((ViewGroup) grid.getChildAt(i - grid.getFirstVisiblePosition())).getChildAt(1).performClick();
		TestHost.settle(100);
	}

	static String count(PhotoShowActivity activity, int id) {
		// The id is looked up in the top page only, not in the whole activity.
		return ((TextView) activity.getWindowStack().getTopPage().findViewById(id)).getText().toString();
	}
}
