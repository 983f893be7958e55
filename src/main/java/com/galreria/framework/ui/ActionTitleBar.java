/*
 * Builds a horizontal bar of three parts: a square back button as wide as the bar is tall, a
 * single-line title taking the remaining width, and a container of actions sized to their content.
 * A tap on the back button calls closePage on the page. setActionItems styles the items it is
 * given, replaces any shown before, and forwards each tap with the item's id.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.framework.BasePage;
import com.galreria.framework.ThemeRes;
import com.galreria.util.ResourceUtil;

import java.util.ArrayList;

/**
 * A page's title bar: a back button that closes the page, the title, and the action items on the
 * right, whose taps reach the page's onTitleBarActionClick.
 */
public class ActionTitleBar extends LinearLayout {

	private final BasePage page;
	private final TextView titleView;
	private final LinearLayout actionContainer;

	public ActionTitleBar(Context context, BasePage page) {
		super(context);
		this.page = page;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(ResourceUtil.getColor(ThemeRes.color.title_bar_bg_color));
		int height = ResourceUtil.getDimen(ThemeRes.dimen.title_bar_height);

		ImageView back = new ImageView(context);
		back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		back.setImageDrawable(ResourceUtil.getDrawable(ThemeRes.drawable.title_bar_back));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionTitleBar.this.page.closePage();
			}
		});
		addView(back, new LayoutParams(height, height));

		titleView = new TextView(context);
		titleView.setTextColor(ResourceUtil.getColor(ThemeRes.color.title_bar_text_color));
		// The dimen value is applied as a pixel size.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(ThemeRes.dimen.title_bar_text_size));
		titleView.setSingleLine();
		// Width 0 with weight 1 lets the title fill whatever the back button and the actions
		// leave.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		actionContainer = new LinearLayout(context);
		addView(actionContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setActionItems(ArrayList<TitleBarActionItem> items) {
		// Old items are removed first, so passing the same items again re-adds them instead of
		// failing because they already have a parent.
		actionContainer.removeAllViews();
		int padding = ResourceUtil.getDimen(ThemeRes.dimen.group_marginHorizontal);
		for (final TitleBarActionItem item : items) {
			item.setTextColor(ResourceUtil.getColor(ThemeRes.color.title_bar_text_color));
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(ThemeRes.dimen.title_bar_action_text_size));
			item.setGravity(Gravity.CENTER);
			item.setPadding(padding, 0, padding, 0);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is read at tap time, so a later setItemId call changes what the page
					// receives.
					page.onTitleBarActionClick(item.getItemId());
				}
			});
			actionContainer.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}
}
