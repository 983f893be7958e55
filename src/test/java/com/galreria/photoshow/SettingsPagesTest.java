/*
 * Drives the photo show activity under Robolectric. Each test starts it through TestHost and taps
 * a main-window icon to put a page on the window stack. It then works that page through real
 * clicks, touches and dialog buttons. Results are read back from three places the pages write to:
 * ShowSettings on the application, broadcasts recorded by the shadow application, and the private
 * lastEvent field of the StatsTracker instance, read by reflection. The helpers at the bottom find
 * views by type or visible text and click the nearest view with a listener, calling
 * TestHost.settle after each step so posted work has run before the asserts.
 */
package com.galreria.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galreria.framework.BaseController;
import com.galreria.framework.adapter.EventSubtypes;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.framework.ui.RadioGroupView;
import com.galreria.framework.ui.SeekBarView;
import com.galreria.photoshow.model.EffectConfig;
import com.galreria.photoshow.model.ShowSettings;
import com.galreria.stats.StatsEvent;
import com.galreria.stats.StatsTracker;
import com.galreria.widget.AlphaImageView;
import com.galreria.widget.dialog.ConfirmDialog;
import com.galreria.widget.dialog.TimerDialog;
import com.galreria.widget.picker.TimerPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The effects, time and settings pages opened from the main window's icons, and the guide shown
 * after the wallpaper is set.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

	/**
	 * The Robolectric application; settings are read and broadcasts collected through it, so each
	 * test sees what the pages it drove wrote.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by each test that starts the activity; stays null if a test never does, which tearDown
	 * checks.
	 */
	private ActivityController<PhotoShowActivity> controller;
	private PhotoShowActivity activity;

	@After
	public void tearDown() {
		// Null when the test failed early or never started the activity; otherwise the activity is
		// taken through pause, stop and destroy so it does not outlive the test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void effectsPageListsMarksSavesAndBroadcastsThePick() throws Exception {
		// Registered before the page opens, so a REFRESH_WALLPAPER sent at any point of the test
		// is counted.
		Recorder refresh = new Recorder(MessageCodes.REFRESH_WALLPAPER);
		open(4);
		// Icon 4 opens the effects page; the cast fails the test if another page is on top.
		EffectsPreviewPanel page = (EffectsPreviewPanel) activity.getWindowStack().getTopPage();
		HorizontalScrollView bar = TestHost.find(page, HorizontalScrollView.class);
		// The scroll bar holds one row whose children are the effect items, in the order
		// ShowSettings.getEffects returns them.
		ViewGroup items = (ViewGroup) bar.getChildAt(0);
		ArrayList<EffectConfig> effects = ShowSettings.getEffects(app);
		assertEquals(10, items.getChildCount());
		for (int i = 0; i < 10; i++) {
			ViewGroup item = (ViewGroup) items.getChildAt(i);
			assertEquals(effects.get(i).name, TestHost.find(item, TextView.class).getText().toString());
			ImageView icon = TestHost.find(item, ImageView.class);
			assertEquals(effects.get(i).iconId, shadowOf(icon.getDrawable()).getCreatedFromResId());
			// the saved effect (none, the default) is marked
			assertEquals(i == 0, item.getChildAt(0).getVisibility() == View.VISIBLE);
		}

		// the last item lies past the right edge: the tap scrolls it into view
		ViewGroup last = (ViewGroup) items.getChildAt(9);
		// The tap both selects the effect and starts a smooth scroll; settling lets the posted
		// work run before the state is read.
		last.performClick();
		TestHost.settle(1000);
		// what the next frame does: the smooth scroll ends where it was aimed
		bar.computeScroll();
		assertEquals(effects.get(9).id, ShowSettings.getSelectedEffect(app).id);
		assertEquals(1, broadcasts("action_galreria_live_wallpaper_effects_change").size());
		assertEquals(View.INVISIBLE, ((ViewGroup) items.getChildAt(0)).getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, last.getChildAt(0).getVisibility());
		// The scroll ends with the last item's right edge on the bar's right edge: an item ending
		// at 1200 in a 1080-wide bar gives scrollX 120.
		assertEquals(last.getRight() - bar.getWidth(), bar.getScrollX());

		// a tap on the wallpaper behind hides the bars, a second brings them back
		PhotoWallpaperView wallpaper = TestHost.find(page, PhotoWallpaperView.class);
		// Each click toggles the bars; while hidden the bar is INVISIBLE, not GONE.
		wallpaper.performClick();
		assertEquals(View.INVISIBLE, bar.getVisibility());
		wallpaper.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Clicking the page's AlphaImageView takes the page off the stack and sends exactly one
		// REFRESH_WALLPAPER, counted by the Recorder.
		TestHost.find(page, AlphaImageView.class).performClick();
		assertFalse(activity.getWindowStack().getTopWindow() instanceof EffectsPreviewPanel);
		assertEquals(1, refresh.count);
	}

	@Test
	public void timePageSavesChoicesAndCustomTimeFromTheDialog() throws Exception {
		open(5);
		// Interval radio ids carry their values: 30 is the 30-second choice and 1 the custom one,
		// so the saved radio equals the checked id.
		RadioGroupView intervals = TestHost.find(activity.getWindowStack().getTopPage(), RadioGroupView.class);
		RadioButton custom = (RadioButton) intervals.findViewById(1);

		// A preset saves the radio and the interval alike and broadcasts the seconds in the
		// time-change intent.
		tap(intervals, "30 seconds");
		assertEquals(30, ShowSettings.getLivewallpaperRadio(app));
		assertEquals(30, ShowSettings.getLivewallpaperInterval(app));
		assertEquals(30, lastTimeBroadcast());

		custom.performClick();
		// With no custom time saved yet, the picker opens at 0 h, 0 min, 5 s.
		TimerPicker picker = TestHost.find(dialog().getWindow().getDecorView(), TimerPicker.class);
		assertPicker(picker, 0, 0, 5);
		// Hours, minutes, seconds: 1, 2, 5 is 1*3600 + 2*60 + 5 = 3725 seconds, the value saved
		// and broadcast below.
		pick(picker, 1, 2, 5);
		tap(dialog().getWindow().getDecorView(), "OK");
		assertFalse(dialog().isShowing());
		// Radio 1 marks the custom choice; the label then shows the time as hh:mm:ss after
		// "Custom" and three spaces.
		assertEquals(1, ShowSettings.getLivewallpaperRadio(app));
		assertEquals(3725, ShowSettings.getLivewallpaperInterval(app));
		assertEquals(3725, lastTimeBroadcast());
		assertEquals("Custom   01:02:05", custom.getText().toString());

		// the dialog opens again at the saved custom time
		custom.performClick();
		assertPicker(TestHost.find(dialog().getWindow().getDecorView(), TimerPicker.class), 1, 2, 5);
		tap(dialog().getWindow().getDecorView(), "Cancel");

		// The play-order choice saves 2 and sends it in its own broadcast extra; the newest such
		// broadcast is read.
		tap(activity.getWindowStack(), "In order");
		assertEquals(2, ShowSettings.getLivewallpaperPlayOrder(app));
		List<Intent> orders = broadcasts("action_galreria_live_wallpaper_playorder_change");
		assertEquals(2, orders.get(orders.size() - 1).getIntExtra("galreria_live_wallpaper_playorder", 0));
	}

	@Test
	public void customTimeLabelFormatsFloorAndCancel() throws Exception {
		open(5);
		RadioButton custom = (RadioButton) TestHost.find(activity.getWindowStack().getTopPage(), RadioGroupView.class)
				.findViewById(1);
		// Each row is hours, minutes, seconds. Under a minute the label shows only seconds. 0:2:5
		// is 125 s, shown as 00:02:05. 0:0:3 is raised to 5 s, and the raised value is what gets
		// saved, broadcast and shown.
		int[][] picks = { { 0, 0, 45 }, { 0, 2, 5 }, { 0, 0, 3 } };
		String[] labels = { "Custom   45 s", "Custom   00:02:05", "Custom   5 s" };
		int[] saved = { 45, 125, 5 };
		for (int i = 0; i < picks.length; i++) {
			custom.performClick();
			pick(TestHost.find(dialog().getWindow().getDecorView(), TimerPicker.class), picks[i][0], picks[i][1], picks[i][2]);
			tap(dialog().getWindow().getDecorView(), "OK");
			assertEquals(labels[i], custom.getText().toString());
			assertEquals(saved[i], ShowSettings.getLivewallpaperInterval(app));
			assertEquals(saved[i], lastTimeBroadcast());
		}
		// Cancel drops the picked time and applies the saved one again
		custom.performClick();
		pick(TestHost.find(dialog().getWindow().getDecorView(), TimerPicker.class), 0, 0, 50);
		tap(dialog().getWindow().getDecorView(), "Cancel");
		assertEquals("Custom   5 s", custom.getText().toString());
		assertEquals(5, ShowSettings.getLivewallpaperInterval(app));
	}

	@Test
	public void timePageRestoresSettingsWithoutCallbacks() throws Exception {
		// Started without tapping an icon, so settings can be written before the time page reads
		// them on opening.
		controller = TestHost.start(null, false);
		activity = controller.get();
		ShowSettings.setLivewallpaperRadio(app, 30);
		ShowSettings.setLivewallpaperInterval(app, 30);
		ShowSettings.setLivewallpaperPlayOrder(app, 2);
		TestHost.tapIcon(activity, 5);
		TestHost.settle(300);
		// The first group holds the interval, the second the play order; each checked id is the
		// saved value.
		List<RadioGroupView> groups = findAll(activity.getWindowStack().getTopPage(), RadioGroupView.class);
		assertEquals(30, groups.get(0).getCheckedId());
		assertEquals(2, groups.get(1).getCheckedId());
		// Restoring the checks sends no broadcasts and leaves the saved values unchanged, so the
		// page's own setup does not fire its change handling.
		assertTrue(broadcasts("action_galreria_live_wallpaper_time_change").isEmpty());
		assertTrue(broadcasts("action_galreria_live_wallpaper_playorder_change").isEmpty());
		assertEquals(30, ShowSettings.getLivewallpaperInterval(app));
		assertEquals(2, ShowSettings.getLivewallpaperPlayOrder(app));
	}

	@Test
	public void settingsSliderShowsAndSavesSizeAndShowsAdOnLeaving() throws Exception {
		open(6);
		// Icon 6 opens the settings page.
		SettingsWindow page = (SettingsWindow) activity.getWindowStack().getTopPage();
		SeekBarView slider = TestHost.find(page, SeekBarView.class);
		// The filter size starts at 2048 bytes, labelled 2K; the slider's progress is the byte
		// count itself.
		assertTrue(hasText(page, "2K"));
		assertEquals(2048, slider.getProgress());

		// The slider runs from 1024 to 1048576, as the clamp test shows. A touch at half the width
		// gives (1024 + 1048576) / 2 = 524800, which is 512.5 K and is labelled 512K.
		touch(slider, slider.getWidth() / 2f);
		assertEquals(524800, ShowSettings.getFilterSize(app));
		assertTrue(hasText(page, "512K"));

		// Leaving the page with back records an event in StatsTracker's lastEvent.
		back();
		assertFalse(activity.getWindowStack().getTopWindow() instanceof SettingsWindow);
		assertNotNull(adEvent());
	}

	@Test
	public void sliderIsClampedToItsBounds() throws Exception {
		open(6);
		SettingsWindow page = (SettingsWindow) activity.getWindowStack().getTopPage();
		SeekBarView slider = TestHost.find(page, SeekBarView.class);
		// Progress below the min or above the max is clamped, and the clamped value, not the
		// requested one, is saved and labelled.
		slider.setProgress(100);
		assertEquals(1024, ShowSettings.getFilterSize(app));
		assertTrue(hasText(page, "1K"));
		slider.setProgress(5 * 1024 * 1024);
		assertEquals(1048576, ShowSettings.getFilterSize(app));
		assertTrue(hasText(page, "1.0M"));
	}

	/**
	 * Fill and thumb stand at the share of the way from min to max, as a touch there sets it.
	 */
	@Test
	public void sliderDrawsProgressFromItsMin() {
		// Built alone, outside the activity, so only the view's own layout of fill and thumb is
		// checked.
		SeekBarView bar = new SeekBarView(app);
		Drawable thumb = app.getDrawable(R.drawable.seekbar_thumb);
		bar.setThumb(thumb);
		bar.setMin(100);
		bar.setMax(300);
		// Width 200 with min 100 and max 300: progress 200 is (200 - 100) / (300 - 100), half the
		// range, so the fill's right edge and the thumb's centre land at 100 px.
		bar.layout(0, 0, 200, 40);
		bar.setProgress(200);
		assertEquals(100, bar.getProgressDrawable().getBounds().right);
		assertEquals(100, thumb.getBounds().centerX());
	}

	@Test
	public void settingsRowsRateAppOpenPolicyAndAdSettings() throws Exception {
		open(6);
		tap(activity.getWindowStack(), "Rate this app");
		// Each row starts an activity from the application; getNextStartedActivity hands them out
		// in order, so each check reads the row just tapped.
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

		tap(activity.getWindowStack(), "Privacy policy");
		Intent policy = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertTrue(policy.getDataString().startsWith("http"));

		// A non-null event is put in first, so the null afterwards shows that the Ad settings row
		// clears lastEvent rather than never setting it.
		adEventField().set(StatsTracker.getInstance(), new StatsEvent());
		tap(activity.getWindowStack(), "Ad settings");
		assertNull(adEvent());
	}

	@Test
	public void wallpaperSetShowsGuideOnceWhoseButtonOpensTimePage() throws Exception {
		controller = TestHost.start(null, false);
		activity = controller.get();
		// Delivers an OK result for the SET_WALLPAPER request, which makes the activity show the
		// guide dialog.
		shadowOf(activity).callOnActivityResult(EventSubtypes.SET_WALLPAPER, Activity.RESULT_OK, null);
		Dialog guide = dialog();
		assertTrue(guide instanceof ConfirmDialog);
		assertTrue(guide.isShowing());
		// The guide's Settings button closes it and opens the slideshow time page.
		tap(guide.getWindow().getDecorView(), "Settings");
		assertFalse(guide.isShowing());
		assertTrue(activity.getWindowStack().getTopPage() instanceof SlideshowSettingsPanel);

		back();
		// A second OK result shows nothing new: the latest dialog is still the first guide, now
		// hidden.
		shadowOf(activity).callOnActivityResult(EventSubtypes.SET_WALLPAPER, Activity.RESULT_OK, null);
		assertSame(guide, dialog());
		assertFalse(guide.isShowing());
	}

	/**
	 * Records the message codes it registers, for codes that no controller receives.
	 */
	private static class Recorder extends BaseController {
		/**
		 * Number of messages received with the registered code.
		 */
		int count;

		Recorder(int what) {
			addMessageCode(what);
		}

		@Override
		public void handleMessage(Message msg) {
			count++;
		}
	}

	/**
	 * Starts the activity, taps the given main-window icon, then settles 300 before the test reads
	 * getTopPage.
	 */
	private void open(int icon) throws Exception {
		controller = TestHost.start(null, false);
		activity = controller.get();
		TestHost.tapIcon(activity, icon);
		TestHost.settle(300);
	}

	/**
	 * Sends a full back press, down then up, through the activity's key dispatch, then settles so
	 * the page can close.
	 */
	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestHost.settle(300);
	}

	/**
	 * The dialog shown most recently by any code in the test; the cast throws ClassCastException
	 * if it is not a TimerDialog.
	 */
	private static TimerDialog dialog() {
		return (TimerDialog) ShadowDialog.getLatestDialog();
	}

	private static void touch(View view, float x) {
		// A tap at x on the vertical middle: down at time 0 and up at 10 ms in the same place, so
		// no drag is seen.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0);
		MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	/**
	 * Turns the picker's columns as a user would, each change reported.
	 */
	private static void pick(TimerPicker picker, int... values) {
		for (int i = 0; i < 3; i++) {
			// Columns sit at child indices 0, 2 and 4. values holds hours, minutes and seconds in
			// that order and must have at least three entries.
			NumberPicker column = (NumberPicker) picker.getChildAt(i * 2);
			int old = column.getValue();
			column.setValue(values[i]);
			// NumberPicker.setValue does not notify its OnValueChangeListener, so the listener is
			// called by hand with the old and new values.
			shadowOf(column).getOnValueChangeListener().onValueChange(column, old, values[i]);
		}
	}

	/**
	 * Checks the columns at indices 0, 2 and 4 against hours, minutes and seconds.
	 */
	private static void assertPicker(TimerPicker picker, int... values) {
		for (int i = 0; i < 3; i++) {
			assertEquals(values[i], ((NumberPicker) picker.getChildAt(i * 2)).getValue());
		}
	}

	private int lastTimeBroadcast() {
		List<Intent> sent = broadcasts("action_galreria_live_wallpaper_time_change");
		// Reads the newest time-change broadcast. Gives -1 if its seconds extra is absent, and
		// throws IndexOutOfBoundsException if none was sent.
		return sent.get(sent.size() - 1).getIntExtra("galreria_live_wallpaper_time", -1);
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		// Every broadcast the application sent since it was created, in send order, filtered by
		// exact action.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private static Field adEventField() throws Exception {
		// lastEvent is private, so it is opened by reflection on each call and applied to the
		// instance StatsTracker.getInstance returns.
		Field field = StatsTracker.class.getDeclaredField("lastEvent");
		field.setAccessible(true);
		return field;
	}

	private static Object adEvent() throws Exception {
		return adEventField().get(StatsTracker.getInstance());
	}

	/**
	 * Clicks the view showing the text, or its nearest clickable ancestor.
	 */
	private static void tap(View root, String text) {
		// The assertion message is the text, so a failed lookup names what was searched for.
		View view = withText(root, text);
		assertNotNull(text, view);
		// Climbs from the text view to the first view with a click listener, since the text may
		// sit inside the clickable row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// Settles 100 after the click so work the click posted has run.
		TestHost.settle(100);
	}

	private static boolean hasText(View root, String text) {
		return withText(root, text) != null;
	}

	private static View withText(View root, String text) {
		for (TextView view : findAll(root, TextView.class)) {
			// Only shown views match, so a hidden label never hides a visible one. contentEquals
			// compares characters only, so styled text matches plain text.
			if (view.isShown() && text.contentEquals(view.getText())) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Depth-first, parent before children, root included; withText takes its first match in this
	 * order.
	 */
	private static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
