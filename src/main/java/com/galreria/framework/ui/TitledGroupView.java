/*
 * Lays out a themed title, a content view supplied by the subclass and a bottom spacer in a
 * vertical group, on a themed background. The constructor calls getContentView before any subclass
 * field initializer or constructor body has run, so implementations must build their view without
 * relying on their own fields. The title and the content share the same horizontal margins.
 */
package com.galreria.framework.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.framework.ThemeRes;
import com.galreria.util.ResourceUtil;

public abstract class TitledGroupView extends LinearLayout {
    private View bottomPaddingView;
    private TextView titleView;

    public interface OnGroupChangeListener {
        void onItemSelected(int id);

        void onItemUnselected(int id);
    }

    /**
     * Called once from the constructor; returning null leaves only the title and the spacer.
     */
    public abstract View getContentView();

    public TitledGroupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        createTitleView();
        // The order of these calls fixes the vertical order: title, then content, then spacer.
        addContentView();
        addBottomPadding();
        setBackgroundColor(ResourceUtil.getColor(ThemeRes.color.group_bg_color));
    }

    private void createTitleView() {
        this.titleView = new TextView(getContext());
        this.titleView.setTextColor(ResourceUtil.getColor(ThemeRes.color.group_title_color));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(ThemeRes.dimen.group_title_textsize));
        this.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The height comes from the theme.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(ThemeRes.dimen.group_title_height));
        layoutParam.leftMargin = ResourceUtil.getDimen(ThemeRes.dimen.group_marginHorizontal);
        layoutParam.rightMargin = layoutParam.leftMargin;
        addView(this.titleView, layoutParam);
    }

    private void addContentView() {
        View contentView = getContentView();
        if (contentView != null) {
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.leftMargin = ResourceUtil.getDimen(ThemeRes.dimen.group_marginHorizontal);
            layoutParam.rightMargin = layoutParam.leftMargin;
            addView(contentView, layoutParam);
        }
    }

    /**
     * The spacer has no content and adds only vertical room below the group, at the themed
     * group_verticalPadding height.
     */
    private void addBottomPadding() {
        this.bottomPaddingView = new View(getContext());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(ThemeRes.dimen.group_verticalPadding));
        addView(this.bottomPaddingView, layoutParam);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitleTextColor(int textColor) {
        this.titleView.setTextColor(textColor);
    }

    public void setEnableTitle(boolean enable) {
        // The title and the bottom spacer are shown or hidden together.
        this.titleView.setVisibility(enable ? View.VISIBLE : View.GONE);
        this.bottomPaddingView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Affects only the spacer, so a later setEnableTitle call shows or hides it again.
     */
    public void setEnableBottomPadding(boolean enable) {
        this.bottomPaddingView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
