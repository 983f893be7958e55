/*
 * Keeps the live sprites for one effect. Each draw may spawn a batch of sprites at an interval set
 * by the config speed, then draws those still moving and drops those whose motion has ended. Each
 * new sprite takes a random frame from the config, and reset empties the list and the texture
 * cache.
 */
package com.galreria.wallpaper.livewallpaper.effect;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.galreria.gl.ScreenSize;
import com.galreria.photoshow.model.EffectConfig;
import com.galreria.photoshow.model.EffectFrame;

public class SpriteLayer {
	protected ScreenSize screenSize;
	protected EffectConfig photoSet;
	protected ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	protected Random random;
	protected long startTime;
	protected Context context;
	protected TextureCache textureCache;
	
	public SpriteLayer(Context context, ScreenSize screenSize, EffectConfig photoSet, TextureCache textureCache) {
		this.context = context;
		this.screenSize = screenSize;
		this.textureCache = textureCache;
		this.photoSet = photoSet;
		random = new Random();
	}
	
	public void reset() {
		sprites.clear();
		textureCache.evictAll();
	}
	
	// effect id 10 uses spinning sprites
	protected Sprite createSprite(EffectFrame frame) {
		return photoSet.id == 10 ? new SpinSprite(context, screenSize, frame, textureCache) : new Sprite(context, screenSize, frame, textureCache);
	}
	
	protected void spawnSprites() {
		boolean firstBatch = false;
		
		// A startTime of 0 marks the first call, which always spawns a batch.
		if(startTime == 0) {
			startTime = SystemClock.uptimeMillis();
			firstBatch = true;
		}
		
		// With speed 4 the interval is 250 ms, and each batch adds photoSet.repeat sprites. With speed
		// 0 the cast gives Integer.MAX_VALUE, so only the first batch spawns.
		if(Math.abs(SystemClock.uptimeMillis()-startTime) >= (int)(1000f/photoSet.speed) || firstBatch) {
			
			int max = photoSet.frames.size(), r, i;
			r = 0;
			
			for(i=0;i<photoSet.repeat;i++) {
				
				// With one frame r stays 0, and draw never calls this method when there are no
				// frames.
				if(max > 1) {
					r = random.nextInt(max);
				}  
				else if(max == 1) {
					r = 0;
				}
				
				sprites.add(createSprite(photoSet.frames.get(r)));
			}
			// The next interval is counted from the end of this batch.
			startTime = SystemClock.uptimeMillis();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void draw(GL10 gl) {
		if(photoSet!=null && !photoSet.frames.isEmpty()) {
			
			spawnSprites();
			
			// Iterating over a copy lets finished sprites be removed from the list inside the
			// loop. A finished sprite is not drawn in the frame it is dropped.
			ArrayList<Sprite> spritesCopy = (ArrayList<Sprite>)sprites.clone();
			
			for(Sprite sprite:spritesCopy) {
				if(!sprite.isFinished()) {
					sprite.draw(gl);
				}
				else {
					sprites.remove(sprite);
				}
			}
		}
	}
}
