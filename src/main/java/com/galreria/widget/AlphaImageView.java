/*
 * Dims the image view to 60% opacity while it is pressed and restores full opacity whenever the
 * drawable state changes back.
 */
package com.galreria.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image button that dims while pressed.
 */
public class AlphaImageView extends ImageView {

	public AlphaImageView(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
