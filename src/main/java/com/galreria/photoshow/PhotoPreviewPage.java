/*
 * Full-screen preview with no title bar and a transparent status bar. A pager of the selected
 * photos fills the page, with a top bar above it. The top bar holds a back button, a select
 * checkbox and an index text such as "3/7". setupPreviewWindow fills the pager starting at the
 * given photo. Page changes sync the checkbox and the index. Tapping a photo shows or hides the
 * top bar, and the checkbox selects or deselects the current photo through AlbumManager.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galreria.framework.BasePage;
import com.galreria.framework.PageParams;
import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.util.DeviceUtil;
import com.galreria.util.ResourceUtil;
import com.galreria.widget.AlphaImageView;

/**
 * 图片预览页面, 支持左右滑动
 */
public class PhotoPreviewPage extends BasePage {
	
	private PreviewView previewView;
	
	/**
	 * 构造函数
	 */
	public PhotoPreviewPage(Context context, PageParams params) {
		super(context, params, true);
		setEnableSwipeGesture(true);
		setStatusBarBackground(Color.TRANSPARENT);
		initPreviewView();
	}

	@Override
	protected View createTitleBar() {
		// No title bar is created; the back button in the top bar does that job.
		return null;
	}
	
	private void initPreviewView() {
		previewView = new PreviewView(getContext());
		getBaseLayer().addView(previewView, getContentLPForBaseLayer());
	}
	
	public void setupPreviewWindow(AlbumPhoto photo) {
		// The pager stays empty until this is called, so the page must be given a photo after it
		// is built.
		previewView.showPhoto(photo);
	}
	
	private class PreviewView extends FrameLayout implements PhotoPagerView.OnPhotoClickListener {

		private PhotoPagerView pager;
		private FrameLayout topBar;
		private CheckBox selectCheckBox;
		private TextView indexView;
		
		public PreviewView(Context context) {
			super(context);
			// FrameLayout draws later children on top, so the top bar is added after the pager to
			// stay visible over it.
			initPager();
			initTopBar();
		}

		private void initPager() {
			pager = new PhotoPagerView(getContext());
			pager.setItemClickListener(this);
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageSelected(int position) {
					AlbumPhoto photo = pager.getCurrentItemInfo();
					// getCurrentItemInfo returns null for positions outside the list; then only
					// the index is updated.
					if (photo != null) {
						selectCheckBox.setChecked(photo.selected);
					}
					updateIndex(position);
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(pager, lp);
		}
		
		private void initTopBar() {
			topBar = new FrameLayout(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The status bar height is added only when translucent status is supported, so the bar
			// is not drawn under it.
			int marginTop = DeviceUtil.isTranslucentStatusSupported() ? DeviceUtil.getStatusBarHeight(getContext()) : 0;
			lp.topMargin = marginTop + ResourceUtil.getDimen(R.dimen.photo_show_preview_toplayout_marginTop);
			addView(topBar, lp);
			
			initBackButton(topBar);
			initCheckBox(topBar);
			initIndexView(topBar);
		}
		
		private void initIndexView(FrameLayout topBar) {
			indexView = new TextView(getContext());
			indexView.setTextColor(ResourceUtil.getColor(R.color.white));
			int textSize = ResourceUtil.getDimen(R.dimen.space_18);
			indexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			indexView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.photo_page_index_text_bg));
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			topBar.addView(indexView, lp);
		}
		
		private void initBackButton(FrameLayout topBar) {
			AlphaImageView button = new AlphaImageView(getContext());
			button.setScaleType(ImageView.ScaleType.CENTER_CROP);
			button.setImageDrawable(ResourceUtil.getDrawable(R.drawable.photo_show_preview_back));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePage();
				}
			});
			
			int buttonSize = ResourceUtil.getDimen(R.dimen.photo_show_preview_back_button_size);
			LayoutParams lp = new LayoutParams(buttonSize, buttonSize);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.leftMargin = ResourceUtil.getDimen(R.dimen.photo_show_preview_back_button_marginLeft);
			topBar.addView(button, lp);
		}
		
		private void initCheckBox(FrameLayout topBar) {
			selectCheckBox = new CheckBox(getContext());
			// The transparent button drawable hides the default box, leaving the selector
			// background to show the checked state.
			selectCheckBox.setButtonDrawable(android.R.color.transparent);
			selectCheckBox.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.photo_checkbox_selector));
			selectCheckBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlbumPhoto photo = pager.getCurrentItemInfo();
					if (photo != null) {
						// CompoundButton toggles its state before calling the click listener, so
						// isChecked already holds the new state.
						if (selectCheckBox.isChecked()) {
							// The flag is set on the photo before the manager call, so the pager
							// and the manager see the same state.
							photo.selected = true;
							AlbumManager.getInstance().select(getContext(), photo);
						}
						else {
							photo.selected = false;
							AlbumManager.getInstance().deselect(getContext(), photo);
						}
					}
				}
			});
					
			int checkBoxSize = ResourceUtil.getDimen(R.dimen.photo_show_preview_checkbox_size);
			LayoutParams lp = new LayoutParams(checkBoxSize, checkBoxSize);
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.rightMargin = ResourceUtil.getDimen(R.dimen.photo_show_preview_checkbox_marginRight);
			topBar.addView(selectCheckBox, lp);
		}
		
		public void showPhoto(AlbumPhoto photo) {
			// The checkbox starts from the given photo's flag; after this, onPageSelected keeps it
			// in step.
			selectCheckBox.setChecked(photo.selected);
			pager.setupPager(photo);
			// The index is read after setupPager, so it reflects the page the pager opened on.
			updateIndex(pager.getCurrentItem());
		}
		
		public void updateIndex(int pos) {
			// Positions are zero-based; position 0 of 5 photos shows "1/5".
			String text = (pos + 1) + "/" + pager.getItemCount();
			indexView.setText(text);
		}
		
		@Override
		public void onPhotoClick(AlbumPhoto photo) {
			// Each photo tap flips the top bar between visible and invisible.
			if (topBar.getVisibility() == VISIBLE) {
				topBar.setVisibility(INVISIBLE);
			}
			else {
				topBar.setVisibility(VISIBLE);
			}
		}
	}
	
}
