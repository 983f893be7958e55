/*
 * Keeps the surface size together with its Projection, which setSurfaceSize always updates as a
 * pair, and one shared quad for drawing textures. setSize rewrites the four centred vertices in
 * place, and both buffer getters rewind to position 0 so GL reads from the first float. The
 * constructor fills the fixed texture coordinates once and starts with an empty quad.
 */
package com.galreria.gl;

import android.util.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Surface size, its projection and the shared quad buffers used to draw textured rectangles.
 */
public class ScreenSize {
	private final Projection projection = new Projection();
	private volatile Size size = new Size(0, 0);
	// Reused on every draw, so callers set the quad size right before passing the buffer to GL.
	private final FloatBuffer vertices = allocate(8);
	private final FloatBuffer texCoords = allocate(8);

	ScreenSize() {
		// The bitmap's first row is t = 0, so the top vertices take t = 0 and the image stays
		// upright with y pointing up. Order matches the vertices: bottom-left, bottom-right,
		// top-right, top-left.
		texCoords.put(new float[] { 0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f });
		texCoords.position(0);
		setSize(0, 0);
	}

	private static FloatBuffer allocate(int floats) {
		// Direct storage in native byte order, four bytes per float, which GL pointer calls read.
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public Projection projection() {
		return projection;
	}

	/**
	 * Surface尺寸，Surface报告尺寸前为0x0
	 */
	public Size getSize() {
		return size;
	}

	/**
	 * 由GLRenderer在onSurfaceChanged时调用
	 */
	void setSurfaceSize(int width, int height) {
		size = new Size(width, height);
		projection.setSize(width, height);
	}

	/**
	 * Sets the quad described by vertexBuffer(): width x height pixels centred on the origin.
	 */
	public void setSize(int width, int height) {
		float hw = width / 2f;
		float hh = height / 2f;
		vertices.position(0);
		// E.g. 200x100 gives (-100,-50), (100,-50), (100,50), (-100,50), the same corner order as
		// texCoords.
		vertices.put(-hw).put(-hh);
		vertices.put(hw).put(-hh);
		vertices.put(hw).put(hh);
		vertices.put(-hw).put(hh);
		vertices.position(0);
	}

	/**
	 * 4个顶点(x,y)，按GL_TRIANGLE_FAN绘制
	 */
	public FloatBuffer vertexBuffer() {
		vertices.position(0);
		return vertices;
	}

	/**
	 * 与vertexBuffer()对应的纹理坐标
	 */
	public FloatBuffer texCoordBuffer() {
		texCoords.position(0);
		return texCoords;
	}
}
