/*
 * Holds a process-wide failure flag and tries to load the native library on each isPassed call.
 * Loading errors are caught and make the check fail, and after handleFailure the check fails for
 * good.
 */
package com.galreria.framework;

/**
 * The startup security check. It passes only where the native library "appsecurity" loads and no
 * failure has been handled in this process.
 */
public class SecurityGuard {

	private static final SecurityGuard instance = new SecurityGuard();

	private volatile boolean failed = false;

	public static SecurityGuard getInstance() {
		return instance;
	}

	public void handleFailure() {
		failed = true;
	}

	public boolean isPassed() {
		return !failed && isLibraryLoaded();
	}

	private static boolean isLibraryLoaded() {
		try {
			System.loadLibrary("appsecurity");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
