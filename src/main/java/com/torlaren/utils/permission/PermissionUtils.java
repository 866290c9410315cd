/*
 * Checks and requests runtime permissions, passing requests one at a time through a static FIFO
 * queue. requestPermission answers at once when everything is already granted. Otherwise, on the
 * main thread, it enqueues the permission array with its listener, and if the queue was empty it
 * launches PermissionReqActivity for the head entry. The activity calls handleResult, which pops
 * the head, notifies its listener, and then either launches the next queued request with the
 * stored context or clears that context.
 */
package com.torlaren.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.LinkedList;

/**
 * 针对6.0权限动态申请功能的封装，可以方便的进行权限检查和发起申请
 * <p/>
 * 例如说使用允许用户访问权限，需要在manifest中注册
 * <uses-permission android:name="android.permission.GET_ACCOUNTS" />
 * <p/>
 * String requestPermission="android.permission.GET_ACCOUNTS";
 * if(!checkPermissions(this, new String[]{requestPermission})){
 * requestPermission(this, new String[]{requestPermission}, new PermissionReqListener(){
 *
 * @Override public void onAllGranted(){
 * return;
 * }
 * @Override public void onNotAllGranted(boolean[] granteds) {
 * return;
 * }
 * });
 * }
 */
public final class PermissionUtils {
    //进行权限申请时候的队列，当进行权限申请的时候需要进行排队
    private static LinkedList<Pair<String[], PermissionReqListener>> sRequestQueue = new LinkedList<>();

    //当前进行权限申请请求的context
    private static Context sContext;

    /**
     * 检查指定的权限是否通过了授权，所有权限都通过才算是通过了授权。如果权限全部传入空，则返回true，表示通过了授权
     * 例如说使用允许用户访问权限，需要在manifest中注册
     * <uses-permission android:name="android.permission.GET_ACCOUNTS" />
     * 每个权限必须是在Manifest中注册了的
     *
     * @param context     要进行权限检查和请求的context
     * @param permissions 要检查的权限组
     * @return 是否通过了权限认证
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if (context == null) {
            throw new RuntimeException("context should be non-null");
        }
        if (permissions == null || permissions.length <= 0) {
            return true;
        }
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            // Blank entries are skipped, so an array holding only empty strings also returns true.
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 进行权限的申请获取，并且在获取权限认证的时候进行主动回调
     *
     * @param context     让用户进行权限认证的context，可以是Activity Service
     * @param permissions 要从用户那边获取的权限
     * @param listener    权限申请的回调，如果权限已经通过了，会即时返回，如果要申请的权限没有全部申请通过，则在用户有时间的时候进行回调。
     */
    public static void requestPermission(Context context, String[] permissions, PermissionReqListener listener) {
        if (context == null) {
            throw new RuntimeException("context should be non-null");
        }
        if (checkPermissions(context, permissions)) {
            listener.onAllGranted();
            return;
        }
        // A request made off the main thread returns here without enqueuing, and neither listener
        // method is called.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return;
        }
        //唤起权限申请
        if (sRequestQueue.size() == 0) {
            sRequestQueue.addLast(new Pair<>(permissions, listener));
            // The first requester's context is kept and reused to launch every later queued
            // request until the queue drains.
            sContext = context;
            handleHeadRequest(sContext);
        } else {
            sRequestQueue.addLast(new Pair<>(permissions, listener));
        }
    }

    /**
     * 处理队列头上的权限请求，也就是用户正在等待进行权限有无的检查
     *
     * @param context 用户权限申请的context
     */
    private static void handleHeadRequest(Context context) {
        Intent intent = new Intent(context, PermissionReqActivity.class);
        intent.putExtra(PermissionReqActivity.EXTRA_PERMISSIONS, sRequestQueue.getFirst().first);
        // Starting an activity from a non-Activity context such as a Service needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 处理Activity中返回的权限认证结果，主要是唤醒等待的用户task
     *
     * @param granted 权限是否都通过
     * @param state   如果没有全部通过，每个权限的通过状态
     */
    static void handleResult(boolean granted, boolean[] state) {
        // Pops the request whose dialog just closed; if its listener is null the result is
        // dropped.
        Pair<String[], PermissionReqListener> request = sRequestQueue.removeFirst();
        if (request.second != null) {
            if (granted) {
                request.second.onAllGranted();
            } else {
                request.second.onNotAllGranted(state);
            }
        }

        // Moves on to the next waiting request with the stored context, or clears that context
        // once nothing is pending.
        if (sRequestQueue.size() > 0) {
            handleHeadRequest(sContext);
        } else {
            sContext = null;
        }
    }
}
