/*
 * Lists every selected photo in a grid, with the selected count, or an empty text when there are
 * none. The preview button sends a preview message for the first selected photo. The start button
 * sends START_PHOTO_SHOW, and a tapped photo sends a preview message for that photo. While the
 * page is shown, album changes mark it dirty and refresh the grid.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galreria.framework.BasePage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageParams;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.stats.StatsTracker;
import com.galreria.util.CacheHelper;
import com.galreria.util.ResourceUtil;
import com.galreria.util.ViewUtils;

import java.util.ArrayList;

/**
 * 图片选择结果展示页面, 展示所有选中的图片
 */
public class SelectedPhotoPage extends BasePage implements PhotoGridLayout.OnPhotoClickListener,
		AlbumManager.PhotoChangeListener {

	private PhotoGridLayout gridLayout;
	private TextView emptyView;
	private TextView countView;
	
	private CacheHelper cacheHelper;
	/**
	 * Set by any change notice and never reset, so one change is enough for the closing message.
	 */
	private boolean dirty = false;
	
	/**
	 * 构造函数
	 */
	public SelectedPhotoPage(Context context, PageParams params) {
		super(context, params);
		setTitle(ResourceUtil.getString(R.string.photo_show_top_icon_selected_text));
		initViews();
	}
	
	private void initViews() {
		cacheHelper = new CacheHelper(getContext());
		
		View contentLayout = View.inflate(getContext(), R.layout.photo_selected_main_layout, null);
		getBaseLayer().addView(contentLayout, getContentLPForBaseLayer());
		
		gridLayout = (PhotoGridLayout) contentLayout.findViewById(R.id.photo_selected_grid_layout);
		gridLayout.setCacheHelper(cacheHelper);
		gridLayout.setPhotoOnClickListener(this);
		// Checkboxes are off here, so a tap on a photo only opens its preview.
		gridLayout.setEnableCheckbox(false);
		emptyView = (TextView) contentLayout.findViewById(R.id.photo_selected_empty);
		countView = (TextView) contentLayout.findViewById(R.id.photo_selected_photo_num);
		
		View tv = contentLayout.findViewById(R.id.photo_selected_preview);
		ViewUtils.applyClickEffect(tv);
		tv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onPreviewClick();
			}
		});
				
		tv = contentLayout.findViewById(R.id.photo_selected_start_button);
		ViewUtils.applyClickEffect(tv);
		tv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onStartClick();
			}
		});
	}
	
	private void onStartClick() {
		MessageCenter.getInstance().sendEmptyMessage(MessageCodes.START_PHOTO_SHOW);
	}
	
	private void onPreviewClick() {
		ArrayList<AlbumPhoto> list = AlbumManager.getInstance().getSelectedPhotos(getContext());
		// With nothing selected, the preview button does nothing.
		if (!list.isEmpty()) {
			Message msg = Message.obtain();
			msg.what = MessageCodes.SHOW_PHOTO_PREVIEW;
			msg.obj = list.get(0);
			MessageCenter.getInstance().sendMessage(msg);
		}
	}
	
	private void refresh() {
		ArrayList<AlbumPhoto> list = AlbumManager.getInstance().getSelectedPhotos(getContext());
		// The list is set even when empty, so the hidden grid holds no stale photos.
		gridLayout.setPhotos(list);
		countView.setText(String.valueOf(list.size()));
		if (list.isEmpty()) {
			gridLayout.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.INVISIBLE);
			gridLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStateChanged(int state) {
		super.onStateChanged(state);
		// STATE_SHOWN registers for changes and refreshes. STATE_CLOSING removes the listener and,
		// if anything changed since, sends SELECTED_PHOTOS_CHANGED.
		if (state == STATE_CLOSING) {
			AlbumManager.getInstance().removeChangeListener(this);
			if (dirty) {
				MessageCenter.getInstance().sendEmptyMessage(MessageCodes.SELECTED_PHOTOS_CHANGED);
			}
		}
		else if (state == STATE_SHOWN) {
			AlbumManager.getInstance().addChangeListener(this);
			// Each showing reloads, so changes made elsewhere while the page was hidden appear.
			refresh();
		}
	}
	
	@Override
	public void onPhotosChanged() {
		dirty = true;
		// Change notices are counted with the tracker's event 0.
		StatsTracker.getInstance().track(0);
		refresh();
	}

	@Override
	public void onPhotoClick(AlbumPhoto photo) {
		Message msg = Message.obtain();
		msg.what = MessageCodes.SHOW_PHOTO_PREVIEW;
		// Preview opens at the tapped photo instead of the first selected one.
		msg.obj = photo;
		MessageCenter.getInstance().sendMessage(msg);
	}
	
}
