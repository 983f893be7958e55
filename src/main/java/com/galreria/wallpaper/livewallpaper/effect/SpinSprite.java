/*
 * Draws one sprite with the spin motion, using the motion's scale ramp as its colour and tilting
 * the quad by the motion's fixed rotation.
 */
package com.galreria.wallpaper.livewallpaper.effect;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import com.galreria.gl.Projection;
import com.galreria.gl.ScreenSize;
import com.galreria.photoshow.model.EffectFrame;

public class SpinSprite extends Sprite {

	public SpinSprite(Context context, ScreenSize screenSize, EffectFrame photo,
			TextureCache textureCache) {
		super(context, screenSize, photo, textureCache);
	}
	
	@Override
	protected void initMotion() {	
		this.motion = new SpinMotion();
	}
	
	@Override
	public void draw(GL10 gl) {
		
		if(this.texture==null) {
			this.texture = textureCache.getTexture(gl, photo);
		}
		
		if(this.texture != null && this.texture.textureId > 0) {
		
			if(!this.motion.initialized) {
				Projection proj = this.screenSize.projection();
				this.motion.init(this.texture.bitmap, proj.width(), proj.height(), photo.direction, photo.duration);
			}
			
			// All four colour channels get the same 0 to 0.8 value, so tint and fade change
			// together.
			float alpha = this.motion.getScale();
			gl.glColor4f(alpha, alpha, alpha, alpha);
			
			Projection proj = this.screenSize.projection();
	
			gl.glPushMatrix();
			gl.glLoadIdentity();
			float tx = this.motion.getX()+this.motion.width/2;
			float ty = this.motion.getY()+this.motion.height/2;
			
			gl.glTranslatef(proj.x(tx), proj.y(ty), proj.z());
			// Rotating after translating turns the quad about the sprite's centre rather than the
			// origin.
			gl.glRotatef(this.motion.getRotation(), 0.0f, 0.0f, 1.0f);
			
			screenSize.setSize(this.motion.width, this.motion.height);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.texture.textureId);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, screenSize.vertexBuffer());
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, screenSize.texCoordBuffer());
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			gl.glPopMatrix();
			
			// The GL colour stays set until it is changed, so it is put back to white for the
			// sprites drawn after this one.
			gl.glColor4f(1f, 1f, 1f, 1f);
		}
	}

}
