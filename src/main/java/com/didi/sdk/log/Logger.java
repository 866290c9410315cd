package com.didi.sdk.log;

import com.torlaren.logging.FLog;

/**
 * Debug log of the SDK libraries, written through the app's log.
 */
public class Logger {

    public static void d(String text) {
        FLog.d(text);
    }
}
