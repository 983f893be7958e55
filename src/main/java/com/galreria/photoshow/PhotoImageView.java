/*
 * Decodes a photo file into a bitmap and shows it center-cropped, then frees that bitmap when the
 * view leaves the window. loadImage hands TaskRunner two steps. The first decodes to the requested
 * size into the shared bitmap field. The second shows that bitmap if one was decoded.
 * onDetachedFromWindow releases the same field.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galreria.photoshow.model.AlbumPhoto;
import com.galreria.util.BitmapLoader;
import com.galreria.util.FileUtils;
import com.galreria.util.TaskRunner;

public class PhotoImageView extends ImageView {

	private Bitmap bitmap = null;
	
	public PhotoImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}
	
	/**
	 * 加载指定的图片
	 */
	public void loadImage(final AlbumPhoto photo, final int width, final int height) {
		TaskRunner.execute(1, new Runnable() {
			@Override
			public void run() {
				bitmap = BitmapLoader.decodeFile(photo.path, width, height, false, false);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// The decoder can leave bitmap null, in which case the view stays empty.
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only a decoded bitmap is released, so a view detached before decoding finished does
		// nothing here.
		if (bitmap != null) {
			// The view lets go of the recycled bitmap, so a later draw does not use it.
			setImageDrawable(null);
			bitmap.recycle();
			bitmap = null;
			FileUtils.releaseMemory();
		}
	}
		
}
