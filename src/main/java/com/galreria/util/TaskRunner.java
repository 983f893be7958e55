/*
 * Handlers are created lazily under the class lock: one on the main looper, one on a single
 * HandlerThread that nothing here quits, so worker tasks run one at a time in post order.
 */
package com.galreria.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on one of two threads, named by id: 1 is the background worker, 2 the main thread.
 * execute runs its first runnable on the chosen thread and then its second on the main thread.
 */
public class TaskRunner {

	private static Handler mainHandler;
	private static Handler workerHandler;

	private static synchronized Handler handler(int id) {
		// Any id other than 2 selects the worker.
		if (id == 2) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
			return mainHandler;
		}
		if (workerHandler == null) {
			HandlerThread thread = new HandlerThread("TaskRunner");
			thread.start();
			workerHandler = new Handler(thread.getLooper());
		}
		return workerHandler;
	}

	public static void execute(Runnable work, Runnable after) {
		execute(1, work, after);
	}

	public static void execute(int id, final Runnable work, final Runnable after) {
		handler(id).post(new Runnable() {
			@Override
			public void run() {
				work.run();
				if (after != null) {
					// after is posted only once work returns; if work throws, after never runs.
					handler(2).post(after);
				}
			}
		});
	}

	public static void post(int id, Runnable task) {
		handler(id).post(task);
	}

	public static void postDelayed(int id, Runnable task, long delayMillis) {
		handler(id).postDelayed(task, delayMillis);
	}

	/**
	 * Cancels a pending post on either thread.
	 */
	public static void remove(Runnable task) {
		// Removes from both handlers, so the caller need not know where the task was posted.
		handler(1).removeCallbacks(task);
		handler(2).removeCallbacks(task);
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
