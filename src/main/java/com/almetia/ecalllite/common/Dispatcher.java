package com.almetia.ecalllite.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class Dispatcher {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Dispatcher() {
    }

    public static Dispatcher get() {
        return LazyHolder.gDefault;
    }

    private static final class LazyHolder {
        private static final Dispatcher gDefault = new Dispatcher();
    }

    /**
     * Runs the runnable on the main thread after delay milliseconds.
     */
    public void postToMainThreadDelay(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }
}
