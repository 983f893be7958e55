/*
 * Loads frame images into GL textures and keeps at most ten of them in a least-recently-used cache
 * keyed by frame. getTexture decodes and uploads a frame on a miss. Entries that leave the cache,
 * by eviction or evictAll, have their GL texture deleted and their bitmap recycled, using the GL
 * handle from the latest getTexture call.
 */
package com.galreria.wallpaper.livewallpaper.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.LruCache;

import javax.microedition.khronos.opengles.GL10;

import com.galreria.gl.TextureUploader;
import com.galreria.util.BitmapLoader;
import com.galreria.photoshow.model.EffectFrame;

public class TextureCache {
	private Context context;
	private LruCache<EffectFrame, Texture> cache;
	private GL10 gl;

	public TextureCache(Context context) {
		this.context = context;
	}
	
	private void ensureCache(GL10 gl) {
		this.gl = gl;
		// An emptied cache is replaced with a new one, so after evictAll the next lookup starts
		// fresh.
		if(cache==null || cache.size()<=0) {
			cache = new LruCache<EffectFrame, Texture>(10) {
				// 移除的条目释放其纹理和位图
				@Override
				protected void entryRemoved(boolean evicted, EffectFrame key, Texture oldValue, Texture newValue) {
					TextureCache.this.gl.glDeleteTextures(1, new int[] { oldValue.textureId }, 0);
					oldValue.bitmap.recycle();
				}
			};
		}
	}
	
	public Texture getTexture(GL10 gl, EffectFrame frame) {
		ensureCache(gl);
		
		Texture texture = cache.get(frame);
		
		// An entry with a non-positive id counts as a miss and is loaded again.
		if(texture==null || texture.textureId<=0) {
			
			DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
			// The screen's pixel size is passed to the file loader as the target size.
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			
			Bitmap bm = null;
			
			// Type 0 reads the drawable, type 1 path and type 2 altPath. Any other type returns null.
			if(frame.type == 1) {
				bm = BitmapLoader.decodeFile(frame.path, width, height, false, false);
			}
			else if(frame.type == 0) {
				bm = BitmapFactory.decodeResource(context.getResources(), frame.drawableId);
			}
			else if(frame.type == 2) {
				bm = BitmapLoader.decodeFile(frame.altPath, width, height, false, false);
			}
			
			if(bm!=null) {
				int textureId = TextureUploader.upload(gl, bm);
				
				// Only an upload that returns a positive id is cached. Otherwise the value found
				// earlier, possibly null, is returned.
				if(textureId > 0) {
					texture = new Texture();
					texture.bitmap = bm;
					texture.textureId = textureId;
					cache.put(frame, texture);
				}
			}
		}

		return texture;
	}
	
	public void evictAll() {
		if(cache!=null && cache.size() > 0) {
			cache.evictAll();
		}
	}
}
