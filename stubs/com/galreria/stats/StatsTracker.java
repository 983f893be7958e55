/*
 * Stand-in for the ad and statistics SDK, which cannot be had here (see README). It counts the
 * tracked events in memory, keeps the last ad event, and shows a plain labelled strip where the
 * SDK's banner would go. Nothing leaves the device.
 */
package com.galreria.stats;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class StatsTracker {

	private static StatsTracker instance;

	private final String channel;
	private final SparseIntArray counts = new SparseIntArray();
	private StatsEvent lastEvent;
	private boolean resumed;

	private StatsTracker(String channel) {
		this.channel = channel;
	}

	public static void init(Context context, String channel) {
		instance = new StatsTracker(channel);
	}

	public static StatsTracker getInstance() {
		return instance;
	}

	public static void release() {
		instance = null;
	}

	public void start() {
		Log.i("StatsTracker", "session start, channel " + channel);
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void track(int eventId) {
		counts.put(eventId, counts.get(eventId) + 1);
	}

	public void track(StatsEvent event) {
		lastEvent = event;
	}

	/**
	 * The SDK would fetch its ad settings again; here the last ad event is dropped.
	 */
	public void refresh() {
		lastEvent = null;
	}

	public void showBanner(int category, ViewGroup container, ViewGroup.LayoutParams params) {
		TextView banner = new TextView(container.getContext());
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.DKGRAY);
		banner.setBackgroundColor(Color.LTGRAY);
		banner.setPadding(0, 24, 0, 24);
		container.addView(banner, params);
	}
}
