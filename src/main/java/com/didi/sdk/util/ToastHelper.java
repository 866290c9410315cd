package com.didi.sdk.util;

import android.content.Context;

import com.torlaren.popup.ToastUtil;

/**
 * Toasts of the SDK screens. Info, error and completed toasts look the same here; they differ
 * only in how long they stay. A null context shows nothing, since callbacks may run after the
 * screen is gone.
 */
public class ToastHelper {

    public static void showShortInfo(Context context, int resId) {
        if (context != null) {
            ToastUtil.show(context, resId);
        }
    }

    public static void showShortInfo(Context context, String msg) {
        if (context != null) {
            ToastUtil.show(context, msg);
        }
    }

    public static void showShortError(Context context, int resId) {
        showShortInfo(context, resId);
    }

    public static void showShortError(Context context, String msg) {
        showShortInfo(context, msg);
    }

    public static void showShortCompleted(Context context, int resId) {
        showShortInfo(context, resId);
    }

    public static void showShortCompleted(Context context, String msg) {
        showShortInfo(context, msg);
    }

    public static void showLongCompleted(Context context, String msg) {
        if (context != null) {
            ToastUtil.showLong(context, msg);
        }
    }

    public static void showLongError(Context context, String msg) {
        showLongCompleted(context, msg);
    }

    public static void showLongCompleteMessage(Context context, int resId) {
        if (context != null) {
            ToastUtil.showLong(context, resId);
        }
    }
}
