/*
 * Lays out three NumberPicker columns in a centered horizontal row, each followed by its text
 * label. The ranges are 0 to 23, 0 to 59 and 0 to 59. Every column gets its own change listener,
 * but each one reads all three columns, so the single OnTimerChangeListener always receives a
 * complete hours, minutes, seconds triple.
 */
package com.galreria.widget.picker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galreria.photoshow.R;
import com.galreria.util.ResourceUtil;

/**
 * Three number columns: hours (0 to 23), minutes and seconds (0 to 59). Every change the user
 * makes reports all three values.
 */
public class TimerPicker extends LinearLayout {

	public interface OnTimerChangeListener {
		void onTimeChanged(int hours, int minutes, int seconds);
	}

	private final NumberPicker[] columns = new NumberPicker[3];
	private OnTimerChangeListener listener;

	public TimerPicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Index i of maxValues and labels describes column i, so the order here fixes which column
		// is hours, minutes and seconds.
		int[] maxValues = { 23, 59, 59 };
		int[] labels = { R.string.timer_hour, R.string.timer_minute, R.string.timer_second };
		for (int i = 0; i < columns.length; i++) {
			NumberPicker picker = new NumberPicker(context);
			picker.setMinValue(0);
			picker.setMaxValue(maxValues[i]);
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker p, int oldValue, int newValue) {
					if (listener != null) {
						// Reads every column's current value instead of using newValue. For
						// example, with hours 1 and seconds 30, moving minutes from 5 to 6 reports
						// (1, 6, 30).
						listener.onTimeChanged(columns[0].getValue(), columns[1].getValue(), columns[2].getValue());
					}
				}
			});
			columns[i] = picker;
			addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			TextView label = new TextView(context);
			label.setText(ResourceUtil.getString(labels[i]));
			addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setTimerChangeListener(OnTimerChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows value in the column (0 hours, 1 minutes, 2 seconds) without reporting it.
	 */
	public void setValue(int value, int column) {
		// A column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		columns[column].setValue(value);
	}
}
