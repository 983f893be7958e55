/*
 * Owns the current effect scene and the texture cache, and draws them each frame. loadPhotoSet
 * reads the selected effect from settings and drops the scene, and draw rebuilds it through
 * SceneFactory while an effect is set. stop, destroy and restart tear down the scene and textures
 * under one lock that every instance shares.
 */
package com.galreria.wallpaper.livewallpaper.effect;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import com.galreria.gl.ScreenSize;
import com.galreria.photoshow.model.EffectConfig;
import com.galreria.photoshow.model.ShowSettings;

public class WallpaperRenderer {
	private Context context;
	private ScreenSize screenSize;
	private TextureCache cache;
	private EffectConfig photoSet;
	private SpriteLayer scene;

	protected static final Object lock = new Object();

	public WallpaperRenderer(Context context, ScreenSize screenSize) {
		this.context = context;
		this.screenSize = screenSize;
		this.cache = new TextureCache(context);
	}

	public void onResume() {

	}

	public void restart() {
		synchronized (lock) {
			if(this.scene!=null) {
				this.scene.reset();
			}
			this.scene = null;
			this.cache.evictAll();
		}
		
		// This runs after the lock is released, and loadPhotoSet takes the lock again itself.
		loadPhotoSet();
	}
	
	/**
	 * Stop this renderer, dropping the current scene and cached textures.
	 */
	public void stop() {
		synchronized (lock) {
			if(this.scene!=null) {
				this.scene.reset();
			}
			// photoSet is kept, so a later draw builds a new scene.
			this.scene = null;
			this.cache.evictAll();
		}
	}
	
	public void destroy() {
		synchronized (lock) {
			if(this.scene!=null) {
				this.scene.reset();
			}
			this.scene = null;
			this.cache.evictAll();
		}
	}
	
	/**
	 * Reads the current selection from settings, not the loaded photoSet. An id of 0 counts as no
	 * photos.
	 */
	public boolean hasPhotos() {
		boolean retval = false;
		EffectConfig photoSet = ShowSettings.getSelectedEffect(context);
		
		if(photoSet!=null && photoSet.id != 0) {
			retval = true;
		}
		
		return retval;
	}

	private void loadPhotoSet() {
		EffectConfig photoSet = ShowSettings.getSelectedEffect(this.context);
		// A null selection leaves the previous effect in place.
		if (photoSet != null) {
			synchronized (WallpaperRenderer.lock) {
				this.photoSet = photoSet;
				this.scene = null;
			}
		}
	}
	
	public void reload () {
		loadPhotoSet();
	}

	public void draw(GL10 gl) {
		synchronized (lock) {
			if(photoSet != null) {
				if(scene == null) {
					// For any category without a scene the factory returns null, so creation is
					// tried again on every frame and nothing is drawn.
					scene = SceneFactory.create(context, screenSize, photoSet, this.cache);
				}
				
				if(scene != null) {
					scene.draw(gl);
				}
			}
		}
		
		
	}
}
