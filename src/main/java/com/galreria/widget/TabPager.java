/*
 * Holds only the callback contract by which a view inside a page may allow or refuse a page
 * change.
 */
package com.galreria.widget;

/**
 * Pages of tabs; a view inside a page is told when its page is shown or left.
 */
public final class TabPager {

	public interface PageListener {
		/**
		 * Returns true when the view lets the page change.
		 */
		boolean onPageChanged(boolean show);
	}
}
