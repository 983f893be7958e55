/*
 * Holds a single shared instance that runs System.gc() on the handler passed to init, which must
 * be called before getInstance. requestGc replaces any pending run with one 1.5 s later.
 */
package com.galreria.wallpaper.livewallpaper;

import android.os.Handler;

public class GcScheduler {
    private static GcScheduler instance;
    private int counter = 0;
    private int intervalMs;

    private Runnable gcTask = new Runnable() {
        @Override
        public void run() {
            System.gc();
        }
    };

    private Handler handler;

    private GcScheduler(Handler handler) {
        this.handler = handler;
    }

    public static void init(Handler handler) {
        instance = new GcScheduler(handler);
    }

    public static GcScheduler getInstance() {
        return instance;
    }

    public void setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public void requestGc() {
        // Intervals above 55 s request a gc on every call. Shorter intervals request one only on
        // every tenth call, since counter climbs to 9 before a call posts and resets it.
        if (intervalMs > 55000) {
            handler.removeCallbacks(gcTask);
            handler.postDelayed(gcTask, 1500);
        } else if (counter > 8) {
            handler.removeCallbacks(gcTask);
            handler.postDelayed(gcTask, 1500);
            counter = 0;
        } else {
            counter++;
        }
    }
}
