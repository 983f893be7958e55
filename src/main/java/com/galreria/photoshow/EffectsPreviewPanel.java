/*
 * Shows a full-screen live wallpaper preview, with a top bar holding a back button and a
 * horizontal strip of effect choices along the bottom. Tapping the preview hides or shows both
 * bars together. Picking an effect in the strip marks it, scrolls it fully into view, saves it
 * through ShowSettings and broadcasts an effect-change intent. The effectChanged flag then makes
 * the page send a wallpaper refresh message when it is removed. While a touch is down on the
 * strip, canSwipeBack refuses swipe-back.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.framework.BackHandler;
import com.galreria.framework.BasePage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageParams;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.photoshow.model.EffectConfig;
import com.galreria.photoshow.model.ShowSettings;
import com.galreria.stats.StatsTracker;
import com.galreria.util.DeviceUtil;
import com.galreria.util.OverScrollUtils;
import com.galreria.util.ResourceUtil;
import com.galreria.widget.AlphaImageView;

import java.util.ArrayList;

/**
 * 动画预览界面
 */
public class EffectsPreviewPanel extends BasePage implements BackHandler.BackListener {
	/**
	 * Set when any new effect is picked and never cleared; onStateChanged reads it to decide on
	 * the refresh message.
	 */
	private boolean effectChanged = false;
	private FrameLayout topBar;
	private EffectListView effectsBar;
	/**
	 * Starts as the effect loaded from ShowSettings and then holds the last pick; selectEffect
	 * compares new picks against it by object identity.
	 */
	private EffectConfig selectedEffect;

	/**
	 * 构造动画预览界面
	 * @param context 上下文
	 * @param pageParams 打开界面时传入的参数
	 * @see com.galreria.framework.BasePage
	 */
	public EffectsPreviewPanel(Context context, PageParams pageParams) {
		super(context, pageParams, true);
		setStatusBarBackground(Color.TRANSPARENT);
		
		buildPreview();
	}
	
	@Override
	protected View createContentView() {
		// No content view is supplied here; the constructor's call to buildPreview adds the layout
		// directly to the base layer.
		return null;
	}
	
	private void buildPreview() {
		FrameLayout base = new FrameLayout(getContext());
		getBaseLayer().addView(base, getContentLPForBaseLayer());
		
		// The add order sets the drawing order: the full-size overlay goes first, so the effects
		// strip and the top bar draw over it.
		addToggleOverlay(base);
		addEffectsBar(base);
		addTopBar(base);
	}
	
	private void addToggleOverlay(FrameLayout parent) {
		PhotoWallpaperView overlay = new PhotoWallpaperView(getContext());
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener reads topBar and effectsBar at click time, so they can be assigned
				// after this overlay is created. The top bar's state decides both bars, which
				// keeps them in step.
				if (topBar.getVisibility() == View.VISIBLE) {
					topBar.setVisibility(View.INVISIBLE);
					effectsBar.setVisibility(View.INVISIBLE);
				} else {
					topBar.setVisibility(View.VISIBLE);
					effectsBar.setVisibility(View.VISIBLE);
				}
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		parent.addView(overlay, lp);
	}
	
