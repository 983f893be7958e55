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

	/**
	 * Each engine owns its own GLWallpaperManager, so every wallpaper instance gets a separate
	 * renderer.
	 */
	public class GLLiveWallpaperEngine extends GLWallpaperService.GLEngine {

		private GLWallpaperManager renderer;

		public GLLiveWallpaperEngine() {
			super();
			renderer = new GLWallpaperManager(getApplicationContext());
			// Component sizes in order: red, green, blue, alpha, depth, stencil. This asks for
			// 8-bit colour and alpha, 16-bit depth and no stencil.
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			setRenderer(renderer.getRenderer());
			setRenderMode(20);
			renderer.start();
			renderer.attachEngine(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (renderer != null) {
				renderer.setVisible(visible);
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixel, int yPixel) {
			if (renderer != null) {
				renderer.setOffsets(xOffset, yOffset, xStep, yStep, xPixel,
						yPixel);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (renderer != null) {
				// The engine is detached before the renderer is stopped.
				renderer.detachEngine();
				renderer.stop();
			}
		}

	}
}
