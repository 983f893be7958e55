/*
 * Callback for a tap on one album row.
 */
package com.galreria.photoshow;

import com.galreria.photoshow.model.AlbumPhoto;

public interface OnAlbumClickListener {
  public void onAlbumClick(AlbumPhoto album);
}
