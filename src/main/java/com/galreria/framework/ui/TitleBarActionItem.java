/*
 * Adds an integer id to a text view; the id is 0 until setItemId runs, and ActionTitleBar reads it
 * on each tap.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A text action of the title bar; its item id is what the page's onTitleBarActionClick receives.
 */
public class TitleBarActionItem extends TextView {

	private int itemId;

	public TitleBarActionItem(Context context) {
		super(context);
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemId() {
		return itemId;
	}
}
