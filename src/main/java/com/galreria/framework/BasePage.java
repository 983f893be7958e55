/*
 * Assembles a page from the base layer holding the content, with a status-bar strip and a title
 * bar drawn above it because they are added after the base layer. The constructor calls
 * createTitleBar and createContentView, so they run before the subclass's own fields are
 * initialised. closePage and the back key both go through the parent WindowStack.
 */
package com.galreria.framework;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galreria.framework.ui.ActionTitleBar;
import com.galreria.util.DeviceUtil;
import com.galreria.util.ResourceUtil;

/**
 * A page: a window with a status-bar strip and a title bar above its content, closed by the back
 * key, the title bar's back button or closePage. A full-screen page has no title bar unless
 * createTitleBar gives one, and its content starts at the top edge.
 */
public class BasePage extends BaseWindow implements MessageListener {

	public static final int STATE_SHOWN = 1;
	public static final int STATE_CLOSING = 4;
	public static final int STATE_ADDED = 12;
	public static final int STATE_REMOVED = 13;

	private View statusBarView;
	private View titleBar;

	public BasePage(Context context, PageParams params) {
		this(context, params, false);
	}

	public BasePage(Context context, PageParams params, boolean fullScreen) {
		super(context, params, LayerMode.ONLY_USE_BASE_LAYER, fullScreen);
		setBackgroundColor(ResourceUtil.getColor(ThemeRes.color.group_bg_color));
		statusBarView = new View(context);
		statusBarView.setBackgroundColor(ResourceUtil.getColor(ThemeRes.color.status_bar_bg_color));
		// The strip is added even for full-screen pages; with no status bar its height is 0.
		addView(statusBarView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		titleBar = createTitleBar();
		if (titleBar != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					ResourceUtil.getDimen(ThemeRes.dimen.title_bar_height));
			lp.topMargin = getStatusBarHeight();
			addView(titleBar, lp);
		}
		View content = createContentView();
		if (content != null) {
			// Content goes into the base layer rather than the page itself, with a top margin that
			// clears the strip and the title bar.
			getBaseLayer().addView(content, getContentLPForBaseLayer());
		}
	}

	private int getStatusBarHeight() {
		return DeviceUtil.hasStatusBar() ? DeviceUtil.getStatusBarHeight(getContext()) : 0;
	}

	protected View createTitleBar() {
		return fullScreen ? null : new ActionTitleBar(getContext(), this);
	}

	protected View createContentView() {
		return null;
	}

	public View getTitleBar() {
		return titleBar;
	}

	public void setTitle(String title) {
		if (titleBar instanceof ActionTitleBar) {
			((ActionTitleBar) titleBar).setTitle(title);
		}
	}

	public void setStatusBarBackground(int color) {
		statusBarView.setBackgroundColor(color);
	}

	/**
	 * Fills the base layer below the status bar and the title bar; a full-screen page's content
	 * starts at the top edge.
	 */
	public FrameLayout.LayoutParams getContentLPForBaseLayer() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Example: a 72 px status bar and a 144 px title bar give a top margin of 216 px; a
		// full-screen page with no title bar gets 0.
		if (!fullScreen) {
			lp.topMargin = getStatusBarHeight();
		}
		if (titleBar != null) {
			lp.topMargin += ResourceUtil.getDimen(ThemeRes.dimen.title_bar_height);
		}
		return lp;
	}

	public void onTitleBarActionClick(int id) {
	}

	/**
	 * 页面状态变化：12 加入窗口栈，1 显示，4 开始关闭，13 移出窗口栈。
	 */
	protected void onStateChanged(int state) {
	}

	public void closePage() {
		// Does nothing when the page is not in a WindowStack, such as before addPage or after
		// removal.
		if (getParent() instanceof WindowStack) {
			((WindowStack) getParent()).closePage(this);
		}
	}

	@Override
	public boolean handleBackKey() {
		// Always reports the back key as used, even when closePage did nothing.
		closePage();
		return true;
	}

	@Override
	public void onEvent(EventMessage message) {
	}
}
