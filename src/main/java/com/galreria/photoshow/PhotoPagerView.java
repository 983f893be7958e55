/*
 * Pages through the photos AlbumManager reports as selected, one PhotoImageView per page, each
 * decoded at screen size. setupPager copies the selected list into the inner adapter, finds the
 * given photo in it and opens on that page. Page taps are passed to an OnPhotoClickListener with
 * the page's photo. As a back handler, it allows swipe-back only on the first page.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galreria.framework.BackHandler;
import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.util.ScreenInfo;

import java.util.ArrayList;

public class PhotoPagerView extends ViewPager implements BackHandler.BackListener {

	public static interface OnPhotoClickListener {
		void onPhotoClick(AlbumPhoto photo);
	}
	
	private OnPhotoClickListener itemClickListener;
	private PhotoPagerAdapter adapter = null;
	
	public PhotoPagerView(Context context) {
		super(context);
		adapter = new PhotoPagerAdapter();
	}

	/**
	 * 根据指定的图片, 设置默认展示
	 */
	public void setupPager(AlbumPhoto photo) {
		// If the photo is not in the selected list, the pager opens on the first page.
		int index = 0;
		ArrayList<AlbumPhoto> photos = AlbumManager.getInstance().getSelectedPhotos(getContext());
		for (int i = 0, count = photos.size(); i < count; i++) {
			// Matches by reference, not equals, so the photo must be the same instance the manager
			// returns.
			if (photos.get(i) == photo) {
				index = i;
				break;
			}
		}
		// The adapter copies the entries into its own list, so the pages only change when
		// setupPager runs again.
		adapter.setPhotos(photos);
		setAdapter(adapter);
		setCurrentItem(index);
	}
	
	public void setItemClickListener(OnPhotoClickListener listener) {
		itemClickListener = listener;
	}
	
	public int getItemCount() {
		return adapter.getCount();
	}
	
	public AlbumPhoto getCurrentItemInfo() {
		int pos = getCurrentItem();
		return adapter.getPhoto(pos);
	}
	
	@Override
	public boolean canSwipeBack() {
		int pos = getCurrentItem();
		// Swipe-back is allowed only on page 0, so on later pages a swipe moves between photos
		// instead.
		return (pos == 0);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		private ArrayList<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
		
		public void setPhotos(ArrayList<AlbumPhoto> list) {
			photos.clear();
			photos.addAll(list);
		}
		
		public AlbumPhoto getPhoto(int pos) {
			// Out-of-range positions, such as any position on an empty pager, return null; callers
			// check for that.
			if (pos >= 0 && pos < photos.size()) {
				return photos.get(pos);
			}
			return null;
		}
		
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view itself, as returned by instantiateItem.
			return (view == object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			PhotoImageView imageView = new PhotoImageView(getContext());
			
			if (position >= 0 && position < photos.size()) {
				// Each page decodes at the full screen size, not at the page's measured size.
				imageView.loadImage(photos.get(position), ScreenInfo.screenWidth, ScreenInfo.screenHeight);
			}
						
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						// The position is captured when the page is created and resolved again
						// against the adapter's list on each tap.
						itemClickListener.onPhotoClick(photos.get(position));
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
		
	}
}
