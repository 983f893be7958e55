/*
 * Mutable record for one icon cell; the copy constructor copies each field, sharing the same name
 * and Drawable references.
 */
package com.galreria.photoshow;

import android.graphics.drawable.Drawable;

/**
 * One icon cell of an IconGridLayout: the icon's width, the label and its text size, the image,
 * and the id reported on a tap.
 */
public class IconItemInfo {
	public int id;
	public int width;
	public String name;
	public int textSize;
	/**
	 * Label line count, one unless set.
	 */
	public int lines = 1;
	public Drawable image;

	public IconItemInfo() {
	}

	public IconItemInfo(IconItemInfo o) {
		this.id = o.id;
		this.width = o.width;
		this.name = o.name;
		this.textSize = o.textSize;
		this.lines = o.lines;
		this.image = o.image;
	}
}
