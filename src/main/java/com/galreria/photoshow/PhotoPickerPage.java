/*
 * Lets the user pick photos: a slide menu holds the photo grid as its main content and a
 * fixed-width album list beside it. The title bar action 1000 opens that list, and the picker
 * view's album panel routes choices back here too. While the page is added, it listens for album
 * changes and activity results. A picked-image result selects that photo and moves both views to
 * its album. When the page starts closing, a change message goes out if anything was altered. Each
 * showing reloads album 0.
 */
package com.galreria.photoshow;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.galreria.framework.ActivityResultEvent;
import com.galreria.framework.BasePage;
import com.galreria.framework.EventBus;
import com.galreria.framework.EventMessage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageParams;
import com.galreria.framework.adapter.EventSubtypes;
import com.galreria.framework.adapter.EventTypes;
import com.galreria.framework.adapter.MessageCodes;
import com.galreria.framework.ui.ActionTitleBar;
import com.galreria.framework.ui.TitleBarActionItem;
import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.stats.StatsTracker;
import com.galreria.util.CacheHelper;
import com.galreria.util.FileUtils;
import com.galreria.util.ResourceUtil;
import com.galreria.util.StringUtils;
import com.galreria.widget.slidemenu.SlideMenu;

import java.util.ArrayList;

/**
 * 图片选择页面
 */
public class PhotoPickerPage extends BasePage implements AlbumManager.PhotoChangeListener, OnAlbumClickListener {

	private PhotoPickerView pickerView;
	private AlbumListView albumView;
	private SlideMenu slideMenu;
	/**
	 * One cache helper is shared by the picker grid and the album list.
	 */
	private CacheHelper cacheHelper;
	/**
	 * Set when album data changes while this page is registered. Together with the picker's own
	 * flag, it decides whether STATE_CLOSING sends SELECTED_PHOTOS_CHANGED.
	 */
	private boolean dirty = false;
	
	/**
	 * 构造函数
	 */
	public PhotoPickerPage(Context context, PageParams params) {
		super(context, params);
		setTitle(ResourceUtil.getString(R.string.photo_show_top_icon_select_text));
		initTitleBar();
		initContent();
	}
	
	private void initTitleBar() {
		ArrayList<TitleBarActionItem> items = new ArrayList<TitleBarActionItem>(2);
		TitleBarActionItem action = new TitleBarActionItem(getContext());
		action.setText(ResourceUtil.getString(R.string.photo_show_select_view_action_album));
		// Id 1000 is the value onTitleBarActionClick checks to open the slide menu.
		action.setItemId(1000);
		items.add(action);
		ActionTitleBar tb = (ActionTitleBar) getTitleBar();
		tb.setActionItems(items);
	}
	
	private void initContent() {
		cacheHelper = new CacheHelper(getContext());
		
		slideMenu = new SlideMenu(getContext());
		// Both side shadows are cleared by setting zero width and no drawable.
		slideMenu.setRightShadowWidth(0);
		slideMenu.setRightShadowDrawable(null);
		slideMenu.setLeftShadowWidth(0);
		slideMenu.setLeftShadowDrawable(null);
		getBaseLayer().addView(slideMenu, getContentLPForBaseLayer());
		
		initPickerView();
		initAlbumView();
	}
	
	private void initPickerView() {
		pickerView = new PhotoPickerView(getContext());
		pickerView.setCacheHelper(cacheHelper);
		pickerView.setAlbumListener(this);
		SlideMenu.SlideParams lp = new SlideMenu.SlideParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.role = 0;
		slideMenu.addView(pickerView, lp);
	}
	
	private void initAlbumView() {
		albumView = new AlbumListView(getContext());
		albumView.setCacheHelper(cacheHelper);
		albumView.setAlbumClickListener(this);
		int width = ResourceUtil.getDimen(R.dimen.photo_show_album_width);
		SlideMenu.SlideParams lp = new SlideMenu.SlideParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.role = 2;
		slideMenu.addView(albumView, lp);
	}
	
	/**
	 * 加载默认相册
	 */
	private void loadDefaultAlbum() {
		pickerView.loadAlbum(0);
	}
	
