/*
 * Builds a scrolling settings page with two radio groups, one for the slideshow interval and one
 * for play order, and restores their stored choices when the page opens. Each new choice is
 * written to ShowSettings and announced with a broadcast intent carrying the value. The
 * settingsChanged flag then sends one wallpaper refresh message when the page closes. Interval
 * presets carry their value in seconds. The custom entry carries id 1 and gets its seconds from a
 * timer dialog, whose result also appears in that entry's label.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galreria.framework.BasePage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageParams;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.framework.ui.RadioGroupView;
import com.galreria.framework.ui.TitledGroupView;
import com.galreria.photoshow.model.ShowSettings;
import com.galreria.stats.StatsTracker;
import com.galreria.util.FileUtils;
import com.galreria.util.ResourceUtil;
import com.galreria.widget.dialog.TimerDialog;
import com.galreria.widget.dialog.TimerDialogListener;
import com.galreria.widget.picker.TimerPicker;

/**
 * 自动换张界面
 */
public class SlideshowSettingsPanel extends BasePage {
	private RadioGroupView intervalGroup;
	/**
	 * The interval read from settings on open; it only feeds the custom label in
	 * restoreSelections.
	 */
	private int savedInterval;
	private RadioGroupView orderGroup;
	private boolean settingsChanged = false;
	/**
	 * Seconds picked in the timer dialog. It is reset each time the dialog opens and updated on
	 * every picker change.
	 */
	private int inputInterval = 0;

	/**
	 * 构造自动换张界面
	 * @param context 上下文
	 * @param pageParams 打开界面时传入的参数
	 * @see com.galreria.framework.BasePage
	 */
	public SlideshowSettingsPanel(Context context, PageParams pageParams) {
		super(context, pageParams);
		setTitle(ResourceUtil.getString(R.string.photo_show_top_icon_time_text));
		// The groups must exist before restoreSelections reads and sets them, which is why this
		// call comes second.
		buildLayout();
		
		restoreSelections();
	}
	
	private void restoreSelections() {
		int intervalRadio = ShowSettings.getLivewallpaperRadio(getContext());
		intervalGroup.setSelect(intervalRadio);
		savedInterval = ShowSettings.getLivewallpaperInterval(getContext());
		// When the custom entry is checked, its label shows the saved interval; otherwise the
		// label is reset.
		updateIntervalLabel(savedInterval);
		int order = ShowSettings.getLivewallpaperPlayOrder(getContext());
		orderGroup.setSelect(order);
	}
	
	private void buildLayout() {
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		FileUtils.disableOverScroll(scrollView);

		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		scrollView.addView(content, lp);
		
		getBaseLayer().addView(scrollView, getContentLPForBaseLayer());
		
		addSections(content);
	}

	private void addSections(LinearLayout content) {
		addSpacer(content);
		
		addIntervalSection(content);
		
		addSpacer(content);
		
		addOrderSection(content);
		
		addSpacer(content);
	}
	
