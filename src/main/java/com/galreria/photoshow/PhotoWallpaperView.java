/*
 * Renders GLWallpaperManager's renderer in a GL surface view, starting the manager when attached
 * to a window and stopping it when detached.
 */
package com.galreria.photoshow;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galreria.wallpaper.livewallpaper.GLWallpaperManager;

public class PhotoWallpaperView extends GLSurfaceView {

	private GLWallpaperManager wallpaperManager;
	
	public PhotoWallpaperView(Context context) {
		super(context);
		
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil; GLSurfaceView needs this before setRenderer.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		wallpaperManager = new GLWallpaperManager(getContext());
		setRenderer(wallpaperManager.getRenderer());
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		wallpaperManager.start();
		wallpaperManager.attachEngine(null);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		wallpaperManager.stop();
	}

}
