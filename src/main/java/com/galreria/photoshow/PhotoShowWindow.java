/*
 * Builds the photo-show main screen in code and turns its icon taps into messages. The constructor
 * fills a vertical root with a top bar, made of a cropped background image with the app title and
 * a two-column icon grid laid over it, and a bottom area holding a scrolling three-column icon
 * grid above an ad container. Every icon carries a numeric id, and onItemClick maps each id to a
 * message code sent through MessageCenter. Swipe gestures are turned off and only the base layer
 * is used.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galreria.stats.StatsTracker;
import com.galreria.framework.BaseWindow;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageParams;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.platform.PlatformInfo;
import com.galreria.util.DeviceUtil;
import com.galreria.util.FileUtils;
import com.galreria.util.ResourceUtil;

/**
 * Registered as click listener on both icon grids, so taps from either grid reach onItemClick.
 */
public class PhotoShowWindow extends BaseWindow implements PhotoItemView.OnItemClickListener {

    /**
     * The whole layout is built once here; nothing later rebuilds it.
     */
    public PhotoShowWindow(Context context, PageParams params) {
        super(context, params, BaseWindow.LayerMode.ONLY_USE_BASE_LAYER, true);
        setEnableSwipeGesture(false);
        buildLayout();
    }

    /**
     * The top bar is added before the bottom area, so it sits above it in the vertical root.
     */
    private void buildLayout() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ResourceUtil.getColor(R.color.photo_show_window_bg));
        getBaseLayer().addView(root, getBaseLayerLP());
        buildTopBar(root);
        buildBottom(root);
    }

    /**
     * The bar's height is the dimension resource plus the status-bar height when there is one; for
     * example, a 200 px bar with a 50 px status bar becomes 250 px.
     */
    private void buildTopBar(LinearLayout parent) {
        int statusBarOffset = 0;
        int topHeight = ResourceUtil.getDimen(R.dimen.photo_show_top_height);
        if (DeviceUtil.hasStatusBar()) {
            statusBarOffset = DeviceUtil.getStatusBarHeight(getContext());
        }
        topHeight += statusBarOffset;
        FrameLayout layout = new FrameLayout(getContext());
        parent.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, topHeight));

        // The image and the title column both fill the same FrameLayout, so the title and icons
        // are drawn over the image.
        ImageView topImage = new ImageView(getContext());
        topImage.setScaleType(ScaleType.CENTER_CROP);
        topImage.setImageResource(R.drawable.photo_show_top_bg);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.addView(topImage, lp);

        LinearLayout topTitleLayout = new LinearLayout(getContext());
        topTitleLayout.setOrientation(LinearLayout.VERTICAL);
        lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.addView(topTitleLayout, lp);
        buildTitle(topTitleLayout);
        buildTopIcons(topTitleLayout);
    }

    /**
     * The top margin gets the same status-bar height that buildTopBar added to the bar, keeping
     * the title's distance from the bar's content area constant.
     */
    private void buildTitle(LinearLayout parent) {
        TextView titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(
                R.dimen.photo_show_top_title_textsize));
        titleView.setTextColor(ResourceUtil.getColor(R.color.photo_show_text_color));
        titleView.setText(ResourceUtil.getString(R.string.app_name));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        int margin = ResourceUtil.getDimen(R.dimen.photo_show_top_title_marginTop);
        if (DeviceUtil.hasStatusBar()) {
            margin += DeviceUtil.getStatusBarHeight(getContext());
        }
        lp.topMargin = margin;
        parent.addView(titleView, lp);
    }

    /**
     * The grid is centred in a full-size FrameLayout below the title; the two items share width
     * and text size from the top-select dimensions and differ in name, image and id.
     */
    private void buildTopIcons(LinearLayout parent) {
        FrameLayout layout = new FrameLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        parent.addView(layout, lp);

        IconGridLayout iconGrid = new IconGridLayout(getContext());
        iconGrid.setColumnNum(2);
        iconGrid.setIconTextOnClickListener(this);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        layout.addView(iconGrid, flp);

        IconItemInfo item = new IconItemInfo();
        item.width = ResourceUtil.getDimen(R.dimen.photo_show_top_select_view_item_size);
        item.name = ResourceUtil.getString(R.string.photo_show_top_icon_select_text);
        item.textSize = ResourceUtil.getDimen(R.dimen.photo_show_top_select_view_item_text_size);
        item.image = ResourceUtil.getDrawable(R.drawable.photo_show_icon_select);
        // Ids 2 and 1 are what onItemClick reads to choose the picker or the selected-photos
        // message.
        item.id = 2;
        iconGrid.addItem(item);

        item = new IconItemInfo();
        item.width = ResourceUtil.getDimen(R.dimen.photo_show_top_select_view_item_size);
        item.name = ResourceUtil.getString(R.string.photo_show_top_icon_selected_text);
        item.textSize = ResourceUtil.getDimen(R.dimen.photo_show_top_select_view_item_text_size);
        item.image = ResourceUtil.getDrawable(R.drawable.photo_show_icon_selected);
        item.id = 1;

        iconGrid.addItem(item);
    }

    private void buildBottom(LinearLayout parent) {
        LinearLayout bottomLayout = new LinearLayout(getContext());
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        parent.addView(bottomLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        buildBottomGrid(bottomLayout);
        buildAdContainer(bottomLayout);
    }

    /**
     * The scroll view gets height 0 with weight 1, so it takes whatever height is left after the
     * ad container, which wraps its content.
     */
    private void buildBottomGrid(LinearLayout parent) {
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        FileUtils.disableOverScroll(scrollView);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        parent.addView(scrollView, lp);

        IconGridLayout iconGrid = new IconGridLayout(getContext());
        // Three columns; the items are added in the order start, effect, time, more apps,
        // settings.
        iconGrid.setColumnNum(3);
        iconGrid.setIconTextOnClickListener(this);
        scrollView.addView(iconGrid);

        IconItemInfo item = new IconItemInfo();
        item.width = ResourceUtil.getDimen(R.dimen.photo_show_bottom_select_view_item_size);
        item.name = ResourceUtil.getString(R.string.photo_show_top_icon_start_text);
        item.textSize = ResourceUtil.getDimen(R.dimen.photo_show_top_select_view_item_text_size);
        item.image = ResourceUtil.getDrawable(R.drawable.photo_show_icon_start);
        item.id = 3;
        iconGrid.addItem(item);

        // Only name, image and id are reassigned, so the width and text size come from whatever
        // the IconItemInfo(item) constructor takes from the previous item.
        item = new IconItemInfo(item);
        item.name = ResourceUtil.getString(R.string.photo_show_top_icon_effect_text);
        item.image = ResourceUtil.getDrawable(R.drawable.photo_show_icon_effect);
        item.id = 4;
        iconGrid.addItem(item);

        item = new IconItemInfo(item);
        item.name = ResourceUtil.getString(R.string.photo_show_top_icon_time_text);
        item.image = ResourceUtil.getDrawable(R.drawable.photo_show_icon_time);
        item.id = 5;
        iconGrid.addItem(item);

        item = new IconItemInfo(item);
        item.name = ResourceUtil.getString(R.string.more_apps);
        item.image = ResourceUtil.getDrawable(R.drawable.photo_show_icon_more);
        // Ids don't follow add order here: more apps gets 7 and the settings item added after it
        // gets 6.
        item.id = 7;
        iconGrid.addItem(item);

        item = new IconItemInfo(item);
        item.name = ResourceUtil.getString(R.string.settings);
        item.image = ResourceUtil.getDrawable(R.drawable.photo_show_icon_settings);
        item.id = 6;
        iconGrid.addItem(item);
    }

    /**
     * A vertical container wrapping its content holds the banner, so its height is whatever the
     * banner needs.
     */
    private void buildAdContainer(LinearLayout parent) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        parent.addView(container, lp);
        addAdBanner(container);
    }

    /**
     * Category 2 when PlatformInfo reports the platform unsupported, 1 otherwise; the container
     * and layout params go to StatsTracker.showBanner.
     */
    private void addAdBanner(LinearLayout container) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int category = !PlatformInfo.isSupported() ? 2 : 1;
        StatsTracker.getInstance().showBanner(category, container, lp);
    }

    /**
     * A null info is ignored. Ids map as 2 picker, 1 selected photos, 6 settings, 4 effects, 3
     * start show, 5 time settings and 7 more apps; any other id sends nothing.
     */
    @Override
    public void onItemClick(IconItemInfo info) {
        if (info != null) {
            if (info.id == 2) {
                MessageCenter.getInstance().sendMessage(MessageCodes.SHOW_PHOTO_PICKER);
            } else if (info.id == 1) {
                MessageCenter.getInstance().sendMessage(MessageCodes.SHOW_SELECTED_PHOTOS);
            } else if (info.id == 6) {
                MessageCenter.getInstance().sendMessage(MessageCodes.SHOW_SETTINGS);
            } else if (info.id == 4) {
                MessageCenter.getInstance().sendMessage(MessageCodes.SHOW_EFFECT_SETTINGS);
            } else if (info.id == 3) {
                MessageCenter.getInstance().sendMessage(MessageCodes.START_PHOTO_SHOW);
            } else if (info.id == 5) {
                MessageCenter.getInstance().sendMessage(MessageCodes.SHOW_TIME_SETTINGS);
            } else if (info.id == 7) {
                MessageCenter.getInstance().sendMessage(MessageCodes.MORE_APPS);
            }
        }
    }
}
