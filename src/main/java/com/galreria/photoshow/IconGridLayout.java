/*
 * Lays out PhotoItemView children in a grid of equal-width columns. The column count is the
 * configured number, or the child count when there are fewer children, and every row is as tall as
 * the tallest child. onMeasure records that tallest height in maxRowHeight and onLayout reuses it,
 * so layout depends on a measure pass having run first.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galreria.util.ResourceUtil;

/**
 * 水平均匀分布模式的GridLayout，各列按相同宽度排列，所有行使用子View的最大高度作为行高
 */
public class IconGridLayout extends ViewGroup {

	/**
	 * Used as the column count only while there are at least this many children.
	 */
	private int columns = 3;
	private int maxRowHeight;
	private PhotoItemView.OnItemClickListener listener;
	
	public IconGridLayout(Context context) {
		super(context);
	}
	
	public void setColumnNum(int num) {
		columns = num;
	}
	
	public void setIconTextOnClickListener(PhotoItemView.OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public void addItem(IconItemInfo info) {
		// The listener is bound when an item is added, so it must be set beforehand. Null info
		// adds nothing.
		if (info != null) {
			PhotoItemView iconItem = new PhotoItemView(getContext(), info);
			iconItem.setOnClickListener(listener);
			addView(iconItem, new MarginLayoutParams(info.width, LayoutParams.WRAP_CONTENT));
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = getChildCount();
		if (childCount == 0) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
			return;
		}
		
		int column = childCount < columns ? childCount : columns;
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);

		maxRowHeight = 0;
		for (int index = 0; index < childCount; index++) {
			View child = getChildAt(index);
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			maxRowHeight = Math.max(child.getMeasuredHeight(), maxRowHeight);
		}
		
		int gap = ResourceUtil.getDimen(R.dimen.photo_show_icon_text_gapVertical);

		// Each row adds one vertical gap. For example, 7 children in 3 columns give ceil(7/3) = 3
		// rows and a height of 3 * (maxRowHeight + gap).
		int rowCount = (int) Math.ceil(1f * childCount / column);
		
		setMeasuredDimension(specWidth, maxRowHeight * rowCount + gap * rowCount);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		if (childCount == 0)
			return;
		
		int column = childCount < columns ? childCount : columns;
		int itemWidth = ((PhotoItemView)getChildAt(0)).getInfo().width;
		// Leftover width is split into column + 1 equal gaps around the items. For example, width
		// 720 with three 200 px items gives (720 - 600) / 4 = 30, so the columns start at 30, 260
		// and 490.
		int gapHorizontal = ((r - l) - itemWidth * column) / (column + 1);
		int gap = ResourceUtil.getDimen(R.dimen.photo_show_icon_text_gapVertical);

		for (int index = 0; index < childCount; index++) {
			PhotoItemView child = (PhotoItemView) getChildAt(index);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			int childLeft = (index % column == 0) ? gapHorizontal : (index % column) * childWidth + (index % column + 1) * gapHorizontal;
			int childRow = index / column;
			// A gap sits above each row, which matches the per-row gap counted in onMeasure.
			int childTop = maxRowHeight * childRow + (childRow + 1) * gap;
			child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
		}
	}
}
