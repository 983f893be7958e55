/*
 * Shows the photos of one album in a grid, or an empty text when the album has none, along with
 * the count of all selected photos. The constructor inflates the layout and wires three buttons:
 * preview, select all, and the album panel. loadAlbum sets the current albumId, which select-all
 * and the panel read later. Grid taps and select-all update AlbumManager and set selectionChanged,
 * which the owning page reads when it closes.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galreria.framework.MessageCenter;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.stats.StatsTracker;
import com.galreria.util.CacheHelper;
import com.galreria.util.ViewUtils;

import java.util.ArrayList;

/**
 * 图片展示
 */
public class PhotoPickerView extends FrameLayout implements PhotoGridLayout.OnPhotoClickListener {

	private PhotoGridLayout gridLayout;
	private TextView emptyView;
	private TextView selectedCountView;
	
	private CacheHelper cacheHelper;
	private OnAlbumClickListener albumListener;
	
	/**
	 * Starts at 0 until loadAlbum sets it.
	 */
	private int albumId = 0;
	/**
	 * Once set, this flag stays true for the life of the view.
	 */
	private boolean selectionChanged = false;
	
	public PhotoPickerView(Context context) {
		super(context);
		View contentView = View.inflate(context, R.layout.photo_picker_layout, null);
		addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		gridLayout = (PhotoGridLayout) contentView.findViewById(R.id.photo_picker_grid_layout);
		gridLayout.setPhotoOnClickListener(this);
		
		emptyView = (TextView) contentView.findViewById(R.id.photo_picker_empty);
		
		// The variable tv is reused for the three buttons, each wired and given the click effect
		// in turn.
		View tv = contentView.findViewById(R.id.photo_picker_preview);		
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				previewFirst();
			}
		});
		ViewUtils.applyClickEffect(tv);
		
		tv =  contentView.findViewById(R.id.photo_picker_select_all);
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectAll();
			}
		});
		ViewUtils.applyClickEffect(tv);
		
		tv = contentView.findViewById(R.id.photo_picker_select_album);
		
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbumDialog();		
			}
		});
		ViewUtils.applyClickEffect(tv);
		
		selectedCountView = (TextView) contentView.findViewById(R.id.photo_picker_select_photo_num);
	}
	
	public void setCacheHelper(CacheHelper helper) {
		cacheHelper = helper;
		gridLayout.setCacheHelper(cacheHelper);
	}
	
	public void setAlbumListener(OnAlbumClickListener listener) {
		albumListener = listener;
	}
	
	/**
	 * 加载指定相册
	 */
	public void loadAlbum(int bucketId) {
		// The id is stored even when the album turns out empty, so select-all and the panel still
		// use it.
		albumId = bucketId;
		ArrayList<AlbumPhoto> photos = AlbumManager.getInstance().getAlbumPhotos(getContext(), bucketId);
		if (!photos.isEmpty()) {
			gridLayout.setVisibility(VISIBLE);
			gridLayout.setPhotos(photos);
			emptyView.setVisibility(INVISIBLE);
		}
		else {
			emptyView.setVisibility(VISIBLE);
			gridLayout.setVisibility(INVISIBLE);
		}
		// The count covers all selected photos across albums, not just this album.
		updateSelectedCount();
	}
	
	@Override
	public void onPhotoClick(AlbumPhoto photo) {
		// The photo's selected flag is read as the wanted state: true leads to select and false to
		// deselect, each with false as the last argument.
		if (photo.selected) {
			AlbumManager.getInstance().select(getContext(), photo, false);
		}
		else {
			AlbumManager.getInstance().deselect(getContext(), photo, false);
		}
		updateSelectedCount();
		selectionChanged = true;
		StatsTracker.getInstance().track(0);
	}
	
	public int getAlbumId() {
		return albumId;
	}
	
	/**
	 * 全选
	 */
	private void selectAll() {
		// Every photo of the current album is selected. loadAlbum then redraws the grid and the
		// count.
		for (AlbumPhoto photo : AlbumManager.getInstance().getAlbumPhotos(getContext(), albumId)) {
			AlbumManager.getInstance().select(getContext(), photo, false);
		}
		loadAlbum(albumId);
		selectionChanged = true;
	}
	
	/**
	 * 预览
	 */
	private void previewFirst() {
		// Preview opens at the first selected photo overall, which can be outside the current
		// album.
		ArrayList<AlbumPhoto> photos = AlbumManager.getInstance().getSelectedPhotos(getContext());
		if (!photos.isEmpty()) {
			Message msg = Message.obtain();
			msg.what = MessageCodes.SHOW_PHOTO_PREVIEW;
			msg.obj = photos.get(0);
			MessageCenter.getInstance().sendMessage(msg);
		}
	}
	
	/**
	 * 显示相册选项
	 */
	private void openAlbumDialog() {
		// A new panel is built on each click. Its choice goes to albumListener, which the picker
		// page sets to itself.
		PhotoAlbumPanel panel = new PhotoAlbumPanel(getContext());
		panel.setImageLoader(cacheHelper);
		panel.setSelectListener(albumListener);
		panel.setSelectedId(albumId);
		panel.show();
	}
	
	/**
	 * The manager's selected list is fetched on each update only to show its size.
	 */
	private void updateSelectedCount() {
		ArrayList<AlbumPhoto> photos = AlbumManager.getInstance().getSelectedPhotos(getContext());
		selectedCountView.setText(String.valueOf(photos.size()));
	}

	public boolean isSelectionChanged() {
		return selectionChanged;
	}
	
}
