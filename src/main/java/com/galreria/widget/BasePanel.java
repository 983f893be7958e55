/*
 * Wraps a subclass's content view in a full-size window with a backdrop color and pushes it onto
 * the hosting activity's window stack on show. It pops the window on dismiss. init must run before
 * show or dismiss, because both read the window it creates. The backdrop is the window itself, so
 * its click listener dismisses only when the panel was built to allow that. The back key always
 * dismisses.
 */
package com.galreria.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galreria.framework.ActivityEx;
import com.galreria.framework.BaseWindow;
import com.galreria.framework.WindowStack;
import com.galreria.photoshow.R;
import com.galreria.util.ResourceUtil;

/**
 * A panel shown over the activity's windows on a dimmed backdrop. The back key dismisses it, and
 * so does a tap on the backdrop when the panel allows it. Subclasses call init once their own
 * fields are set, and refresh their content in reloadAlbumList, which runs on every show.
 */
public abstract class BasePanel {

	protected Context context;
	private final boolean dismissOnTouchOutside;
	private PanelWindow window;

	public BasePanel(Context context, boolean dismissOnTouchOutside) {
		this.context = context;
		this.dismissOnTouchOutside = dismissOnTouchOutside;
	}

	protected void init() {
		window = new PanelWindow(context);
		View content = createContentView();
		// 内容区自己消费点击，不落到背景上
		content.setClickable(true);
		window.getBaseLayer().addView(content, createLayoutParams());
	}

	protected abstract View createContentView();

	protected abstract FrameLayout.LayoutParams createLayoutParams();

	protected void reloadAlbumList() {
	}

	public void show() {
		reloadAlbumList();
		// The null-parent check stops a repeated show from adding the window twice. A context that
		// is not an ActivityEx still gets the reload but never adds a window.
		if (window.getParent() == null && context instanceof ActivityEx) {
			((ActivityEx) context).getWindowStack().addWindow(window);
		}
	}

	public void dismiss() {
		// A window that is not attached to a WindowStack makes dismiss do nothing, so calling it
		// twice has no further effect.
		if (window.getParent() instanceof WindowStack) {
			((WindowStack) window.getParent()).removeWindow(window);
		}
	}

	private class PanelWindow extends BaseWindow {

		PanelWindow(Context context) {
			super(context, null, LayerMode.ONLY_USE_BASE_LAYER, true);
			setEnableSwipeGesture(false);
			setBackgroundColor(ResourceUtil.getColor(R.color.panel_backdrop_color));
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dismissOnTouchOutside) {
						dismiss();
					}
				}
			});
		}

		@Override
		public boolean handleBackKey() {
			dismiss();
			return true;
		}
	}
}
