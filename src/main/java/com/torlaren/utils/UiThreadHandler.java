/*
 * Posts runnables to a handler bound to the main looper, so they run on the UI thread.
 */
package com.torlaren.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public class UiThreadHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static boolean post(Runnable runnable) {
        return HANDLER.post(runnable);
    }
}
