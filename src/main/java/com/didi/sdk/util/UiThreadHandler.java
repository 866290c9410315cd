package com.didi.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public class UiThreadHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Always posts, also from the main thread, so the runnable runs after the current message.
     */
    public static boolean post(Runnable runnable) {
        return HANDLER.post(runnable);
    }
}
