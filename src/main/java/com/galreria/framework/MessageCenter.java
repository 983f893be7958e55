/*
 * Keeps a table from code to controller under its lock and calls the controller directly,
 * bypassing the controller's own MessageHandler. sendMessage and sendMessageForResult therefore
 * run on the caller's thread. post and postMessage defer both the lookup and the call to the main
 * looper, so a registration made in between decides the receiver.
 */
package com.galreria.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

/**
 * Routes message codes to the controller that registered them; a later registration of a code
 * replaces the earlier one. send delivers at once, post later on the main thread. A code that no
 * controller registered is dropped.
 */
public class MessageCenter {

	private static MessageCenter instance;

	private final SparseArray<BaseController> receivers = new SparseArray<BaseController>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	synchronized void register(int what, BaseController controller) {
		receivers.put(what, controller);
	}

	private synchronized BaseController receiverOf(int what) {
		return receivers.get(what);
	}

	public void sendMessage(int what) {
		Message msg = Message.obtain();
		msg.what = what;
		sendMessage(msg);
	}

	public void sendEmptyMessage(int what) {
		sendMessage(what);
	}

	/**
	 * The lookup holds the lock, but the controller is called after the lock is released.
	 */
	public void sendMessage(Message msg) {
		BaseController controller = receiverOf(msg.what);
		if (controller != null) {
			controller.handleMessage(msg);
		}
	}

	/**
	 * Delivers to the controller's handleMessageForResult and returns its answer, or null when no
	 * controller registered the code.
	 */
	public Object sendMessageForResult(int what) {
		Message msg = Message.obtain();
		msg.what = what;
		BaseController controller = receiverOf(what);
		// A controller that registered the code but keeps the base handleMessageForResult also
		// yields null.
		return controller != null ? controller.handleMessageForResult(msg) : null;
	}

	public void post(final Message msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendMessage(msg);
			}
		});
	}

	public void postMessage(int what) {
		Message msg = Message.obtain();
		msg.what = what;
		post(msg);
	}
}
