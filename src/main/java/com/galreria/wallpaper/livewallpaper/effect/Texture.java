/*
 * Pairs a decoded bitmap with the GL texture id made from it.
 */
package com.galreria.wallpaper.livewallpaper.effect;

import android.graphics.Bitmap;

public class Texture {
	public Bitmap bitmap;
	public int textureId;
}