	@Override
	public void onAlbumClick(AlbumPhoto album) {
		// A null album is ignored. The picker and the album list are both moved to the album so
		// they stay in step.
		if (album != null) {
			pickerView.loadAlbum(album.bucketId);
			albumView.setCurAlbumId(album.bucketId);
		}
	}
	
	@Override
	public boolean handleBackKey() {
		// When the slide menu is open, back only closes it and reports the key as handled.
		boolean result = true;
		if (slideMenu.isOpen()) {
			slideMenu.close(true);
		}
		else {
			result = super.handleBackKey();
		}
		return result;
	}
	
	@Override
	protected void onStateChanged(int state) {
		super.onStateChanged(state);
		// STATE_ADDED and STATE_REMOVED must stay paired, so that whatever the first registers
		// with EventBus and AlbumManager, the second removes again.
		if (state == STATE_CLOSING) {
			if (dirty || pickerView.isSelectionChanged()) {
				MessageCenter.getInstance().sendEmptyMessage(MessageCodes.SELECTED_PHOTOS_CHANGED);
			}
		}
		else if (state == STATE_ADDED) {
			EventBus.getInstance().register(this, EventTypes.ACTIVITY_RESULT);
			AlbumManager.getInstance().addChangeListener(this);
		}
		else if (state == STATE_SHOWN) {
			// This runs on every STATE_SHOWN, so each showing resets the picker to album 0,
			// whatever album was open before.
			loadDefaultAlbum();
		}
		else if (state == STATE_REMOVED) {
			AlbumManager.getInstance().removeChangeListener(this);
			EventBus.getInstance().unregister(this, EventTypes.ACTIVITY_RESULT);
		}
	}
	
	@Override
	public void onTitleBarActionClick(int id) {
		if (id == 1000) {
			slideMenu.open(true, true);
		}
	}
	
	@Override
	public void onPhotosChanged() {
		// Reloads the album list and redraws the album currently shown. Setting dirty makes the
		// STATE_CLOSING check send a change message.
		albumView.reload();
		// The picker's own album id is reused, so a change keeps the user in the same album.
		int curFolderId = pickerView.getAlbumId();
		pickerView.loadAlbum(curFolderId);
		dirty = true;
		// Change notices are counted with the tracker's event 0.
		StatsTracker.getInstance().track(0);
	}
	
	private void handlePickedImage(ActivityResultEvent event) {
		// Only a successful result that carries data is handled; anything else is ignored.
		if (event.resultCode == Activity.RESULT_OK && event.data != null) {
			Uri uri = event.data.getData();
			String path = FileUtils.getPathFromUri(getContext(), uri);
			// An empty or unresolved path stops here, and nothing is selected.
			if (!StringUtils.isEmpty(path)) {
				boolean found = false;
				AlbumPhoto photo = null;
				// Only bucket 0, the same id loadDefaultAlbum opens, is searched, matching by
				// exact path string.
				ArrayList<AlbumPhoto> photos = AlbumManager.getInstance().getAlbumPhotos(getContext(), 0);
				for (AlbumPhoto item : photos) {
					if (path.equals(item.path)) {
						found = true;
						photo = item;
						// The manager's own photo object is marked selected, so views holding that
						// instance see the flag.
						photo.selected = true;
						break;
					}
				}
				if (!found) {
					// A photo outside bucket 0 gets a new entry under bucket id -2 with the name
					// "UNKNOWN".
					photo = new AlbumPhoto();
					photo.path = path;
					photo.bucketName = "UNKNOWN";
					photo.bucketId = -2;
					photo.selected = true;
				}
				
				AlbumManager.getInstance().select(getContext(), photo);

				// Both views move to the photo's bucket, so a photo outside bucket 0 opens bucket
				// -2.
				pickerView.loadAlbum(photo.bucketId);
				albumView.loadAlbums(photo.bucketId);
			}
		}
	}
	
	@Override
	public void onEvent(EventMessage msg) {
		// The base page handles the event first, then only PICK_PHOTO activity results are used
		// here.
		super.onEvent(msg);
		if (msg.type == EventTypes.ACTIVITY_RESULT) {
			ActivityResultEvent event = (ActivityResultEvent) msg.data;
			if (event.requestCode == EventSubtypes.PICK_PHOTO) {
				handlePickedImage(event);
			}
		}
	}
}
