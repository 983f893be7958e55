/*
 * Base for controllers, which receive routed message codes and bus events and open windows. The
 * constructor takes the context and window stack from ActivityEx's current host. With no host both
 * stay null until attach fills them, and getCurrentPage and getTopWindow need them set.
 */
package com.galreria.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A controller answers the message codes it registers and opens windows in the window stack of
 * the activity that is being created when it is constructed. attach ties it to that activity's
 * onResume and onPause; detach unties it and drops its event registrations.
 */
public abstract class BaseController implements PageParams, MessageListener {

	protected Context context;
	protected WindowStack windowManager;
	protected final MessageHandler messageHandler = new MessageHandler(this);

	public BaseController() {
		ActivityEx host = ActivityEx.getHost();
		if (host != null) {
			context = host;
			windowManager = host.getWindowStack();
		}
	}

	/**
	 * MessageCenter keeps one controller per code, so registering a code that is already taken
	 * moves it to this controller.
	 */
	protected void addMessageCode(int what) {
		MessageCenter.getInstance().register(what, this);
	}

	public void handleMessage(Message msg) {
	}

	public Object handleMessageForResult(Message msg) {
		return null;
	}

	@Override
	public void onEvent(EventMessage message) {
	}

	public void attach(ActivityEx activity) {
		context = activity;
		windowManager = activity.getWindowStack();
		activity.addController(this);
	}

	/**
	 * Only EventBus registrations are dropped; codes added with addMessageCode stay routed to this
	 * controller.
	 */
	public void detach(ActivityEx activity) {
		activity.removeController(this);
		EventBus.getInstance().unregisterAll(this);
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public BasePage getCurrentPage() {
		return windowManager.getTopPage();
	}

	public BaseWindow getTopWindow() {
		return windowManager.getTopWindow();
	}

	@Override
	public boolean onWindowClosed(BaseWindow window) {
		return false;
	}

	/**
	 * Runs on the main thread and hands each message to the controller's handleMessage.
	 */
	public static class MessageHandler extends Handler {
		private final BaseController controller;

		MessageHandler(BaseController controller) {
			super(Looper.getMainLooper());
			this.controller = controller;
		}

		/**
		 * Sends a message with only what set; it returns false when the main looper is quitting.
		 */
		public boolean sendMessage(int what) {
			return sendEmptyMessage(what);
		}

		@Override
		public void handleMessage(Message msg) {
			controller.handleMessage(msg);
		}
	}
}
