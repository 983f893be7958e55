package com.galreria.framework;

/**
 * What a window tells the controller that opened it.
 */
public interface PageParams {
	/**
	 * Called after the window has left the window stack.
	 */
	boolean onWindowClosed(BaseWindow window);
}
