/*
 * Builds the splash window's content in code: a frame painted with the splash background colour,
 * holding a vertical stack of the launcher icon and the app name centred on screen. Sizes, colours
 * and text all come from resources through ResourceUtil. The finished tree is attached to the base
 * layer as the constructor's last step.
 */
package com.galreria.photoshow.splash;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.framework.BaseWindow;
import com.galreria.framework.PageParams;
import com.galreria.util.ResourceUtil;
import com.galreria.photoshow.R;

/**
 * 开屏视图
 */
public class SplashView extends BaseWindow {

	public SplashView(Context context, PageParams host) {
		super(context, host, BaseWindow.LayerMode.ONLY_USE_BASE_LAYER, true);
		setEnableSwipeGesture(false);

		FrameLayout wrap = new FrameLayout(getContext());
		wrap.setBackgroundColor(ResourceUtil
				.getColor(R.color.splash_window_bg_color));
		// 水平垂直居中的容器
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The container only wraps its children, so CENTER gravity inside the frame puts the
		// icon-and-name block in the middle both horizontally and vertically.
		containerLP.gravity = Gravity.CENTER;
		wrap.addView(container, containerLP);

		// 应用图标
		ImageView iconView = new ImageView(getContext());
		// The icon box is a square of splash_icon_size pixels; CENTER_CROP fills that square and
		// trims a non-square drawable rather than leaving gaps.
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconView.setImageResource(R.drawable.ic_launcher);
		int iconSize = ResourceUtil.getDimen(R.dimen.splash_icon_size);
		LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(iconSize, iconSize);
		// Both children use CENTER_HORIZONTAL, so the narrower of icon and name is centred against
		// the wider one, which sets the container width.
		iconLP.gravity = Gravity.CENTER_HORIZONTAL;
		container.addView(iconView, iconLP);

		// 应用名称
		TextView appName = new TextView(getContext());
		// The size is already in pixels from getDimen; the default sp unit would
		// scale it a second time.
		appName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ResourceUtil.getDimen(R.dimen.splash_text_size));
		appName.setTextColor(ResourceUtil.getColor(R.color.splash_text_color));
		appName.setText(ResourceUtil.getString(R.string.app_name));
		LinearLayout.LayoutParams nameLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margin sets the gap between the bottom of the icon and the name.
		nameLP.topMargin = ResourceUtil
				.getDimen(R.dimen.splash_text_marginTop);
		nameLP.gravity = Gravity.CENTER_HORIZONTAL;
		container.addView(appName, nameLP);

		getBaseLayer().addView(wrap, getBaseLayerLP());
	}

}
