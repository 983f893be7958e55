/*
 * Builds one row of a settings list: a title with an optional summary on the left, a control
 * chosen by type on the right, and a thin divider along the bottom. Type 4 rows have no control
 * and report a plain tap, while every other type gets a CheckBox that the whole row toggles.
 * Changes go to one OnSettingItemListener together with the row's index and type, so a single
 * listener can serve many rows. The constructor builds the views first and styles them afterwards.
 * setValue changes the box with notifications held back.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galreria.framework.ThemeRes;
import com.galreria.util.ResourceUtil;
import com.galreria.util.StringUtils;

public class SettingItemView extends RelativeLayout {
    private CheckBox checkBox;
    private View divider;
    private OnSettingItemListener listener;
    /**
     * Cleared only inside setValue(boolean), so that a change made in code does not reach the
     * listener.
     */
    private boolean notifyEnabled;
    private RadioGroup radioGroup;
    private TextView subtitleText;
    private TextView titleText;
    private int type;
    /**
     * Passed back unchanged in every callback; the row does not use it for anything else.
     */
    private int index;

    public interface OnSettingItemListener {
        void onValueChanged(int index, int type, Object value);
    }

    /**
     * Stores type before buildLayout runs, because buildLayout and applyStyle both branch on it.
     */
    private SettingItemView(Context context, int index, int type) {
        super(context);
        this.notifyEnabled = true;
        this.type = type;
        this.index = index;
    }

    public SettingItemView(Context context, int index, int type, String title, String summary) {
        this(context, index, type);
        buildLayout(title, summary);
        applyStyle();
    }

    /**
     * The text column is pinned left, centred vertically and indented by the item margin; the
     * checkbox mirrors this on the right with the same margin.
     */
    private void buildLayout(String title, String summary) {
        int horizontalMargin = ResourceUtil.getDimen(ThemeRes.dimen.setting_item_marginHorizontal);
        LinearLayout group = new LinearLayout(getContext());
        group.setOrientation(LinearLayout.VERTICAL);
        LayoutParams groupParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        groupParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        groupParam.addRule(RelativeLayout.CENTER_VERTICAL);
        groupParam.leftMargin = horizontalMargin;
        addView(group, groupParam);
        // With no summary, subtitleText stays null, and applyStyle checks for that.
        if (StringUtils.isEmpty(summary)) {
            this.titleText = new TextView(getContext());
            this.titleText.setText(title);
            group.addView(this.titleText);
        } else {
            this.titleText = new TextView(getContext());
            this.titleText.setText(title);
            group.addView(this.titleText);
            this.subtitleText = new TextView(getContext());
            this.subtitleText.setText(summary);
            group.addView(this.subtitleText);
        }
        // For type 4 the reported value is always Boolean true, since there is no state to toggle.
        // checkBox stays null in this case, so setValue(boolean) and getValue need another type.
        if (this.type == 4) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SettingItemView.this.listener != null) {
                        SettingItemView.this.listener.onValueChanged(SettingItemView.this.index, SettingItemView.this.type, true);
                    }
                }
            });
        } else {
            this.checkBox = new CheckBox(getContext());
            // The default check mark is replaced by a transparent drawable. For types 1 and 2,
            // applyStyle supplies the look through the background.
            this.checkBox.setButtonDrawable(android.R.color.transparent);
            LayoutParams checkboxParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            checkboxParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            checkboxParam.addRule(RelativeLayout.CENTER_VERTICAL);
            checkboxParam.rightMargin = horizontalMargin;
            addView(this.checkBox, checkboxParam);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row flips the box, and that fires the checked-change
                    // listener below. A row tap and a direct tap on the box are therefore reported
                    // the same way.
                    SettingItemView.this.checkBox.setChecked(!SettingItemView.this.checkBox.isChecked());
                }
            });
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (SettingItemView.this.notifyEnabled && SettingItemView.this.listener != null) {
                        // Reports the box's new state as a Boolean.
                        SettingItemView.this.listener.onValueChanged(SettingItemView.this.index, SettingItemView.this.type, Boolean.valueOf(SettingItemView.this.checkBox.isChecked()));
                    }
                }
            });
        }
        this.divider = new View(getContext());
        // The divider is 1 px high, full width minus the margins, pinned to the bottom.
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        int dividerMargin = ResourceUtil.getDimen(ThemeRes.dimen.setting_item_divider_margin);
        param.leftMargin = dividerMargin;
        param.rightMargin = dividerMargin;
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(this.divider, param);
    }

    /**
     * Must run after buildLayout. It styles only views that exist, and which views exist depends
     * on type and summary.
     */
    private void applyStyle() {
        setBackgroundDrawable(ResourceUtil.getColorSelector(ThemeRes.color.setting_item_bg_color, ThemeRes.color.setting_item_bg_pressed_color));
        if (this.titleText != null) {
            this.titleText.setTextColor(ResourceUtil.getColor(ThemeRes.color.setting_item_title_color));
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(ThemeRes.dimen.setting_item_title_text));
        }
        if (this.subtitleText != null) {
            this.subtitleText.setTextColor(ResourceUtil.getColor(ThemeRes.color.setting_item_subtitle_color));
            this.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(ThemeRes.dimen.setting_item_summery_text));
        }
        if (this.divider != null) {
            this.divider.setBackgroundColor(ResourceUtil.getColor(ThemeRes.color.divider_color));
        }
        if (this.checkBox != null) {
            // Type 1 gets the checkbox selector as its background at wrap-content size. Type 2 is
            // first resized to a square as wide as the checked drawable, so a 48 px wide image
            // makes the box 48 by 48, and then gets its own selector. Other types keep the
            // transparent button with no background.
            if (this.type == 1) {
                this.checkBox.setBackgroundDrawable(ResourceUtil.getDrawable(ThemeRes.drawable.checkbox_selector));
            } else if (this.type == 2) {
                Drawable drawable = ResourceUtil.getDrawable(ThemeRes.drawable.single_checkbox_checked);
                int size = drawable.getIntrinsicWidth();
                // The cast holds because buildLayout added the box with RelativeLayout params.
                LayoutParams lp = (LayoutParams) this.checkBox.getLayoutParams();
                lp.width = size;
                lp.height = size;
                this.checkBox.setLayoutParams(lp);
                this.checkBox.setBackgroundDrawable(ResourceUtil.getDrawable(ThemeRes.drawable.single_checkbox_selector));
            }
        }
    }

    /**
     * Needs a type other than 4, because for type 4 checkBox is null.
     */
    public void setValue(boolean value) {
        this.notifyEnabled = false;
        this.checkBox.setChecked(value);
        this.notifyEnabled = true;
    }

    public void setValue(int id) {
        if (this.type == 3 && this.radioGroup != null) {
            this.radioGroup.check(id);
        }
    }

    public boolean getValue() {
        return this.checkBox.isChecked();
    }

    public int getType() {
        return this.type;
    }

    public void setTitleColor(int color) {
        if (this.titleText != null) {
            this.titleText.setTextColor(color);
        }
    }

    public void setTitle(String title) {
        if (this.titleText != null) {
            this.titleText.setText(title);
        }
    }

    public void setTitleTextSize(int textSize) {
        if (this.titleText != null) {
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setListener(OnSettingItemListener listener) {
        this.listener = listener;
    }

    /**
     * Drops both side margins so the divider spans the full width of the row.
     */
    public void alignDivider() {
        LayoutParams lp = (LayoutParams) this.divider.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        this.divider.setLayoutParams(lp);
    }

    public void setEnableDivider(boolean enable) {
        // Hidden with GONE, so the divider no longer takes its 1 px at the bottom.
        this.divider.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
