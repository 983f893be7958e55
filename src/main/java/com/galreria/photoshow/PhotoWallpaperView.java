package com.galreria.photoshow;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galreria.wallpaper.livewallpaper.GLWallpaperManager;

public class PhotoWallpaperView extends GLSurfaceView {

	private GLWallpaperManager renderer;
	
	public PhotoWallpaperView(Context context) {
		super(context);
		
		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		renderer = new GLWallpaperManager(getContext());
		setRenderer(renderer.getRenderer());
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rendering runs only while attached: it starts here and stops on detach. attachEngine is
		// given null here.
		renderer.start();
		renderer.attachEngine(null);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		renderer.stop();
	}

}
