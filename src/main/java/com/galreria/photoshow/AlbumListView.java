/*
 * Shows the device's photo albums as a vertical list: each row has a thumbnail, the album name and
 * a photo count, and the current album's text is drawn in the selection color. The albums list is
 * shared by reference with AlbumAdapter, so loadAlbums refills it in place and then notifies the
 * adapter. Rows load thumbnails through the CacheHelper given to setCacheHelper, which must be set
 * before any row is bound. The first load is scheduled one second after construction, and taps are
 * forwarded to the OnAlbumClickListener.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galreria.photoshow.model.AlbumManager;
import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.util.CacheHelper;
import com.galreria.util.OverScrollUtils;
import com.galreria.util.ResourceUtil;
import com.galreria.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class AlbumListView extends LinearLayout {

  /**
   * Backing list of the adapter. It is only changed with clear and addAll, so the adapter keeps
   * seeing the same object.
   */
  private ArrayList<AlbumPhoto> albums = new ArrayList<AlbumPhoto>();
  private AlbumAdapter albumAdapter;
  private ListView listView;
  private CacheHelper cacheHelper;
  private OnAlbumClickListener albumClickListener;
  /**
   * bucketId of the album to highlight. It is 0 until loadAlbums or setCurAlbumId sets it.
   */
  private int curAlbumId = 0;

  public AlbumListView(Context context) {
    super(context);
    setOrientation(LinearLayout.VERTICAL);
    setupList();
    setBackgroundColor(ResourceUtil.getColor(R.color.photo_show_album_view_bg));
    // Albums are not read here. The first load runs one second later through scheduleLoad, and
    // until then the list is empty.
    scheduleLoad();
  }

  private void setupList() {
    albumAdapter = new AlbumAdapter(getContext(), albums);
    listView = new ListView(getContext());
    listView.setScrollingCacheEnabled(false);
    int listDividerColor = ResourceUtil.getColor(R.color.photo_show_album_list_divider_color);
    Drawable divider = new ColorDrawable(listDividerColor);
    listView.setDivider(divider);
    int normalColorRes = R.color.photo_show_album_list_selector_normal_color;
    int pressedColorRes = R.color.photo_show_album_list_selector_pressed_color;
    StateListDrawable selectorDrawable = ResourceUtil.getColorSelector(normalColorRes, pressedColorRes);
    listView.setSelector(selectorDrawable);
    listView.setDividerHeight(ResourceUtil.getDimen(R.dimen.divider_height));
    listView.setFadingEdgeLength(0);
    listView.setAdapter(albumAdapter);
    listView.setVerticalScrollBarEnabled(false);
    listView.setVerticalFadingEdgeEnabled(false);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, taps are ignored. The position maps straight to the adapter item
        // because no header views are added.
        if (albumClickListener != null) {
          AlbumPhoto album = albumAdapter.getItem(position);
          albumClickListener.onAlbumClick(album);
        }
      }
    });
    OverScrollUtils.setOverScrollDrawables(listView, ResourceUtil.getDrawable(R.drawable.overscroll_edge), ResourceUtil.getDrawable(R.drawable.overscroll_glow));
    LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    addView(listView, listLp);
  }

  public void setCacheHelper(CacheHelper cacheHelper) {
    this.cacheHelper = cacheHelper;
  }

  public void setAlbumClickListener(OnAlbumClickListener listener) {
    this.albumClickListener = listener;
  }

  /**
   * Resource id 0 is passed because getView builds every row itself and never inflates a layout.
   */
  private class AlbumAdapter extends ArrayAdapter<AlbumPhoto> {

    public AlbumAdapter(Context context, List<AlbumPhoto> objects) {
      super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      AlbumItemView albumItemView;
      // Recycled rows are reused as they are, and bind overwrites their texts, colors and image.
      if (convertView == null) {
        albumItemView = new AlbumItemView(getContext());
      } else {
        albumItemView = (AlbumItemView) convertView;
      }
      AlbumPhoto album = getItem(position);
      albumItemView.bind(album);
      return albumItemView;
    }

  }

  /**
   * One row: a square thumbnail on the left, then a vertical stack of the name (at most two lines)
   * above the count.
   */
  private class AlbumItemView extends LinearLayout {

    private ImageView thumbView;
    private TextView nameText;
    private TextView countText;
    /**
     * Edge of the square thumbnail in pixels. It is also the size passed to
     * cacheHelper.loadBitmap.
     */
    private int thumbSize;
    private AlbumPhoto album;

    public AlbumItemView(Context context) {
      super(context);
      setOrientation(LinearLayout.HORIZONTAL);
      int itemHeight = ResourceUtil.getDimen(R.dimen.photo_show_album_item_height);
      setMinimumHeight(itemHeight);
      thumbSize = ResourceUtil.getDimen(R.dimen.photo_show_album_item_thumb_size);
      setupThumb();
      setupTexts();
    }

    private void setupThumb() {
      thumbView = new ImageView(getContext());
      thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      LinearLayout.LayoutParams thumbLp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
      thumbLp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
      thumbLp.leftMargin = ResourceUtil.getDimen(R.dimen.photo_show_album_item_marginHorizontal);
      addView(thumbView, thumbLp);
    }

    private void setupTexts() {
      LinearLayout texts = new LinearLayout(getContext());
      texts.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      textsLp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
      textsLp.leftMargin = ResourceUtil.getDimen(R.dimen.photo_show_album_item_marginHorizontal);
      textsLp.rightMargin = textsLp.leftMargin;
      addView(texts, textsLp);
      nameText = new TextView(getContext());
      nameText.setMaxLines(2);
      nameText.setGravity(Gravity.LEFT);
      int color = ResourceUtil.getColor(R.color.photo_show_album_text_color);
      nameText.setTextColor(color);
      int nameTextSize = ResourceUtil.getDimen(R.dimen.photo_show_album_item_text_size);
      nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
      LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      nameLp.gravity = Gravity.LEFT;
      texts.addView(nameText, nameLp);
      countText = new TextView(getContext());
      countText.setGravity(Gravity.LEFT);
      int countColor = ResourceUtil.getColor(R.color.photo_show_album_text_color);
      countText.setTextColor(countColor);
      int countTextSize = ResourceUtil.getDimen(R.dimen.photo_show_album_item_num_text_size);
      countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
      LinearLayout.LayoutParams countLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      countLp.gravity = Gravity.LEFT;
      texts.addView(countText, countLp);
    }

    /**
     * A null album leaves the row showing whatever it last showed. The album is stored so the load
     * callback can compare its path.
     */
    public void bind(AlbumPhoto album) {
      if (album != null) {
        this.album = album;
        // Both colors are set on every bind because rows are recycled. A highlighted row uses the
        // selection color for both texts; other rows use the text color for the name and a
        // separate color for the count.
        if (album.bucketId == curAlbumId) {
          nameText.setTextColor(ResourceUtil.getColor(R.color.photo_show_album_text_select_color));
          countText.setTextColor(ResourceUtil.getColor(R.color.photo_show_album_text_select_color));
        } else {
          nameText.setTextColor(ResourceUtil.getColor(R.color.photo_show_album_text_color));
          countText.setTextColor(ResourceUtil.getColor(R.color.photo_show_album_num_text_color));
        }
        nameText.setText(album.bucketName);
        // For example, a count of 12 shows as "12P".
        countText.setText(album.count + "P");
        String file = album.path;
        // The callback keeps a reference to this row, so a result applies only if the row still
        // holds an album with the same path.
        Bitmap cache = cacheHelper.loadBitmap(file, thumbSize, new CacheHelper.Callback() {

          @Override
          public void onLoaded(Bitmap bitmap, String filePath) {
            // Ignore results for an album this recycled view no longer shows.
            boolean isMatched = filePath != null && filePath.equals(AlbumItemView.this.album.path);
            if (bitmap != null && isMatched) {
              thumbView.setImageBitmap(bitmap);
            }
          }
        });
        // A null return means nothing is cached yet, so the placeholder stays until the callback
        // delivers a matching bitmap.
        if (cache == null) {
          thumbView.setImageDrawable(CacheHelper.getDefaultDrawable());
        }
      }
    }

  }

  /**
   * Rebinds the visible rows so that only the row with this bucketId uses the selection color.
   */
  public void setCurAlbumId(int curAlbumId) {
    this.curAlbumId = curAlbumId;
    albumAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  /**
   * Sets the highlighted album first, then refills the list from AlbumManager. A null result keeps
   * the old rows, while an empty list clears them.
   */
  public void loadAlbums(int albumId) {
    curAlbumId = albumId;
    ArrayList<AlbumPhoto> newAlbums = AlbumManager.getInstance().getAlbums(getContext());
    if (newAlbums != null) {
      albums.clear();
      albums.addAll(newAlbums);
      albumAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Reloads from AlbumManager and keeps the current highlight.
   */
  public void reload() {
    loadAlbums(curAlbumId);
  }
  
  private void scheduleLoad() {
    // Runs reload once, 1000 ms after construction.
    TaskRunner.postDelayed(2, new Runnable() {
      
      @Override
      public void run() {
        reload();
      }
    }, 1000L);
  }
}
