/*
 * Maps pixel positions to GL coordinates with the origin at the screen centre and y pointing up,
 * using the size ScreenSize.setSurfaceSize stores in volatile fields.
 */
package com.galreria.gl;

/**
 * 屏幕像素坐标（左上角为原点，y向下）到以屏幕中心为原点的正交投影GL坐标的换算。
 */
public class Projection {
	private volatile int width;
	private volatile int height;

	Projection() {
	}

	/**
	 * 由ScreenSize在Surface尺寸变化时更新
	 */
	void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	/**
	 * 像素x转GL x，屏幕中心为0
	 */
	public float x(float px) {
		// E.g. width 1080: px 0 gives -540 and px 540 gives 0.
		return px - width / 2f;
	}

	/**
	 * 像素y（向下）转GL y（向上），屏幕中心为0
	 */
	public float y(float py) {
		// E.g. height 1920: py 0 gives 960.
		return height / 2f - py;
	}

	/**
	 * 所有图层都画在z=0平面上
	 */
	public float z() {
		return 0f;
	}
}
