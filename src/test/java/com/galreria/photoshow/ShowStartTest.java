/*
 * Checks the start icon when no network is active. The activity, started through TestHost, asks
 * for the live wallpaper chooser aimed at GLLiveWallpaperService and broadcasts a data change.
 * Results come from the shadow activity's started-for-result record and the shadow application's
 * broadcast list.
 */
package com.galreria.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galreria.framework.adapter.EventSubtypes;
import com.galreria.wallpaper.livewallpaper.GLLiveWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShowStartTest {

	@Test
	public void startIconWithoutNetworkOpensLiveWallpaperChooserAndBroadcastsDataChange() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<PhotoShowActivity> controller = TestHost.start(null, false);
		// Null network info leaves the device offline. Broadcasts sent during start-up are
		// cleared, so only the tap's broadcasts remain.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(app).clearBroadcastIntents();

		TestHost.tapIcon(controller.get(), 3);
		TestHost.settle(0);

		// The chooser is started for result with SET_WALLPAPER, the code whose OK result shows the
		// guide in SettingsPagesTest.
		ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(EventSubtypes.SET_WALLPAPER, started.requestCode);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
		assertEquals(new ComponentName(app, GLLiveWallpaperService.class),
				started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		boolean broadcast = false;
		// Any data-change broadcast counts; |= keeps the flag set once one is found.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			broadcast |= "action_galreria_live_wallpaper_data_change".equals(intent.getAction());
		}
		assertTrue(broadcast);
		controller.pause().stop().destroy();
	}
}