	private void addTopBar(FrameLayout parent) {
		topBar = new FrameLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.photo_show_preview_toplayout_height));
		// The bar sits below the status bar when it is shown, plus a fixed dimen offset. For
		// example, a 24 px status bar and a 10 px dimen give a 34 px top margin; with the status
		// bar hidden the margin is just 10 px.
		int marginTop = DeviceUtil.isStatusBarVisible() ? DeviceUtil.getStatusBarHeight(getContext()) : 0;
		marginTop += ResourceUtil.getDimen(R.dimen.photo_show_preview_toplayout_marginTop);
		lp.topMargin = marginTop;
		parent.addView(topBar, lp);
		addBackButton(topBar);
	}
	
	private void addBackButton(FrameLayout parent) {
		AlphaImageView backButton = new AlphaImageView(getContext());
		backButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		backButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.photo_show_preview_back));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		});
		int buttonSize = ResourceUtil.getDimen(R.dimen.photo_show_preview_back_button_size);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.leftMargin = ResourceUtil.getDimen(R.dimen.photo_show_preview_back_button_marginLeft);
		parent.addView(backButton, lp);
	}
	
	private void addEffectsBar(FrameLayout parent) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.photo_show_effects_select_view_height));
		lp.gravity = Gravity.BOTTOM;
		effectsBar = new EffectListView(getContext());
		// Items must be built before highlightEffect runs, because it searches the strip's
		// existing children.
		effectsBar.setEffects(ShowSettings.getEffects(getContext()));
		selectedEffect = ShowSettings.getSelectedEffect(getContext());
		effectsBar.highlightEffect(selectedEffect);
		parent.addView(effectsBar, lp);
	}
	
	private void selectEffect(EffectConfig config) {
		// Tapping the current effect again does nothing. A new pick is saved, broadcast, and
		// flagged so the wallpaper refresh goes out when the page is removed.
		if (selectedEffect != config) {
			selectedEffect = config;
			ShowSettings.saveSelectedEffect(getContext(), config);
			broadcastEffectChange();
			
			effectChanged = true;
			StatsTracker.getInstance().track(0);
		}
	}
	
	private void broadcastEffectChange() {
		Intent intent = new Intent("action_galreria_live_wallpaper_effects_change");
		// A failing broadcast is printed and swallowed, so the pick still counts as saved.
		try {
			getContext().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean canSwipeBack() {
		// Swipe-back is refused while a finger is down anywhere on the effects strip.
		return effectsBar.isIdle();
	}
	
	@Override
	protected void onStateChanged(int state) {
		super.onStateChanged(state);
		
		// The refresh is sent only in STATE_REMOVED, and only if an effect was picked during this
		// visit.
		if (state == STATE_REMOVED && effectChanged)
			MessageCenter.getInstance().sendMessage(MessageCodes.REFRESH_WALLPAPER);
	}
	
	/**
	 * A horizontal strip of EffectItemView children inside one LinearLayout. It acts as the click
	 * listener for every item and tracks whether a touch is in progress.
	 */
	private class EffectListView extends HorizontalScrollView implements View.OnClickListener {
		private LinearLayout container;
		private boolean touching = false;
		
		public EffectListView(Context context) {
			super(context);
			setBackgroundColor(ResourceUtil.getColor(R.color.photo_show_effects_select_view_bg));
			buildContainer();
		}
		
		private void buildContainer() {
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(false);
			OverScrollUtils.setOverScrollDrawables(this, ResourceUtil.getDrawable(R.drawable.overscroll_edge), ResourceUtil.getDrawable(R.drawable.overscroll_glow));
			
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(container, lp);
		}
		
		public void setEffects(ArrayList<EffectConfig> effects) {
			// Existing items are cleared first, so calling this again replaces the list. Each item
			// gets the same fixed size and only a left margin, so there is one space before every
			// item and none after the last.
			container.removeAllViews();
			int width = ResourceUtil.getDimen(R.dimen.photo_show_effects_select_item_width);
			int height = ResourceUtil.getDimen(R.dimen.photo_show_effects_select_item_height);
			int space = ResourceUtil.getDimen(R.dimen.photo_show_effects_select_item_marginHorizontal);
			for (EffectConfig config : effects) {
				EffectItemView itemView = new EffectItemView(getContext());
				itemView.setEffect(config);
				itemView.setOnClickListener(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.leftMargin = space;
				container.addView(itemView, lp);
			}
		}
		
		public void highlightEffect(EffectConfig config) {
			// Matches by id rather than object identity, marks only the first match and then
			// returns. It does not clear marks on other items, so a null or unmatched config
			// leaves every item unmarked.
			if (config == null)
				return;
			
			int childCount = container.getChildCount();
			for (int index = 0; index < childCount; index++) {
				View child = container.getChildAt(index);
				if (child instanceof EffectItemView) {
					EffectItemView itemView = (EffectItemView) child;
					EffectConfig itemConfig = itemView.getEffect();
					if (itemConfig != null && itemConfig.id == config.id) {
						itemView.setSelectedMark(true);
						return;
					}
				}
			}
		}
		
		@Override
		public void onClick(View view) {
			// Only one item is marked at a time, because every mark is cleared before the tapped
			// item is marked.
			if (view instanceof EffectItemView) {
				int childCount = container.getChildCount();
				for (int index = 0; index < childCount; index++) {
					View child = container.getChildAt(index);
					if (child instanceof EffectItemView) {
						((EffectItemView) child).setSelectedMark(false);
					}
				}
				
				// Edges are made relative to the visible window by subtracting scrollX.
				int childRight = view.getRight();
				int childLeft = view.getLeft();
				int containerWidth = getWidth();
				int scrollX = getScrollX();
				int childRelLeft = childLeft - scrollX;
				int childRelRight = childRight - scrollX;
				// Both halves of this test come down to the item's right edge lying past the
				// visible width; the strip then scrolls so that edge lines up with the right side.
				// For example, width 1000, scrollX 200 and an item spanning 1100 to 1300 give
				// relative 900 to 1100, so the strip scrolls to 1300 - 1000 = 300.
				if (childRelRight > containerWidth && childRelLeft < containerWidth || childRelLeft >= containerWidth && childRelRight > containerWidth) {
					smoothScrollTo(childRelRight + scrollX - containerWidth, getScrollY());
				} else if (childRelLeft < 0 && childRelRight > 0 || childRelLeft < 0 && childRelRight <= 0) {
					// This branch is reached when the item's left edge is left of the window, and
					// it scrolls that edge to the left side. For example, scrollX 500 and an item
					// starting at 400 give relative -100, so the strip scrolls to 400. An item
					// already fully in view causes no scroll.
					smoothScrollTo(scrollX + childRelLeft, getScrollY());
				}
				EffectItemView itemView = (EffectItemView) view;
				itemView.setSelectedMark(true);
				selectEffect(itemView.getEffect());
			}
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// getAction includes pointer bits, so only the first down and the final up or cancel
			// change the flag. The check runs before the default dispatch, so touches that items
			// consume still count.
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				touching = true;
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touching = false;
			}
			return super.dispatchTouchEvent(ev);
		}
		
		public boolean isIdle() {
			return !touching;
		}
	}
	
	/**
	 * One effect cell: an overlay that is shown when the cell is selected, under a vertical
	 * icon-and-label column, on a rounded background.
	 */
	private class EffectItemView extends FrameLayout {
		private ImageView icon;
		private TextView label;
		/**
		 * Field initializers run after the super constructor, so getContext() is already set here.
		 */
		private View selectedOverlay = new View(getContext());
		private EffectConfig effect;
		
		public EffectItemView(Context context) {
			super(context);
			selectedOverlay.setBackgroundColor(ResourceUtil.getColor(R.color.photo_show_effects_select_view_selected_color));
			selectedOverlay.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams overlayLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The overlay is added before the container, so the selected tint draws beneath the
			// icon and the label.
			addView(selectedOverlay, overlayLp);
			buildContainer();
		}

		private void buildContainer() {
			LinearLayout container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(container, containerLp);
			icon = new ImageView(getContext());
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int iconSize = ResourceUtil.getDimen(R.dimen.photo_show_effects_select_icon_size);
			LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
			iconLp.gravity = Gravity.CENTER_HORIZONTAL;
			container.addView(icon, iconLp);

			label = new TextView(getContext());
			label.setTextColor(ResourceUtil.getColor(R.color.photo_show_effects_select_text_color));
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.photo_show_effects_select_item_textsize));
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleLp.gravity = Gravity.CENTER_HORIZONTAL;
			container.addView(label, titleLp);
			setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.selected_round_corner_white_bg));
		}
		
		public void setEffect(EffectConfig config) {
			effect = config;
			// config must be non-null. Its name and icon resource fill the cell, and the config is
			// kept for getEffect.
			label.setText(config.name);
			icon.setImageDrawable(ResourceUtil.getDrawable(config.iconId));
		}
		
		public EffectConfig getEffect() {
			return effect;
		}
		
		public void setSelectedMark(boolean selected) {
			selectedOverlay.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
		
	}
}
