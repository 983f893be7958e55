/*
 * Closes any Closeable, printing rather than throwing a failure, so it fits finally blocks.
 */
package com.galreria.util.storage;

import java.io.Closeable;

public class CloseUtils {

	/**
	 * Closes quietly; a null is ignored.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
