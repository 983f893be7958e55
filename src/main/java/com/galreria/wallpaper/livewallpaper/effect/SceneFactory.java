package com.galreria.wallpaper.livewallpaper.effect;

import android.content.Context;

import com.galreria.gl.ScreenSize;
import com.galreria.photoshow.model.EffectConfig;

public class SceneFactory {

	/**
	 * Builds the layer drawn for an effect config. Returns null for any category other than 0.
	 */
	public static SpriteLayer create(Context context, ScreenSize screenSize, EffectConfig photoSet, TextureCache textureCache) {
		SpriteLayer scene = null;
		
		// only category 0 has a scene
		if(photoSet.category==0) {
			scene = new SpriteLayer(context, screenSize, photoSet, textureCache);
		}
		
		// A null result makes WallpaperRenderer.draw try creating the scene again on every frame.
		return scene;
	}
	
}
