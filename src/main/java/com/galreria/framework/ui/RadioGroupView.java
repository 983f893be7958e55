/*
 * Shows a titled group of radio buttons built from parallel arrays of labels and ids, and reports
 * choices to one OnGroupChangeListener. The RadioGroup is created by getContentView while the
 * TitledGroupView constructor runs, so it already exists when this constructor fills it in
 * populateButtons. A change of the checked button is passed on as onItemSelected. Every click on a
 * button also reports onItemUnselected with that button's id. setSelect checks a button with
 * notifications held back, so only user choices reach the listener.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galreria.framework.ThemeRes;
import com.galreria.util.ResourceUtil;
import com.galreria.util.ScreenInfo;
import com.galreria.util.StringUtils;

public class RadioGroupView extends TitledGroupView implements View.OnClickListener {
    private TitledGroupView.OnGroupChangeListener groupListener;
    /**
     * Gates the checked-change callback; it is false only while setSelect is running.
     */
    private boolean notifyEnabled;
    /**
     * Must stay without an initializer: it is assigned during the superclass constructor through
     * getContentView, and an initializer would run afterwards and overwrite it with null.
     */
    private RadioGroup radioGroupView;

    public RadioGroupView(Context context, String[] items, int[] ids, int orientation) {
        super(context);
        this.notifyEnabled = true;
        populateButtons(items, ids, orientation);
    }

    @Override
    public View getContentView() {
        this.radioGroupView = new RadioGroup(getContext());
        return this.radioGroupView;
    }

    /**
     * Both arrays are read with the same index, so ids needs at least as many entries as items. If
     * either array is null, the group stays empty and gets no checked-change listener. An empty
     * label gets no button, and its id is skipped with it.
     */
    private void populateButtons(String[] items, int[] ids, int orientation) {
        if (ids != null && items != null) {
            this.radioGroupView.setOrientation(orientation);
            int itemHeight = ResourceUtil.getDimen(ThemeRes.dimen.group_radio_item_height);
            int itemWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            if (orientation == LinearLayout.HORIZONTAL) {
                // The width is split evenly over every entry, including empty
                // ones. For example, 1080 minus two margins of 30 gives 1020, and 3 items gives
                // 340 each.
                itemWidth = (ScreenInfo.screenWidth - (ResourceUtil.getDimen(ThemeRes.dimen.group_marginHorizontal) * 2)) / items.length;
            }
            for (int i = 0; i < items.length; i++) {
                if (!StringUtils.isEmpty(items[i])) {
                    RadioButton button = new RadioButton(getContext());
                    button.setText(items[i]);
                    button.setId(ids[i]);
                    button.setButtonDrawable(android.R.color.transparent);
                    button.setTextColor(ResourceUtil.getColorStateList(ThemeRes.color.group_radio_item_text_selector));
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(ThemeRes.dimen.group_title_textsize));
                    button.setBackgroundDrawable(ResourceUtil.getCheckedDrawable(ThemeRes.color.group_radio_item_bg_color, ThemeRes.color.group_radio_item_checked_color));
                    button.setOnClickListener(this);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    if (orientation == LinearLayout.VERTICAL) {
                        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        button.setPadding(ResourceUtil.getDimen(ThemeRes.dimen.group_marginHorizontal), 0, 0, 0);
                        // The button is centred in the row; its text stays at centre-vertical, left.
                        param.gravity = Gravity.CENTER;
                    } else {
                        button.setGravity(Gravity.CENTER);
                        param.gravity = Gravity.TOP | Gravity.LEFT;
                    }
                    this.radioGroupView.addView(button, param);
                }
            }
            // Installed after all buttons exist; checkedId is the view id of the newly checked
            // button, which is the matching entry of ids.
            this.radioGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (RadioGroupView.this.groupListener != null && RadioGroupView.this.notifyEnabled) {
                        RadioGroupView.this.groupListener.onItemSelected(checkedId);
                    }
                }
            });
        }
    }

    public void setRadioGroupListener(TitledGroupView.OnGroupChangeListener listener) {
        this.groupListener = listener;
    }

    /**
     * Clearing notifyEnabled around check() keeps a programmatic selection from reaching
     * onItemSelected.
     */
    public void setSelect(int id) {
        this.notifyEnabled = false;
        this.radioGroupView.check(id);
        this.notifyEnabled = true;
    }

    /**
     * An id that is not found in the group is ignored; a view that is found is assumed to be a
     * RadioButton.
     */
    public void setItemText(int id, String text) {
        View view = this.radioGroupView.findViewById(id);
        if (view != null) {
            RadioButton button = (RadioButton) view;
            button.setText(text);
        }
    }

    /**
     * RadioGroup returns -1 when no button is checked.
     */
    public int getCheckedId() {
        return this.radioGroupView.getCheckedRadioButtonId();
    }

    /**
     * Every button has this as its click listener, so this runs on every click, including a click
     * on the button that is already checked.
     */
    @Override
    public void onClick(View v) {
        if (this.groupListener != null) {
            this.groupListener.onItemUnselected(v.getId());
        }
    }
}
