/*
 * Picks an EGL configuration for a GLSurfaceView-style surface. chooseConfig asks EGL for every
 * config matching a fixed attribute list, then hands them to a subclass's selectConfig. An empty
 * match and a null pick both end in IllegalArgumentException. ComponentConfigChooser builds the
 * list from requested channel, depth and stencil sizes and picks the config whose colour sizes are
 * nearest its targets; Rgb565ConfigChooser reuses that scoring with 5-6-5 colour targets.
 */
package com.galreria.wallpaper.livewallpaper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class ConfigChooserBase implements GLSurfaceView.EGLConfigChooser {
	protected int[] configSpec;

	public ConfigChooserBase(int[] configSpec) {
		this.configSpec = configSpec;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// This first call passes a null array only to learn how many configs match; the second
		// call fills an array of exactly that length.
		egl.eglChooseConfig(display, configSpec, null, 0, num_config);
		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configSpec, configs, numConfigs,
				num_config);
		EGLConfig config = selectConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}

	abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs);

	public static class ComponentConfigChooser extends ConfigChooserBase {
		public ComponentConfigChooser(int redSize, int greenSize, int blueSize,
				int alphaSize, int depthSize, int stencilSize) {
			super(new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE,
					greenSize, EGL10.EGL_BLUE_SIZE, blueSize,
					EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE,
					depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize,
					EGL10.EGL_NONE });
			mRedSize = redSize;
			mGreenSize = greenSize;
			mBlueSize = blueSize;
			mAlphaSize = alphaSize;
			mDepthSize = depthSize;
			mStencilSize = stencilSize;
		}

		@Override
		public EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs) {
			EGLConfig closestConfig = null;
			// Only configs meeting the depth and stencil minimums are scored, by summed absolute
			// differences in red, green, blue and alpha bits. The strict less-than keeps the first
			// config on ties, and any distance of 1000 or more is never picked, leaving null.
			int closestDistance = 1000;

			for (EGLConfig config : configs) {
				int d = findConfigAttrib(egl, display, config,
						EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config,
						EGL10.EGL_STENCIL_SIZE, 0);
				if (d >= mDepthSize && s >= mStencilSize) {
					int r = findConfigAttrib(egl, display, config,
							EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttrib(egl, display, config,
							EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttrib(egl, display, config,
							EGL10.EGL_BLUE_SIZE, 0);
					int a = findConfigAttrib(egl, display, config,
							EGL10.EGL_ALPHA_SIZE, 0);
					int distance = Math.abs(r - mRedSize) + Math.abs(g - mGreenSize)
							+ Math.abs(b - mBlueSize) + Math.abs(a - mAlphaSize);
					if (distance < closestDistance) {
						closestDistance = distance;
						closestConfig = config;
					}
				}
			}
			return closestConfig;
		}

		private int findConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {

			// A failed query yields defaultValue, which every caller here passes as 0, so an
			// unreadable depth or stencil size fails any non-zero requirement.
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

		protected int mRedSize;
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize;
		/**
		 * Single-element output array that eglGetConfigAttrib writes into, reused by every lookup.
		 */
		private int[] mValue = new int[1];
	}

	/**
	 * This class will choose a RGB_565 surface with or without a depth buffer.
	 */
	public static class Rgb565ConfigChooser extends ComponentConfigChooser {
		public Rgb565ConfigChooser(boolean haveDepth) {
			// The attribute list sent to EGL is built from 4, 4, 4, so configs with at least four
			// bits per colour channel come back; the fields set afterwards change only the scoring
			// targets. A 5-6-5 config without alpha scores 0, while 8-8-8-8 scores 3 + 2 + 3 + 8 =
			// 16, so 5-6-5 wins.
			super(4, 4, 4, 0, haveDepth ? 16 : 0, 0);
			mRedSize = 5;
			mGreenSize = 6;
			mBlueSize = 5;
		} 
	} 
}
