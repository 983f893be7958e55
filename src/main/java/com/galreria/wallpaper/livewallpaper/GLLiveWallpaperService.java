/*
 * Live wallpaper service whose engines draw through a GLWallpaperManager. Each onCreateEngine call
 * builds a new engine, and each engine creates its own manager, takes the renderer from it, starts
 * it and attaches itself. Visibility and offset changes are forwarded to the manager. On destroy
 * the manager is detached and stopped.
 */
package com.galreria.wallpaper.livewallpaper;

import android.service.wallpaper.WallpaperService;
import android.util.Log;

public class GLLiveWallpaperService extends GLWallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("GLWallpaperService", " service onCreate");
	}

	/**
	 * 创建引擎。每创建一次引擎，其内部的Render都会被创建。
	 */
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new GLLiveWallpaperEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class GLLiveWallpaperEngine extends GLWallpaperService.GLEngine {

		private GLWallpaperManager wallpaperManager;

		public GLLiveWallpaperEngine() {
			super();
			wallpaperManager = new GLWallpaperManager(getApplicationContext());
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			setRenderer(wallpaperManager.getRenderer());
			setRenderMode(20);
			wallpaperManager.start();
			wallpaperManager.attachEngine(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// The manager learns of the visibility change before the base engine handles it.
			if (wallpaperManager != null) {
				wallpaperManager.setVisible(visible);
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixel, int yPixel) {
			// All six values pass on in the order received; unlike onVisibilityChanged, the base
			// implementation is not called.
			if (wallpaperManager != null) {
				wallpaperManager.setOffsets(xOffset, yOffset, xStep, yStep, xPixel,
						yPixel);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (wallpaperManager != null) {
				// The engine is detached before the manager is stopped.
				wallpaperManager.detachEngine();
				wallpaperManager.stop();
			}
		}

	}
}