	private void addIntervalSection(LinearLayout parent) {
		String[] keys = new String[] { ResourceUtil.getString(R.string.photo_show_change_time_5s),
				ResourceUtil.getString(R.string.photo_show_change_time_10s),
				ResourceUtil.getString(R.string.photo_show_change_time_30s),
				ResourceUtil.getString(R.string.photo_show_change_time_1min),
				ResourceUtil.getString(R.string.photo_show_change_time_5min),
				ResourceUtil.getString(R.string.photo_show_change_time_10min),
				ResourceUtil.getString(R.string.photo_show_change_time_30min),
				ResourceUtil.getString(R.string.photo_show_change_time_60min),
				ResourceUtil.getString(R.string.photo_show_change_time_custom) };
		// Preset values are in seconds. The value 1 marks the custom entry, and the selection
		// listener never applies it as an interval.
		int[] values = new int[] { 5, 10, 30, 60, 5 * 60, 10 * 60, 30 * 60, 60 * 60, 1 };
		intervalGroup = new RadioGroupView(getContext(), keys, values, LinearLayout.VERTICAL);
		intervalGroup.setTitle(ResourceUtil.getString(R.string.photo_show_change_time_title));
		intervalGroup.setRadioGroupListener(new TitledGroupView.OnGroupChangeListener() {
			@Override
			public void onItemSelected(int id) {
				ShowSettings.setLivewallpaperRadio(getContext(), id);
				// Presets apply their seconds at once. Choosing custom only stores the radio
				// choice; its interval is set from the dialog that onItemUnselected opens for id
				// 1.
				if (id != 1) {
					applyInterval(id);
				}
			}
			
			@Override
			public void onItemUnselected(int id) {
				if (id == 1)
					showCustomTimeDialog();
			}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(intervalGroup, lp);
	}
	
	private void addOrderSection(LinearLayout parent) {
		String[] keys = new String[] { ResourceUtil.getString(R.string.photo_show_play_order_random),
				ResourceUtil.getString(R.string.photo_show_play_order_sequence) };
		int[] values = new int[] { 1, 2 };
		orderGroup = new RadioGroupView(getContext(), keys, values, LinearLayout.VERTICAL);
		orderGroup.setTitle(ResourceUtil.getString(R.string.photo_show_play_order_title));
		orderGroup.setRadioGroupListener(new TitledGroupView.OnGroupChangeListener() {
			@Override
			public void onItemSelected(int id) {
				// Every order pick is saved and broadcast, with no check against the current
				// value.
				settingsChanged = true;
				ShowSettings.setLivewallpaperPlayOrder(getContext(), id);
				broadcastPlayOrder(id);
			}
			
			@Override
			public void onItemUnselected(int id) {
			}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(orderGroup, lp);
	}
	
	private void addSpacer(ViewGroup parent) {
		View spacer = new View(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtil.getDimen(R.dimen.group_vertical_gap));
		parent.addView(spacer, lp);
	}
	
	private void broadcastPlayOrder(int orderIdx) {
		Intent intent = new Intent("action_galreria_live_wallpaper_playorder_change");
		intent.putExtra("galreria_live_wallpaper_playorder", orderIdx);

		// A failed broadcast is printed and ignored; by this point the order is already saved.
		try {
			getContext().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyInterval(int interval) {
		// Runs for presets and dialog results alike. It updates the custom label, saves and
		// broadcasts the seconds, and flags the page for the refresh on close.
		updateIntervalLabel(interval);
		
		ShowSettings.setLivewallpaperInterval(getContext(), interval);
		Intent intent = new Intent("action_galreria_live_wallpaper_time_change");
		intent.putExtra("galreria_live_wallpaper_time", interval);

		try {
			getContext().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		settingsChanged = true;
		StatsTracker.getInstance().track(0);
	}
	
	private void updateIntervalLabel(int seconds) {
		String interval;
		// When a preset is checked, the custom time is stored as 0 and the label goes back to the
		// plain custom text. The dialog later raises any stored value under 5 up to 5.
		if (intervalGroup.getCheckedId() != 1) {
			seconds = 0;
			interval = ResourceUtil.getString(R.string.photo_show_change_time_custom);
		} else {
			interval = formatInterval(seconds);
		}
		intervalGroup.setItemText(1, interval);
		
		ShowSettings.setLivewallpaperCustomTime(getContext(), seconds);
	}
	
	private String formatInterval(int value) {
		// For example, 3725 s gives 1 h 2 min 5 s and shows as 01:02:05, and 90 s shows as
		// 00:01:30. Under a minute, 45 s shows as 45 followed by the seconds unit.
		int hour = value / 60 / 60;
		int min = value / 60 % 60;
		int sec = value % 60;
		StringBuilder sb = new StringBuilder();
		sb.append(ResourceUtil.getString(R.string.photo_show_change_time_custom));
		sb.append("   ");
		if (hour > 0) {
			sb.append(String.format("%02d", hour));
			sb.append(":");
			sb.append(String.format("%02d", min));
			sb.append(":");
			sb.append(String.format("%02d", sec));
		} else if (min > 0) {
			sb.append("00");
			sb.append(":");
			sb.append(String.format("%02d", min));
			sb.append(":");
			sb.append(String.format("%02d", sec));
		} else {
			sb.append(sec);
			sb.append(" ");
			sb.append(ResourceUtil.getString(R.string.timer_unit_s));
		}
		
		return sb.toString();
	}
	
	private void showCustomTimeDialog() {
		inputInterval = 0;
		TimerDialog timer = new TimerDialog(getContext());
		TimerPicker content = new TimerPicker(getContext());
		content.setTimerChangeListener(new TimerPicker.OnTimerChangeListener() {
			@Override
			public void onTimeChanged(int hours, int minutes, int seconds) {
				inputInterval = hours * 60 * 60 + minutes * 60 + seconds;
			}
		});

		// The stored custom time, raised to at least 5 seconds, seeds inputInterval and the
		// picker's hour, minute and second columns. For example, 3725 seeds 1, 2 and 5.
		int custom = ShowSettings.getLivewallpaperCustomTime(getContext());
		if (custom < 5)
			custom = 5;
		inputInterval = custom;
		int hours = custom / 60 / 60;
		int minutes = custom / 60 % 60;
		int seconds = custom % 60;
		content.setValue(hours, 0);
		content.setValue(minutes, 1);
		content.setValue(seconds, 2);

		LinearLayout.LayoutParams defParams = TimerDialog.createDefaultParams();
		defParams.gravity = Gravity.CENTER_HORIZONTAL;
		defParams.leftMargin = ResourceUtil.getDimen(R.dimen.photo_show_time_changer_dialog_marginHorizontal);
		defParams.rightMargin = defParams.leftMargin;
		defParams.bottomMargin = ResourceUtil.getDimen(R.dimen.photo_show_time_changer_dialog_marginBottom);
		defParams.topMargin = ResourceUtil.getDimen(R.dimen.photo_show_time_changer_dialog_marginTop);
		timer.setContent(content, defParams);
		
		timer.build();
		timer.setButtonListener(new TimerDialogListener() {
			@Override
			public boolean onDialogButtonClick(TimerDialog dialog, int buttonId, Object object) {
				// This button id applies the picked seconds, raised to at least 5. Any other
				// button reapplies the stored custom time, also at least 5. Both paths go through
				// applyInterval and so set settingsChanged.
				if (buttonId == 144470) {
					if (inputInterval < 5)
						inputInterval = 5;
					applyInterval(inputInterval);
				} else {
					int custom = ShowSettings.getLivewallpaperCustomTime(getContext());
					if (custom < 5)
						custom = 5;
					applyInterval(custom);
				}
				return false;
			}
		});
		timer.show();
	}
	
	@Override
	protected void onStateChanged(int state) {
		super.onStateChanged(state);

		// The refresh is sent only in STATE_CLOSING, and only if the order or interval was changed
		// while the page was open.
		if (state == STATE_CLOSING && settingsChanged)
			MessageCenter.getInstance().sendMessage(MessageCodes.REFRESH_WALLPAPER);
	}
}
