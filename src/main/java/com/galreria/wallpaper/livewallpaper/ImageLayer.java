/*
 * Draws one wallpaper image as a textured quad that covers the screen and pans horizontally. The
 * bitmap set beforehand is uploaded on the first draw where the upload returns a positive id; the
 * bitmap is then recycled and a GC requested, and later draws reuse the texture. setOffsets stores
 * the pan values read by draw. releaseTexture deletes the texture once and marks it invalid.
 */
package com.galreria.wallpaper.livewallpaper;

import android.graphics.Bitmap;

import com.galreria.gl.Projection;
import com.galreria.gl.ScreenSize;
import com.galreria.gl.TextureUploader;

import javax.microedition.khronos.opengles.GL10;

public class ImageLayer {

	private ScreenSize screenSize;// 屏幕尺寸相关信息
	private int textureId = -1;
	private int textureWidth;
	private int textureHeight;
	private Bitmap bitmap;
	private float offsetX = 0;
	private float offsetY = 0;
	private boolean textureValid = true;
	private GL10 gl;

	public ImageLayer(ScreenSize screenSize) {
		this.screenSize = screenSize;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setOffsets(float xOffset, float xOffsetStep, float yOffset,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		offsetX = xOffset;
		offsetY = yOffset;
	}

	/**
	 * 通知GcScheduler图层已就绪，请求回收内存。
	 */
	private void notifyLayerReady() {
		GcScheduler gcScheduler = GcScheduler.getInstance();
		if (gcScheduler != null) {
			gcScheduler.requestGc();
		}
	}

	public void draw(GL10 gl, float alpha) {
		this.gl = gl;
		if (textureId <= 0) {
			// Upload is retried on every draw until it returns a positive id; only then are the
			// size fields filled and the bitmap dropped.
			textureId = TextureUploader.upload(gl, bitmap);
			if (textureId > 0) {
				textureWidth = bitmap.getWidth();
				textureHeight = bitmap.getHeight();

				// 立即回收位图
				recycleBitmap();

				// 通知内存管理层当前有图层已准备就绪
				notifyLayerReady();
			}
		}
		if (textureId > 0) {
			// Alpha in every channel fades colour along with opacity; the colour is reset to
			// opaque white afterwards so later draws are not tinted.
			gl.glColor4f(alpha, alpha, alpha, alpha);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			Projection proj = screenSize.projection();
			int screenWidth = proj.width();
			int screenHeight = proj.height();
			int sW = textureWidth;
			int sH = textureHeight;
			float scale;
			// Cover scaling compares cross products to avoid division. For a 1000x500 texture on a
			// 720x1280 screen, 1000*1280 > 720*500, so scale = 1280/500 = 2.56, giving a 2560x1280
			// quad that fills the height and overflows the width.
			if (sW * screenHeight > screenWidth * sH) {
				scale = (float) screenHeight / sH;
			} else {
				scale = (float) screenWidth / sW;
			}
			sW = (int) (sW * scale + 0.5f);
			sH = (int) (sH * scale + 0.5f);
			int availableWidth = screenWidth - sW;
			// In that example availableWidth is -1840, so offsetX 0 puts the left edge at 0 and
			// 0.5 gives -920, centring the image.
			int offset = (int) (availableWidth * offsetX);
			float left = availableWidth / 2;
			// offsetY holds the home screen's x step, which GLLiveWallpaperService hands on in the
			// yOffset place. Below 0.01 (no pages) the image stays centred; otherwise its left edge
			// follows offsetX.
			if (offsetY >= 0.01f) {
				left = offset;
			}
			// left and top become the quad's centre in screen pixels, which proj.x and proj.y turn
			// into GL coordinates.
			left += sW / 2;
			float top = (screenHeight - sH) / 2;
			top += sH / 2;
			gl.glTranslatef(proj.x(left), proj.y(top), proj.z());
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			screenSize.setSize(sW, sH);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, screenSize.vertexBuffer());
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, screenSize.texCoordBuffer());
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			gl.glPopMatrix();
			gl.glColor4f(1, 1, 1, 1);
		}
	}

	/**
	 * 回收位图
	 */
	public void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	public void releaseTexture(GL10 gl) {
		if (isTextureValid() && textureId > 0) {
			int[] textures = new int[] { textureId };
			try {
				gl.glDeleteTextures(textures.length, textures, 0);
				gl.glFlush();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// The flag is cleared even when deletion throws, so deletion is attempted at most
			// once.
			textureValid = false;
		}
	}

	public boolean isTextureValid() {
		return textureValid;
	}
}
