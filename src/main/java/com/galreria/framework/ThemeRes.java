/*
 * Maps the framework's resource names onto the app's generated R ids, so framework code refers
 * only to ThemeRes. The nested classes mirror R's color, dimen and drawable groups, and each field
 * holds the same id as its R twin.
 */
package com.galreria.framework;

import com.galreria.photoshow.R;

/**
 * The app resources that the framework's own views use.
 */
public final class ThemeRes {

	/**
	 * BasePage takes its page background and status-bar strip colours from here, and
	 * ActionTitleBar takes its bar background and text colours.
	 */
	public static final class color {
		public static final int divider_color = R.color.divider_color;
		public static final int group_bg_color = R.color.group_bg_color;
		public static final int group_radio_item_bg_color = R.color.group_radio_item_bg_color;
		public static final int group_radio_item_checked_color = R.color.group_radio_item_checked_color;
		public static final int group_radio_item_text_selector = R.color.group_radio_item_text_selector;
		public static final int group_title_color = R.color.group_title_color;
		public static final int setting_item_bg_color = R.color.setting_item_bg_color;
		public static final int setting_item_bg_pressed_color = R.color.setting_item_bg_pressed_color;
		public static final int setting_item_subtitle_color = R.color.setting_item_subtitle_color;
		public static final int setting_item_title_color = R.color.setting_item_title_color;
		public static final int status_bar_bg_color = R.color.status_bar_bg_color;
		public static final int title_bar_bg_color = R.color.title_bar_bg_color;
		public static final int title_bar_text_color = R.color.title_bar_text_color;
	}

	/**
	 * title_bar_height sizes the title bar, its square back button and the content's top margin;
	 * group_marginHorizontal is the side padding of the title bar actions.
	 */
	public static final class dimen {
		public static final int group_marginHorizontal = R.dimen.group_marginHorizontal;
		public static final int group_radio_item_height = R.dimen.group_radio_item_height;
		public static final int group_title_height = R.dimen.group_title_height;
		public static final int group_title_textsize = R.dimen.group_title_textsize;
		public static final int group_verticalPadding = R.dimen.group_verticalPadding;
		public static final int setting_item_divider_margin = R.dimen.setting_item_divider_margin;
		public static final int setting_item_marginHorizontal = R.dimen.setting_item_marginHorizontal;
		public static final int setting_item_summery_text = R.dimen.setting_item_summery_text;
		public static final int setting_item_title_text = R.dimen.setting_item_title_text;
		public static final int title_bar_height = R.dimen.title_bar_height;
		/**
		 * ActionTitleBar applies both title bar text sizes as pixel values.
		 */
		public static final int title_bar_text_size = R.dimen.title_bar_text_size;
		public static final int title_bar_action_text_size = R.dimen.title_bar_action_text_size;
	}

	/**
	 * title_bar_back is the image of the title bar's back button.
	 */
	public static final class drawable {
		public static final int checkbox_selector = R.drawable.checkbox_selector;
		public static final int seekbar_slider_bg = R.drawable.seekbar_slider_bg;
		public static final int seekbar_slider_progress = R.drawable.seekbar_slider_progress;
		public static final int seekbar_thumb = R.drawable.seekbar_thumb;
		public static final int single_checkbox_checked = R.drawable.single_checkbox_checked;
		public static final int single_checkbox_selector = R.drawable.single_checkbox_selector;
		public static final int title_bar_back = R.drawable.title_bar_back;
	}
}
