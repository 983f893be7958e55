/*
 * Draws one textured quad that follows a Motion. The texture is fetched lazily from the shared
 * cache on the GL thread. The motion is set up only once a texture exists, because its size comes
 * from the bitmap. On each frame the quad is moved to the motion's current centre, and isFinished
 * reads flags the motion sets during draw.
 */
package com.galreria.wallpaper.livewallpaper.effect;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import com.galreria.gl.Projection;
import com.galreria.gl.ScreenSize;
import com.galreria.photoshow.model.EffectFrame;

public class Sprite {
	protected ScreenSize screenSize;
	protected Context context;
	protected EffectFrame photo;
	protected Motion motion;
	protected Texture texture;
	protected TextureCache textureCache;
	
	public Sprite(Context context, ScreenSize screenSize, EffectFrame photo, TextureCache textureCache) {
		this.context = context;
		this.screenSize = screenSize;
		this.textureCache = textureCache;
		this.photo = photo;
		
		// Subclasses override this hook to supply another motion, and it runs inside this
		// constructor.
		initMotion();
	}
	
	protected void initMotion() {
		this.motion = new Motion();
	}
	
	public void draw(GL10 gl) {
		if(texture==null) {
			texture = textureCache.getTexture(gl, photo);
		}
		
		// If the cache returns no texture, the lookup is tried again on the next frame.
		if(texture != null && texture.textureId > 0) {
		
			if(!this.motion.initialized) {
				Projection proj = this.screenSize.projection();
				this.motion.init(texture.bitmap, proj.width(), proj.height(), photo.direction, photo.duration);
			}
			
			Projection proj = this.screenSize.projection();
	
			gl.glPushMatrix();
			gl.glLoadIdentity();
			// The top-left position plus half the size gives the centre that the quad is
			// translated to.
			float tx = this.motion.getX()+this.motion.width/2;
			float ty = this.motion.getY()+this.motion.height/2;
			
			gl.glTranslatef(proj.x(tx), proj.y(ty), proj.z());
			
			// screenSize is shared by every sprite, so its quad size is set right before each draw.
			screenSize.setSize(this.motion.width, this.motion.height);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, screenSize.vertexBuffer());
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, screenSize.texCoordBuffer());
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			gl.glPopMatrix();
		}
	}
	
	public boolean isFinished() {
		return this.motion.isDone();
	}

}
