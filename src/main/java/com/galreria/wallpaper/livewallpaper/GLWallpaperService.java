/*
 * Runs a GLSurfaceView.Renderer for a wallpaper on a private GLThread. Engine callbacks only
 * record state under the thread's lock (surface present, visibility, size, queued events) and wake
 * it; the thread owns all EGL objects and makes every renderer call: onSurfaceCreated once,
 * onSurfaceChanged per resize, onDrawFrame per frame. setRenderer must precede surface creation,
 * where the thread starts, and onDestroy stops and joins it.
 */
package com.galreria.wallpaper.livewallpaper;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * 在壁纸Surface上用自己的GL线程驱动GLSurfaceView.Renderer的WallpaperService。
 */
public abstract class GLWallpaperService extends WallpaperService {
	private static final String TAG = "GLWallpaperService";
	/**
	 * Passed with 1 in the context attribute list.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	public class GLEngine extends Engine {
		private GLSurfaceView.EGLConfigChooser configChooser;
		private GLSurfaceView.Renderer renderer;
		private GLThread glThread;
		/**
		 * Volatile because the GL thread reads it on every pass.
		 */
		private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		private volatile int renderInterval = 20;

		public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
			// Read once when the GL thread starts, so set it before the surface exists.
			configChooser = new ConfigChooserBase.ComponentConfigChooser(red, green, blue, alpha, depth, stencil);
		}

		/**
		 * 创建GL线程对象，Surface创建后才开始运行。只有第一次调用有效。
		 */
		public void setRenderer(GLSurfaceView.Renderer renderer) {
			if (glThread == null) {
				this.renderer = renderer;
				glThread = new GLThread();
			}
		}

		/**
		 * RENDERMODE_WHEN_DIRTY(0)只在需要时绘制，其他值连续绘制
		 */
		public void setRenderMode(int mode) {
			renderMode = mode;
			if (glThread != null) {
				// Passing the current values back only raises dirty, waking the thread to read the
				// new mode.
				glThread.update(glThread.hasSurface, glThread.paused, false);
			}
		}

		/**
		 * 连续绘制时两帧之间的间隔(毫秒)
		 */
		public void setRenderInterval(int ms) {
			renderInterval = ms;
		}

		/**
		 * 在下一帧前于GL线程上执行；没有GL线程或线程已结束时丢弃
		 */
		public void queueEvent(Runnable r) {
			if (glThread != null && r != null) {
				synchronized (glThread.lock) {
					// Checked under the lock so nothing is queued after run's finally has cleared
					// the list.
					if (!glThread.exited && !glThread.done) {
						glThread.events.add(r);
						glThread.lock.notifyAll();
					}
				}
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (glThread != null) {
				// Invisible means paused: the surface is kept but no frames are drawn.
				glThread.update(glThread.hasSurface, !visible, false);
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			if (glThread != null) {
				synchronized (glThread.lock) {
					glThread.holder = holder;
				}
				glThread.update(true, glThread.paused, false);
				// Only the first surface starts the thread; later ones just wake it.
				if (glThread.getState() == Thread.State.NEW) {
					glThread.start();
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (glThread != null) {
				synchronized (glThread.lock) {
					glThread.width = width;
					glThread.height = height;
				}
				// resized makes the thread call onSurfaceChanged with these sizes before its next
				// frame.
				glThread.update(glThread.hasSurface, glThread.paused, true);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			if (glThread != null) {
				glThread.update(false, glThread.paused, false);
				// The GL thread must let go of the window surface before the system destroys it.
				synchronized (glThread.lock) {
					// creatingSurface is waited on too, because a surface being made outside the
					// lock would otherwise appear after return; exited ends the wait if the thread
					// has died.
					while (!glThread.exited && (glThread.eglSurface != null || glThread.creatingSurface)) {
						try {
							glThread.lock.wait();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
			}
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (glThread != null) {
				synchronized (glThread.lock) {
					// The loop returns at its next check, and run's finally then releases EGL.
					glThread.done = true;
					glThread.lock.notifyAll();
				}
				if (glThread.getState() != Thread.State.NEW) {
					try {
						glThread.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		/**
		 * GL线程：持有EGL上下文，按暂停状态、渲染模式和间隔绘制，并执行排队的事件。
		 */
		private class GLThread extends Thread {
			// Guarded by lock, down to eglSurface. hasSurface and paused are only written from the
			// engine's thread, which may therefore read them without the lock.
			final Object lock = new Object();
			final ArrayList<Runnable> events = new ArrayList<Runnable>();
			SurfaceHolder holder;
			/**
			 * creatingSurface spans the surface creation done outside the lock; dirty requests a
			 * frame in WHEN_DIRTY mode.
			 */
			boolean hasSurface, creatingSurface, paused, sizeChanged, dirty, done, exited;
			int width, height;
			EGLSurface eglSurface;
			private final GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory = new RetryWindowSurfaceFactory();
			private EGL10 egl;
			private EGLDisplay display;
			private EGLContext eglContext;

			GLThread() {
				super("GLWallpaperThread");
			}

			/**
			 * 更新状态并唤醒线程，同时请求重绘一帧
			 */
			void update(boolean surface, boolean pause, boolean resized) {
				synchronized (lock) {
					hasSurface = surface;
					paused = pause;
					// OR keeps a resize the thread has not consumed yet.
					sizeChanged |= resized;
					// Every update asks for one frame, so any state change redraws in WHEN_DIRTY
					// mode.
					dirty = true;
					lock.notifyAll();
				}
			}

			@Override
			public void run() {
				try {
					loop();
				} catch (Throwable t) {
					// Without native EGL (Robolectric) getEGL() throws and the thread just ends.
					Log.w(TAG, "GL thread stopped", t);
				} finally {
					try {
						if (egl != null && display != null) {
							synchronized (lock) {
								releaseSurface();
							}
							if (eglContext != null) {
								egl.eglDestroyContext(display, eglContext);
							}
							egl.eglTerminate(display);
						}
					} catch (Throwable t) {
						Log.w(TAG, "EGL teardown failed", t);
					}
					synchronized (lock) {
						exited = true;
						// Queued events are dropped, and queueEvent refuses new ones from now on.
						events.clear();
						lock.notifyAll();
					}
				}
			}

			private void loop() throws InterruptedException {
				egl = (EGL10) EGLContext.getEGL();
				display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				egl.eglInitialize(display, new int[2]);
				// Without a chooser: 8-bit RGB, no alpha, 16-bit depth, no stencil.
				EGLConfig config = (configChooser != null ? configChooser
						: new ConfigChooserBase.ComponentConfigChooser(8, 8, 8, 0, 16, 0)).chooseConfig(egl, display);
				eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
						new int[] { EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE });
				GL10 gl = (GL10) eglContext.getGL();
				// Later window surfaces reuse the same context, so onSurfaceCreated is called only
				// for the first.
				boolean created = false;
				long nextFrame = 0;

				while (true) {
					Runnable event = null;
					SurfaceHolder newHolder = null;
					int w = 0, h = 0;
					synchronized (lock) {
						// Each pass picks one job by priority: exit, queued event, surface
						// release, surface creation, resize, frame.
						while (true) {
							if (done) {
								return;
							}
							if (!events.isEmpty()) {
								event = events.remove(0);
							} else if (!hasSurface) {
								// Released under the lock, then onSurfaceDestroyed is woken.
								if (eglSurface != null) {
									releaseSurface();
									lock.notifyAll();
								}
							} else if (eglSurface == null) {
								newHolder = holder;
								creatingSurface = true;
							} else if (!paused && width > 0 && height > 0) {
								if (sizeChanged) {
									sizeChanged = false;
									w = width;
									h = height;
									break;
								}
								long delay = nextFrame - SystemClock.uptimeMillis();
								// Continuous mode draws once nextFrame has passed; WHEN_DIRTY
								// draws only when dirty. E.g. interval 20 and a swap at 1000 ms
								// give nextFrame 1020, so at 1005 the thread waits 15 ms.
								if (renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY ? delay <= 0 : dirty) {
									dirty = false;
									break;
								}
								if (renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
									// delay is positive here, since delay <= 0 broke out above;
									// wait(0) would block with no timeout.
									lock.wait(delay);
									continue;
								}
							}
							// The event or the creation then runs outside the lock.
							if (event != null || newHolder != null) {
								break;
							}
							lock.wait();
						}
					}

					if (event != null) {
						try {
							// A RuntimeException is logged and skipped so it does not end the
							// thread.
							event.run();
						} catch (RuntimeException e) {
							Log.w(TAG, "queued event failed", e);
						}
					} else if (newHolder != null) {
						EGLSurface surface = surfaceFactory.createWindowSurface(egl, display, config, newHolder);
						synchronized (lock) {
							eglSurface = surface;
							creatingSurface = false;
							// Forces onSurfaceChanged for the new surface before its first frame.
							sizeChanged = true;
							lock.notifyAll();
						}
						egl.eglMakeCurrent(display, surface, surface, eglContext);
						if (!created) {
							created = true;
							renderer.onSurfaceCreated(gl, config);
						}
					} else if (w > 0) {
						// w is positive only when a resize was taken.
						renderer.onSurfaceChanged(gl, w, h);
					} else {
						renderer.onDrawFrame(gl);
						egl.eglSwapBuffers(display, eglSurface);
						// Counted from after the swap, so the interval is the gap between frames.
						nextFrame = SystemClock.uptimeMillis() + renderInterval;
					}
				}
			}

			// Called with lock held.
			private void releaseSurface() {
				if (eglSurface != null) {
					// Unbinds the context first so the surface is not current when destroyed.
					egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
					surfaceFactory.destroySurface(egl, display, eglSurface);
					eglSurface = null;
				}
			}
		}
	}
}
