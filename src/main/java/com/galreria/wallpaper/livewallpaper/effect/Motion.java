/*
 * Moves one sprite along a straight line across the screen over a random time, with its scale held
 * at 1. init picks the size, start and end points and duration once from the bitmap and screen
 * size, and getX, getY and getScale then interpolate linearly from elapsed uptime. isDone turns
 * true only after both getX and getY have been called past the duration, because those calls set
 * the flags it reads.
 */
package com.galreria.wallpaper.livewallpaper.effect;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.Random;

public class Motion {
	int startX, startY, endX, endY;
	float startScale, endScale;
	long startTime;
	int side;
	int width, height, duration;
	int screenWidth, screenHeight;
	float rotation = 0;
	boolean initialized = false;
	/**
	 * getX sets bit 1 and getY sets bit 2 once time runs out, and nothing clears them.
	 */
	int flags = 0;
	Random random;

	public Motion() {
		this.random = new Random();
	}
	
	public int getX() {
		long timeElapsed = Math.abs(SystemClock.uptimeMillis()-this.startTime);

		// Return the end x when the image has reached the other end of the screen
		if (timeElapsed > this.duration) {
			flags |= 1;
			return this.endX;
		}

		// The interpolation uses long integer arithmetic: startX 100, endX 300, duration 2000 and
		// 500 ms elapsed give 100 + 500*200/2000 = 150.
		return (int)(startX + timeElapsed * (this.endX - this.startX) / this.duration);
	}
	
	public int getY() {
		long timeElapsed = Math.abs(SystemClock.uptimeMillis()-this.startTime);

		// Return the end y when the image has reached the other end of the screen
		if (timeElapsed > this.duration) {
			flags |= 2;
			return this.endY;
		}

		return (int)(this.startY + timeElapsed * (this.endY - this.startY) / duration);
	}
	
	public float getScale() {
		long timeElapsed = Math.abs(SystemClock.uptimeMillis()-this.startTime);
		
		if ((timeElapsed > duration)) {
			return this.endScale;
		}
		
		return startScale + (timeElapsed * (endScale - startScale) / duration);
	}
	
	public float getRotation() {
		return this.rotation;
	}
	
	public boolean isDone() {
		boolean x = (flags&1)!=0;
		boolean y = (flags&2)!=0;
		
		return x && y;
	}
	
	public void init(Bitmap bm, int screenWidth, int screenHeight, int side, int duration) {
		if(!this.initialized && bm!=null) {
			this.initialized = true;
			this.startScale = 1f;
			this.endScale = 1f;
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
			this.side = side;
			int minSize = bm.getWidth()/3;
			if(minSize <= 0) {
				minSize = 1;
			}
			// Width falls between minSize and 3*minSize-1, so a 300-pixel bitmap gives 100 to 299,
			// and height keeps the bitmap's aspect ratio.
			this.width = minSize + random.nextInt(minSize*2);
			this.height = (this.width*bm.getHeight())/bm.getWidth();
			this.startTime = SystemClock.uptimeMillis();
			int spawnWidth = (screenWidth - screenWidth/20); 
			if(spawnWidth<=0) {
				spawnWidth = 1;
			}
			
			int minLength = screenWidth/5;
			// The duration used falls between duration and 2*duration-1, and the bound must be
			// positive for nextInt.
			this.duration = duration + random.nextInt(duration); 
			
			// Side 1 moves y from screenHeight+height to -height, and side 0 moves it from -height
			// to screenHeight. Both shift x by a fifth of the screen width, adding it for an even
			// startX and subtracting it for an odd one.
			if(this.side==1) {
				this.startY = this.height+screenHeight;
				this.endY = -1*this.height;
				this.startX = random.nextInt(spawnWidth);
				if(this.startX < screenWidth/20) {
					this.startX = screenWidth/20;
				}
				if((this.startX%2)==0) {
					this.endX = this.startX+minLength;
				}
				else {
					this.endX = this.startX-minLength;
				}
			}
			else if(this.side==0) {
				this.startY = -1*this.height;
				this.endY = screenHeight;
				this.startX = random.nextInt(spawnWidth);
				if(this.startX < screenWidth/20) {
					this.startX = screenWidth/20;
				}
				if((this.startX%2)==0) {
					this.endX = this.startX+minLength;
				}
				else {
					this.endX = this.startX-minLength;
				}
			}
		}
	}
}
