/*
 * Shows short or long toasts from any thread by posting each one to the main looper. The four
 * overloads differ only in taking a string resource or a string and in the toast length. All of
 * them share one static Handler, which the first call creates lazily from the caller's application
 * context. Each later call reuses that handler.
 */
package com.torlaren.popup;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Toast工具类
 * 不需要自己处理主线程
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread calls
     * show. It is created by the first call and kept for the life of the process.
     */
    private static Handler sHandler;

    public static void showLong(final Context ctx, final int res) {

        // The application context is used only to reach the main looper; the toast itself still
        // uses the ctx passed in.
        if (sHandler == null) {
            sHandler = new Handler(ctx.getApplicationContext().getMainLooper());
        }

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, res, Toast.LENGTH_LONG).show();
            }
        });

    }

    public static void show(final Context ctx, final int res) {

        if (sHandler == null) {
            sHandler = new Handler(ctx.getApplicationContext().getMainLooper());
        }

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, res, Toast.LENGTH_SHORT).show();
            }
        });


    }

    public static void showLong(final Context ctx, final String res) {

        if (sHandler == null) {
            sHandler = new Handler(ctx.getApplicationContext().getMainLooper());
        }

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, res, Toast.LENGTH_LONG).show();
            }
        });

    }

    public static void show(final Context ctx, final String res) {

        if (sHandler == null) {
            sHandler = new Handler(ctx.getApplicationContext().getMainLooper());
        }

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, res, Toast.LENGTH_SHORT).show();
            }
        });


    }

}
