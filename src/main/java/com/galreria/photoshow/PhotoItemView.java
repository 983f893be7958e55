/*
 * Builds a vertical tile from an IconItemInfo: a square icon on top and a centered text label of
 * the same width beneath it. The info object supplies the drawable, size, text size, line count
 * and name once, in the constructor. The setters can change the icon and label afterwards. Only
 * clicks on the icon reach the item listener, which receives the stored info.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.util.ResourceUtil;
import com.galreria.widget.AlphaImageView;

public class PhotoItemView extends LinearLayout implements View.OnClickListener {

	public static interface OnItemClickListener {
		void onItemClick(IconItemInfo info);
	}
	
	private AlphaImageView imageView;
	private TextView labelView;
	private IconItemInfo info;
	private OnItemClickListener clickListener;
	
	public PhotoItemView(Context context, IconItemInfo info) {
		super(context);
		setOrientation(VERTICAL);
		this.info = info;
		// Order matters in a vertical LinearLayout: the image is added first so it sits above the
		// label.
		initImage();
		initLabel();
	}
	
	private void initImage() {
		imageView = new AlphaImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setOnClickListener(this);
		imageView.setImageDrawable(info.image);
		// Both sides use info.width, so the icon is square; for example, a width of 120 px gives a
		// 120×120 icon.
		LinearLayout.LayoutParams lp = new LayoutParams(info.width, info.width);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		
		addView(imageView, lp);
	}
	
	private void initLabel() {
		labelView = new TextView(getContext());
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, info.textSize);
		labelView.setGravity(Gravity.CENTER_HORIZONTAL);
		labelView.setTextColor(ResourceUtil.getColor(R.color.photo_show_top_select_text_color));
		// A fixed line count keeps tiles the same height. Text that does not fit is cut with an
		// ellipsis at the end.
		labelView.setLines(info.lines);
		labelView.setText(info.name);
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		
		// The label gets the same width as the icon so its centered text lines up under it.
		LinearLayout.LayoutParams lp = new LayoutParams(info.width, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		
		addView(labelView, lp);
	}
	
	public void setIcon(Drawable icon) {
		imageView.setImageDrawable(icon);
	}
	
	public void setText(String text) {
		labelView.setText(text);
	}
	
	public void setTextSize(int size) {
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setTextColor(int color) {
		labelView.setTextColor(color);
	}

	/**
	 * This overload only stores the item listener; it does not replace the View click listener
	 * attached to the image.
	 */
	public void setOnClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}

	public IconItemInfo getInfo() {
		return info;
	}

	@Override
	public void onClick(View v) {
		// The view registers itself only on the image, so the check passes for icon taps that have
		// a listener set.
		if (v == imageView && clickListener != null) {
			clickListener.onItemClick(info);
		}
	}	
	
	
}
