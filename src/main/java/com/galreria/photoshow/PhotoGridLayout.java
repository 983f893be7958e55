/*
 * Shows photos in a three-column grid of square thumbnails; each cell can be covered by a select
 * box that marks and toggles the selection. setPhotos copies the given list into the adapter's
 * backing list. Thumbnails come through the CacheHelper given to setCacheHelper, which must be set
 * before any item with a path is bound. The checkbox flag is read at bind time and at click time.
 * Selection lives on AlbumPhoto.selected, so it survives view recycling.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.util.CacheHelper;
import com.galreria.util.OverScrollUtils;
import com.galreria.util.ResourceUtil;
import com.galreria.util.ScreenInfo;
import com.galreria.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridLayout extends GridView {

  private PhotoAdapter adapter;
  private ArrayList<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
  /**
   * Cell edge in pixels, fixed at construction from the screen width.
   */
  private int columnWidth;
  private CacheHelper cacheHelper;
  private boolean checkboxEnabled = true;
  private OnPhotoClickListener clickListener;

  public PhotoGridLayout(Context context) {
    this(context, null);
  }

  public PhotoGridLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhotoGridLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupGrid(context);
  }

  private void setupGrid(Context context) {
    int spaceWidth = ResourceUtil.getDimen(R.dimen.photo_gridview_spacing);
    // Three columns share the screen width minus three spacings. For example, a 1080 px screen
    // with 6 px spacing gives (1080 - 18) / 3 = 354 px per cell.
    columnWidth = (ScreenInfo.screenWidth - spaceWidth * 3) / 3;
    adapter = new PhotoAdapter(getContext(), photos);
    setVerticalScrollBarEnabled(false);
    setVerticalFadingEdgeEnabled(false);
    setNumColumns(3);
    setHorizontalSpacing(spaceWidth);
    setVerticalSpacing(spaceWidth);
    setAdapter(adapter);
    setBackgroundColor(ResourceUtil.getColor(R.color.photo_grid_layout_bg));
    setPadding(0, 0, 0, 0);
    OverScrollUtils.setOverScrollDrawables(this, ResourceUtil.getDrawable(R.drawable.overscroll_edge), ResourceUtil.getDrawable(R.drawable.overscroll_glow));
  }

  public void setCacheHelper(CacheHelper cacheHelper) {
    this.cacheHelper = cacheHelper;
  }

  public void setPhotoOnClickListener(OnPhotoClickListener listener) {
    this.clickListener = listener;
  }

  /**
   * Visible cells pick up the new value at their next bind, while clicks on a select box check it
   * immediately.
   */
  public void setEnableCheckbox(boolean enabled) {
    this.checkboxEnabled = enabled;
  }

  private class PhotoAdapter extends ArrayAdapter<AlbumPhoto> {

    public PhotoAdapter(Context context, List<AlbumPhoto> objects) {
      super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      PhotoItemView photoView;
      if (convertView == null) {
        photoView = new PhotoItemView(getContext());
      } else {
        // Recycled cells are rebound, and the selection state comes from the item, not from the
        // view.
        photoView = (PhotoItemView) convertView;
      }
      AlbumPhoto item = getItem(position);
      photoView.bind(item);
      return photoView;
    }

  }

  /**
   * One cell: the thumbnail with the select box stacked on top at the same size. While the box is
   * visible it covers the whole cell and receives every tap.
   */
  private class PhotoItemView extends FrameLayout {

    private ImageView thumbView;
    private AlbumPhoto photo;
    private SelectBox selectBox;

    public PhotoItemView(Context context) {
      super(context);
      thumbView = new ImageView(getContext());
      thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      FrameLayout.LayoutParams thumbLp = new FrameLayout.LayoutParams(columnWidth, columnWidth);
      addView(thumbView, thumbLp);
      selectBox = new SelectBox(getContext());
      selectBox.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Toggles the box, copies its new state into the photo, then reports the click. When
          // checkboxes are off, taps on the box do nothing.
          if (checkboxEnabled) {
            selectBox.toggle();
            if (photo != null) {
              photo.selected = selectBox.isChecked();
            }
            if (clickListener != null) {
              clickListener.onPhotoClick(photo);
            }
          }
        }
      });
      if (checkboxEnabled) {
        selectBox.setVisibility(View.GONE);
      } else {
        selectBox.setVisibility(View.VISIBLE);
      }
      // Reached only while the select box is GONE, since a visible clickable box covers the cell
      // and takes the click.
      setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (clickListener != null) {
            clickListener.onPhotoClick(photo);
          }
        }
      });
      FrameLayout.LayoutParams selectBoxLp = new FrameLayout.LayoutParams(columnWidth, columnWidth);
      addView(selectBox, selectBoxLp);
    }

    public void bind(AlbumPhoto item) {
      if (item != null) {
        photo = item;
        // Visibility is set on every bind, replacing whatever the constructor chose.
        selectBox.setVisibility(checkboxEnabled ? View.VISIBLE : View.GONE);
        // Applied on every bind because a recycled box may still show the previous photo's state.
        if (item.selected) {
          selectBox.applySelected(true);
        } else {
          selectBox.applySelected(false);
        }
        String file = item.path;
        // A null or empty path shows the placeholder without asking the cache.
        if (StringUtils.isEmpty(file)) {
          thumbView.setImageDrawable(CacheHelper.getDefaultDrawable());
        } else {
          Bitmap cache = cacheHelper.loadBitmap(file, columnWidth, new CacheHelper.Callback() {

            @Override
            public void onLoaded(Bitmap bitmap, String filePath) {
              // Ignore results for a photo this recycled view no longer shows.
              boolean isMatched = filePath != null && filePath.equals(photo.path);
              if (bitmap != null && isMatched) {
                thumbView.setImageBitmap(bitmap);
              }
            }
          });
          // A null return means nothing is cached yet, so the placeholder stays until the callback
          // delivers a bitmap for the same path.
          if (cache == null) {
            thumbView.setImageDrawable(CacheHelper.getDefaultDrawable());
          }
        }
      }
    }

  }

  private class SelectBox extends FrameLayout {

    private ImageView checkImage;
    /**
     * The only record of the box's state. applySelected keeps checkImage and the mask background
     * in step with it.
     */
    private boolean selected = false;

    public SelectBox(Context context) {
      super(context);
      checkImage = new ImageView(getContext());
      checkImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      Drawable checked = ResourceUtil.getDrawable(R.drawable.photo_checkbox_selected);
      checkImage.setImageDrawable(checked);
      // INVISIBLE rather than GONE, so the badge keeps its place in the bottom-right corner.
      checkImage.setVisibility(View.INVISIBLE);
      int checkSize = ResourceUtil.getDimen(R.dimen.photo_show_checkbox_size);
      FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(checkSize, checkSize);
      imageLp.bottomMargin = ResourceUtil.getDimen(R.dimen.photo_show_select_checkbox_margin);
      imageLp.rightMargin = imageLp.bottomMargin;
      imageLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      addView(checkImage, imageLp);
    }

    public void toggle() {
      applySelected(!selected);
    }

    /**
     * Selected shows the badge over the mask color; unselected hides the badge and makes the
     * background transparent.
     */
    public void applySelected(boolean select) {
      this.selected = select;
      if (select) {
        checkImage.setVisibility(View.VISIBLE);
        setBackgroundColor(ResourceUtil.getColor(R.color.photo_show_select_gridview_mask_color));
      } else {
        checkImage.setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
      }
    }

    public boolean isChecked() {
      return selected;
    }
  }

  public interface OnPhotoClickListener {
    public void onPhotoClick(AlbumPhoto photo);
  }

  /**
   * Copies the items into the backing list, so later additions or removals in the caller's list
   * are not seen. A null or empty argument clears the grid.
   */
  public void setPhotos(ArrayList<AlbumPhoto> photos) {
    if (photos != null && !photos.isEmpty()) {
      this.photos.clear();
      this.photos.addAll(photos);
      adapter.notifyDataSetChanged();
    } else {
      this.photos.clear();
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

}
