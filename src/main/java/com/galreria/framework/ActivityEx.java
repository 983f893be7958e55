/*
 * Makes the activity the host of the window stack and the hub for its controllers. onCreate
 * records the activity in a static slot and installs a new WindowStack as the whole content view.
 * After that, lifecycle resumes and pauses are forwarded to the attached controllers. Activity and
 * permission results are wrapped and sent synchronously through EventBus, so registered listeners
 * see them before the callback returns.
 */
package com.galreria.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.galreria.framework.adapter.EventTypes;

import java.util.ArrayList;

/**
 * Hosts the window stack as its content, hands activity and permission results to EventBus, and
 * passes onResume and onPause to the attached controllers.
 */
public class ActivityEx extends Activity {

	private static ActivityEx host;

	private WindowStack windowStack;
	private final ArrayList<BaseController> controllers = new ArrayList<BaseController>();

	/**
	 * The activity being created or running; controllers built in its onCreate open their
	 * windows in its stack.
	 */
	static ActivityEx getHost() {
		return host;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set right after super.onCreate, so controllers constructed later in onCreate, including
		// in a subclass after its super call, find this activity through getHost.
		host = this;
		// 内容绘制在状态栏下方，由窗口自行留出状态栏高度
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		windowStack = new WindowStack(this);
		setContentView(windowStack);
	}

	public WindowStack getWindowStack() {
		return windowStack;
	}

	void addController(BaseController controller) {
		if (!controllers.contains(controller)) {
			controllers.add(controller);
		}
	}

	void removeController(BaseController controller) {
		controllers.remove(controller);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Iterates over a copy so a controller may attach or detach itself during the callback
		// without breaking the loop.
		for (BaseController controller : new ArrayList<BaseController>(controllers)) {
			controller.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (BaseController controller : new ArrayList<BaseController>(controllers)) {
			controller.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the slot only when it still points here, so a later activity that has already
		// taken it keeps it.
		if (host == this) {
			host = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EventBus.getInstance().send(new EventMessage(EventTypes.ACTIVITY_RESULT,
				new ActivityResultEvent(requestCode, resultCode, data)));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EventBus.getInstance().send(new EventMessage(EventTypes.PERMISSION_RESULT,
				new PermissionResult(requestCode, permissions, grantResults)));
	}
}
