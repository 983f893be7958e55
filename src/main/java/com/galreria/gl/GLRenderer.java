/*
 * Sets fixed GL state once per surface, rebuilds a centred pixel projection on each resize and
 * clears the colour buffer each frame, calling the listener after each of these steps.
 */
package com.galreria.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Sets up GL for alpha-blended textured 2D quads in pixel units and forwards the frames to a listener.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

	/**
	 * 渲染回调，在GL线程上调用
	 */
	public interface RenderListener {
		void onSurfaceCreated(GL10 gl);

		void onSurfaceChanged(GL10 gl, ScreenSize screenSize);

		void onDrawFrame(GL10 gl);
	}

	private final ScreenSize screenSize = new ScreenSize();
	private volatile RenderListener listener;

	public GLRenderer() {
	}

	public void setRenderListener(RenderListener l) {
		listener = l;
	}

	public ScreenSize getScreenSize() {
		return screenSize;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 1f);
		// With depth testing off, later draws cover earlier ones, so draw order decides the
		// layering.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Layers multiply their colour by alpha themselves, so the source is added unscaled.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Vertex and texture coordinate arrays stay enabled, so every draw needs both pointers
		// set.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(1f, 1f, 1f, 1f);

		// The volatile field is read once into a local, so a listener swapped from another thread
		// cannot change between the check and the call.
		RenderListener l = listener;
		if (l != null) {
			l.onSurfaceCreated(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		// 正交投影，原点在屏幕中心，单位为像素
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Example: a 1080 by 1920 surface spans x from -540 to 540 and y from -960 to 960, with y
		// pointing up.
		gl.glOrthof(-width / 2f, width / 2f, -height / 2f, height / 2f, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The size is stored before the listener runs, so the listener sees the new values.
		screenSize.setSurfaceSize(width, height);

		RenderListener l = listener;
		if (l != null) {
			l.onSurfaceChanged(gl, screenSize);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		RenderListener l = listener;
		if (l != null) {
			l.onDrawFrame(gl);
		}
	}
}
