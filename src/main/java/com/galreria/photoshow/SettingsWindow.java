/*
 * Builds the settings page: a scrolling column of spaced rows holding a slider group for the
 * filter size and three tappable items that rate the app, open ad settings or open the privacy
 * policy through an ACTION_VIEW intent. The slider starts from the value in ShowSettings and
 * writes each change back at once while raising filterChanged, so that when the page reaches
 * STATE_REMOVED a SHOW_AD message goes out. The back-swipe decision is delegated to the slider
 * group.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galreria.stats.StatsTracker;
import com.galreria.framework.BackHandler;
import com.galreria.framework.BasePage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageParams;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.framework.ui.SeekBarView;
import com.galreria.framework.ui.SettingItemView;
import com.galreria.framework.ui.TitledGroupView;
import com.galreria.photoshow.model.ShowSettings;
import com.galreria.util.FileUtils;
import com.galreria.util.ResourceUtil;

public class SettingsWindow extends BasePage implements SettingItemView.OnSettingItemListener, BackHandler.BackListener {

    /**
     * Assigned in addFilterItem during construction, so it is set before canSwipeBack can read it.
     */
    private FilterSettingsView filterView;
    /**
     * Set by any slider movement. It is read when the page reaches STATE_REMOVED, so the ad
     * message goes out only if the slider moved while this page existed.
     */
    private boolean filterChanged = false;

    /**
     * The title is set before the content is built.
     */
    public SettingsWindow(Context context, PageParams params) {
        super(context, params);
        setTitle(ResourceUtil.getString(R.string.settings));
        buildContent();
    }

    /**
     * The scroll view hides both scroll bars and has overscroll disabled, and the rows go into a
     * single vertical column inside it.
     */
    private void buildContent() {
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        FileUtils.disableOverScroll(scrollView);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);
        getBaseLayer().addView(scrollView, getContentLPForBaseLayer());
        addItems(contentLayout);
    }

    /**
     * Rows alternate with gap views; the item ids 1, 2 and 3 are what onValueChanged switches on,
     * and all three use type 4.
     */
    private void addItems(LinearLayout contentLayout) {
        addGap(contentLayout);
        addFilterItem(contentLayout);
        addGap(contentLayout);
        addSettingItem(contentLayout, 1, 4, ResourceUtil.getString(R.string.ratting_app), null);
        addGap(contentLayout);
        addSettingItem(contentLayout, 2, 4, ResourceUtil.getString(R.string.privacy_policy), null);
        addGap(contentLayout);
        addSettingItem(contentLayout, 3, 4, ResourceUtil.getString(R.string.settings_ad), null);
    }

    /**
     * The saved filter size is loaded into the view before it is attached; setFilterValue does not
     * set filterChanged itself.
     */
    private void addFilterItem(LinearLayout contentLayout) {
        filterView = new FilterSettingsView(getContext());
        filterView.setTitle(ResourceUtil.getString(R.string.photo_show_settings_filter_title));
        filterView.setFilterValue(ShowSettings.getFilterSize(getContext()));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(filterView, lp);
    }

    /**
     * Passes false for enable, so rows added through this overload skip alignDivider.
     */
    private SettingItemView addSettingItem(ViewGroup container, int itemId, int type, String title, String description) {
        return addSettingItem(container, itemId, type, title, description, false);
    }

    /**
     * Every row gets this page as listener, the setting_item_height dimension as fixed height and
     * its divider disabled, whether or not alignDivider ran first.
     */
    private SettingItemView addSettingItem(ViewGroup container, int itemId, int type, String title, String description, boolean enable) {
        SettingItemView itemView = new SettingItemView(getContext(), itemId, type, title, description);
        itemView.setListener(this);
        if (enable) {
            itemView.alignDivider();
        }
        itemView.setEnableDivider(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.setting_item_height));
        container.addView(itemView, lp);
        return itemView;
    }

    /**
     * An empty View with the group_vertical_gap height spaces the rows apart.
     */
    private void addGap(LinearLayout contentLayout) {
        View view = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.group_vertical_gap));
        contentLayout.addView(view, lp);
    }

    /**
     * Only ids 1 to 3 act; the type and value arguments are not consulted.
     */
    @Override
    public void onValueChanged(int itemId, int type, Object value) {
        if (itemId == 1) {
            MessageCenter.getInstance().sendMessage(MessageCodes.RATE_APP);
        } else if (itemId == 3) {
            MessageCenter.getInstance().sendMessage(MessageCodes.AD_SETTINGS);
        } else if (itemId == 2) {
            openPrivacyPolicy();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when getContext is not an Activity; if no
     * activity can handle the intent, the exception is printed and swallowed.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://photoshow.example/privacy-policy/"));
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canSwipeBack() {
        // The result of the slider group's canSwipeBack is returned directly as this page's
        // answer to the back press.
        return filterView.canSwipeBack();
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
        // The ad message depends on both conditions; reaching STATE_REMOVED without moving the
        // slider sends nothing.
        if (state == STATE_REMOVED) {
            if (filterChanged) {
                MessageCenter.getInstance().sendMessage(MessageCodes.SHOW_AD);
            }
        }
    }

    /**
     * Declared as an inner class so the slider listener can set the page's filterChanged field.
     */
    private class FilterSettingsView extends TitledGroupView {

        private TextView sizeText;
        private TextView summaryText;
        private SeekBarView seekBar;
        private LinearLayout contentLayout;

        /**
         * addContentView uses contentLayout, so getContentView must already have created it by the
         * time this constructor's body runs.
         */
        public FilterSettingsView(Context context) {
            super(context);
            addContentView();
        }

        /**
         * Each call creates a new LinearLayout and replaces contentLayout, so views added earlier
         * stay only in the previous layout.
         */
        @Override
        public View getContentView() {
            contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            return contentLayout;
        }

        private void addContentView() {
            final int margin = ResourceUtil.getDimen(R.dimen.group_marginHorizontal);
            sizeText = new TextView(getContext());
            sizeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.photo_show_settings_filter_textsize));
            sizeText.setTextColor(ResourceUtil.getColor(R.color.group_title_color));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            contentLayout.addView(sizeText, lp);

            Drawable thumb = ResourceUtil.getDrawable(R.drawable.seekbar_thumb);
            seekBar = new SeekBarView(getContext());
            // The range runs from 1024 to 1048576, which updateLabel shows as 1K up to 1.0M.
            seekBar.setMax(1024 * 1024);
            seekBar.setMin(1024);
            seekBar.setThumb(thumb);
            seekBar.setProgressDrawable(ResourceUtil.getDrawable(R.drawable.seekbar_slider_progress));
            seekBar.setProgressHeight(ResourceUtil.getDimen(R.dimen.photo_show_settings_filter_seekbar_height));
            seekBar.setThumbOffset(3);
            // Every progress change sets filterChanged, refreshes the label, saves the value at
            // once and reports a stats event, so there is no separate save step.
            seekBar.setOnSeekBarChangeListener(new SeekBarView.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBarView seekBar, int progress) {
                    filterChanged = true;
                    updateLabel(progress);
                    ShowSettings.setFilterSize(getContext(), progress);
                    StatsTracker.getInstance().track(0);
                }
            });
            // The slider row is as tall as the thumb drawable's intrinsic height.
            lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, thumb.getIntrinsicHeight());
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.topMargin = ResourceUtil.getDimen(R.dimen.photo_show_settings_filter_seekbar_marginTop);
            contentLayout.addView(seekBar, lp);

            summaryText = new TextView(getContext());
            summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.photo_show_settings_filter_summary_textsize));
            summaryText.setTextColor(ResourceUtil.getColor(R.color.group_title_color));
            summaryText.setText(ResourceUtil.getString(R.string.photo_show_settings_filter_summary));
            lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.topMargin = ResourceUtil.getDimen(R.dimen.photo_show_settings_filter_seekbar_marginTop);
            contentLayout.addView(summaryText, lp);
        }

        /**
         * The label and the slider are set separately from the stored value, and filterChanged is
         * not touched here.
         */
        public void setFilterValue(int size) {
            updateLabel(size);
            seekBar.setProgressInternal(size, false);
        }

        /**
         * Values of 1048576 and above print as megabytes with one decimal in the default locale,
         * so 1048576 gives 1.0M. Smaller values print whole kilobytes by integer division: 524800
         * / 1024 = 512, the remainder is dropped, giving 512K.
         */
        private void updateLabel(int size) {
            float value = size * 1.0f / (1024.0f * 1024.0f);
            if (value >= 1.0f) {
                sizeText.setText(String.format("%.1f", value) + "M");
            } else {
                sizeText.setText(size / 1024 + "K");
            }
        }

        /**
         * Called by the page's canSwipeBack, which returns this value unchanged.
         */
        public boolean canSwipeBack() {
            // Passes true to the slider's onPageChanged, and its result decides whether the back
            // gesture may go ahead.
            return seekBar.onPageChanged(true);
        }
    }
}
