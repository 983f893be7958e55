/*
 * Window-surface factory for GLSurfaceView that keeps calling eglCreateWindowSurface until it
 * returns non-null, swallowing any throwable and sleeping 10 ms between tries. There is no retry
 * limit, so the calling thread blocks until creation succeeds.
 */
package com.galreria.wallpaper.livewallpaper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * 重复尝试创建窗口Surface，直至成功为止。
 */
class RetryWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory{

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
        while (result == null) {
            try {
                result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
            } catch (Throwable e) {
                // 创建失败时稍后重试
            }
            if (result == null) {
                try {
                    // An interrupted sleep is ignored and the loop continues, so interrupting the
                    // thread does not end the retries.
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                }
            }
        }
        return result;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
