/*
 * Shows a bottom panel, three quarters of the screen tall, listing photo albums with a thumbnail,
 * a name, a photo count and a mark on the selected album. The albums list is shared with the
 * adapter. reloadAlbumList refills it from AlbumManager, marks the album whose bucketId equals
 * selectedId and notifies the adapter. Tapping a row marks only that album, passes it to the
 * select listener and dismisses the panel. Thumbnails come from the CacheHelper given to
 * setImageLoader, which must be set before rows are bound.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.util.CacheHelper;
import com.galreria.util.ScreenInfo;
import com.galreria.widget.BasePanel;

import java.util.ArrayList;

/**
 * 相册界面
 */
public class PhotoAlbumPanel extends BasePanel {
	private ListView albumListView;
	private PhotoAlbumAdapter adapter;
	/**
	 * This is the same list object the adapter is built on. It is cleared and refilled in place,
	 * so the adapter sees the changes.
	 */
	private ArrayList<AlbumPhoto> albums = new ArrayList<AlbumPhoto>();
	private OnAlbumClickListener selectListener;
	private CacheHelper imageLoader;
	/**
	 * The bucket id to mark on the next reload; selectItem does not update it.
	 */
	private int selectedId = 0;
	
	/**
	 * 创建相册界面
	 * @param context 上下文
	 */
	public PhotoAlbumPanel(Context context) {
		super(context, false);
		init();
	}

	@Override
	protected View createContentView() {
		View panelView = View.inflate(context, R.layout.photo_album_panel_main, null);
		albumListView = (ListView) panelView.findViewById(R.id.photo_album_list_view);
		adapter = new PhotoAlbumAdapter(context, albums);
		albumListView.setAdapter(adapter);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(albums.get(position));
			}
		});
		return panelView;
	}

	@Override
	protected FrameLayout.LayoutParams createLayoutParams() {
		// Uses integer math: a 1920 px screen gives 1920 - 480 = 1440.
		int height = ScreenInfo.screenHeight - ScreenInfo.screenHeight / 4;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		lp.gravity = Gravity.BOTTOM;
		return lp;
	}
	
	public void setImageLoader(CacheHelper imageLoader) {
		this.imageLoader = imageLoader;
		adapter.setImageLoader(imageLoader);
	}
	
	/**
	 * 设置相册选择监听器
	 * @param listener 监听器
	 */
	public void setSelectListener(OnAlbumClickListener listener) {
		selectListener = listener;
	}
	
	/**
	 * 设置已选ID
	 * @param id 将要选择的相册ID
	 */
	public void setSelectedId(int id) {
		selectedId = id;
	}
	
	private void selectItem(AlbumPhoto albumItem) {
		// Only the tapped album stays marked, and the listener is told before the panel is
		// dismissed.
		albumItem.selected = true;
		for (AlbumPhoto item : albums)
		{
			if (item != albumItem)
				item.selected = false;
		}
		if (selectListener != null)
			selectListener.onAlbumClick(albumItem);
		
		dismiss();
	}
	
	@Override
	protected void reloadAlbumList() {
		super.reloadAlbumList();
		
		albums.clear();
		ArrayList<AlbumPhoto> list = AlbumManager.getInstance().getAlbums(context);
		albums.addAll(list);
		for (AlbumPhoto item : list) {
			// The selection follows selectedId, so setSelectedId must be called before the reload
			// for the mark to show.
			if (item.bucketId == selectedId)
				item.selected = true;
			else
				item.selected = false;
		}
		
		adapter.notifyDataSetChanged();
	}
	
	public static class AlbumItemHolder {
		ImageView thumbnail;
		TextView titleText;
		TextView sizeText;
		ImageView selectMark;
	}
	
	private class PhotoAlbumAdapter extends ArrayAdapter<AlbumPhoto> {
		private CacheHelper imageLoader;
		
		public PhotoAlbumAdapter(Context context, ArrayList<AlbumPhoto> items) {
			super(context, 0, items);
		}
		
		public void setImageLoader(CacheHelper imageLoader) {
			this.imageLoader = imageLoader;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AlbumPhoto item = getItem(position);
			
			AlbumItemHolder holder = null;
			// Views are looked up once per inflated row and kept in the row's tag for reuse.
			if (convertView == null)
			{
				convertView = View.inflate(getContext(), R.layout.photo_album_panel_item, null);
				holder = new AlbumItemHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.photo_album_image);
				holder.titleText = (TextView) convertView.findViewById(R.id.photo_album_title);
				holder.sizeText = (TextView) convertView.findViewById(R.id.photo_album_size);
				holder.selectMark = (ImageView)convertView.findViewById(R.id.photo_album_select_mark);
				convertView.setTag(holder);
			}
			else
			{
				holder = (AlbumItemHolder) convertView.getTag();
			}
			
			bindView(holder, item);
			
			return convertView;
		}
		
		private void bindView(final AlbumItemHolder holder, final AlbumPhoto item) {
			if (item.selected) {
				holder.selectMark.setVisibility(View.VISIBLE);
			} else {
				holder.selectMark.setVisibility(View.GONE);
			}
			
			holder.titleText.setText(item.bucketName);
			// The path tag is set before loading, so the callback below can tell whether the row
			// still shows this album.
			holder.thumbnail.setTag(item.path);
			
			Bitmap bitmap = imageLoader.loadBitmap(item.path, holder.thumbnail.getLayoutParams().width, new CacheHelper.Callback() {
				@Override
				public void onLoaded(Bitmap bitmap, String url) {
					// Rows are recycled, so a load that finishes after this row was rebound to
					// another album is dropped by matching its url against the path the row shows now.
					boolean success = (url != null) && url.equals(holder.thumbnail.getTag());
					if (bitmap != null && success)
						holder.thumbnail.setImageBitmap(bitmap);
				}
			});
			// A null result puts the default drawable in place; a later callback with a matching
			// url replaces it.
			if (bitmap == null)
				holder.thumbnail.setImageDrawable(CacheHelper.getDefaultDrawable());
			
			// For example, a count of 12 shows as 12 P.
			holder.sizeText.setText(item.count + " P");
		}
	}
}
