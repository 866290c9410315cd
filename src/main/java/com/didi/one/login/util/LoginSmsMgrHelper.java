package com.didi.one.login.util;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

public class LoginSmsMgrHelper {
    /**
     * 启动发短信界面
     *
     * @param context
     * @param receiverAddress
     * @param content
     * @param observer
     * @param listener
     */
    public static void sendSms(Context context, String receiverAddress, String content, LoginSmsMgr.SmsObserver observer, LoginSmsMgr.SmsListener listener) {
        // A null context or an empty address or content returns silently: nothing is registered
        // and no screen opens.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(receiverAddress)) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        LoginSmsMgr.getInstance().sendSms(context, receiverAddress, content, observer, listener);
    }

    /**
     * Unregister the given SmsObserver
     *
     * @param context
     * @param observer
     */
    public static void unregisterSmsObserver(Context context, ContentObserver observer) {
        // Both must be non-null before reaching the resolver.
        if (context == null || observer == null) {
            return;
        }
        LoginSmsMgr.getInstance().unregisterSmsObserver(context, observer);
    }

    /**
     * unregister SmsListener.
     *
     * @param listener
     */
    public static void unregisterSmsListeners(LoginSmsMgr.SmsListener listener) {
        // Removes the listener's registration; a listener is registered at most once.
        LoginSmsMgr.getInstance().unregisterSmsListener(listener);
    }
}
