/*
 * Changes the base motion so that its scale ramps from 0 to 0.8 over a short spin time and then
 * holds. Meanwhile y runs from -height to screenHeight and x shifts left at a fixed tilt. init
 * sets all of this once, and the rotation never changes afterwards.
 */
package com.galreria.wallpaper.livewallpaper.effect;

import android.graphics.Bitmap;
import android.os.SystemClock;

public class SpinMotion extends Motion {

	private int spinDuration = 750;
	
	@Override
	public float getScale() {
		long timeElapsed = Math.abs(SystemClock.uptimeMillis()-this.startTime);
		
		// The ramp is timed by spinDuration rather than duration, so it ends before the movement
		// does.
		if ((timeElapsed > this.spinDuration)) {
			return this.endScale;
		}
		
		return this.startScale+((float)timeElapsed*(this.endScale-this.startScale)/(float)this.spinDuration);
	}

	@Override
	public void init(Bitmap bm, int screenWidth, int screenHeight, int side, int duration) {
		if(!this.initialized && bm!=null) {
			this.initialized = true;
			this.duration = duration;
			this.spinDuration = duration/2;
			this.startScale = 0f;
			this.endScale = 0.8f;
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
			this.side = side;
			int minSize = bm.getWidth()/3;
			if(minSize > 0) {
				this.width = minSize + random.nextInt(minSize*2);
			}
			else {
				this.width = bm.getWidth();
			}
			// Height is chosen apart from width, between 60% and 100% of the bitmap height, so 500
			// gives 300 to 499 and the aspect ratio is not kept.
			int minHeight = (bm.getHeight()*3)/5;
			int heightRange = bm.getHeight()-minHeight;
			if(heightRange > 0) {
				this.height = minHeight + random.nextInt(heightRange);
			}
			else {
				this.height = bm.getHeight();
			}
			this.startTime = SystemClock.uptimeMillis();
			int spawnWidth = (screenWidth + screenWidth/10); 
			
			int minLength = screenWidth/5;
			// This gives 750 to 1499 ms.
			this.spinDuration = (random.nextInt(1500) + 1500)/2; 
			
			this.startY = -1*this.height;
			this.endY = screenHeight;
			this.startX = random.nextInt(spawnWidth);
			if(this.startX < screenWidth/10) {
				this.startX = screenWidth/10;
			}
			this.endX = this.startX-minLength;
			// drift is always screenWidth/5. For a 1000 by 2000 screen and height 400, 200/2400
			// gives a rotation of about -4.8 degrees.
			float drift = Math.abs(this.startX-this.endX);
			float fall = Math.abs(this.startY-this.endY);
			
			// The tilt comes from the ratio of drift to fall distance, in degrees and negated.
			// fall is at least screenHeight plus height.
			this.rotation = (float)-Math.toDegrees(Math.tanh(drift/fall));
		}
	}
}
