/*
 * Shows and hides a splash window in response to two message codes. A show message adds the splash
 * view once and schedules a hide message 1.5 seconds later. The hide message posts a SPLASH_HIDDEN
 * event, then removes the view, fading it out unless arg1 is non-zero. The animating flag and the
 * splashView field are shared state: hideSplash ignores calls while a fade runs or when no view
 * exists, and removeSplash resets both.
 */
package com.galreria.photoshow.splash;

import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.galreria.framework.BaseController;
import com.galreria.framework.EventBus;
import com.galreria.framework.EventMessage;
import com.galreria.framework.adapter.EventTypes;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.util.TaskRunner;

/**
 * 开屏。
 */
public class SplashController extends BaseController {

	private SplashView splashView;
	private boolean animating = false;

	public SplashController() {
		// 注册消息处理
		addMessageCode(MessageCodes.MSG_HIDE_SPLASH);
		addMessageCode(MessageCodes.MSG_SHOW_SPLASH);
	}

	@Override
	public Object handleMessageForResult(Message msg) {
		if (MessageCodes.MSG_SHOW_SPLASH == msg.what) {
			// 显示开屏视图
			showSplash();
		}

		return null;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MessageCodes.MSG_HIDE_SPLASH) {
			// 隐藏开屏，并发出通知
			EventMessage eventMessage = EventMessage.obtain(EventTypes.SPLASH_HIDDEN);
			EventBus.getInstance().post(eventMessage);

			// The auto-hide message from scheduleAutoHide leaves arg1 at 0, so the automatic hide
			// fades; a sender wanting instant removal sets arg1 to a non-zero value.
			boolean animated = msg.arg1 == 0;
			// 隐藏开屏视图
			hideSplash(animated);
		}
	}

	/**
	 * 显示开屏视图。
	 */
	private void showSplash() {

		// 发起定时消息隐藏开屏
		scheduleAutoHide();

		// Scheduling runs before this check, so a repeated show keeps the existing view but
		// restarts the 1500 ms countdown.
		if (splashView == null) {
			splashView = new SplashView(context, this);
			windowManager.addWindow(splashView);
		}
	}

	/**
	 * 发起定时消息隐藏开屏。
	 */
	private void scheduleAutoHide() {
		// 如果已经调度过隐藏开屏消息，则取消
		messageHandler.removeMessages(MessageCodes.MSG_HIDE_SPLASH);

		Message message = Message.obtain();
		message.what = MessageCodes.MSG_HIDE_SPLASH;
		messageHandler.sendMessageDelayed(message, 1500);
	}

	/**
	 * 隐藏开屏视图。
	 * 
	 * @param animated
	 *            是否需要动画效果，动画效果为渐隐。
	 */
	private void hideSplash(final boolean animated) {
		if (animating || splashView == null) {
			return;
		}

		if (!animated) {
			removeSplash();
		} else {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(400);
			// Keeping the final transformation holds the view fully transparent between the end of
			// the fade and its removal, instead of letting it snap back to opaque.
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					removeSplash();
				}
			});
			if (splashView != null) {
				animating = true;
				splashView.startAnimation(alphaAnimation);
			}

			// 即使没有收到动画结束回调，也保证在500ms后移除开屏
			TaskRunner.postDelayed(2, new Runnable() {

				@Override
				public void run() {
					// removeSplash clears animating, so if the animation-end callback already
					// removed the view, this check prevents a second removal.
					if (animating) {
						removeSplash();
					}
				}
			}, 500);
		}
	}

	/**
	 * 移除开屏视图。
	 */
	private void removeSplash() {
		animating = false;
		if (splashView != null) {
			windowManager.removeWindow(splashView);
		}
		splashView = null;
	}

}
