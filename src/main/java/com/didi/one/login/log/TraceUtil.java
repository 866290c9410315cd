/*
 * Forwards a log line, prefixed with a fixed SDK tag, to the registered listener, and drops it
 * silently when no listener is set.
 */
package com.didi.one.login.log;

public class TraceUtil {

    public static void addLogWithTab(String log) {
        TraceLogListener listener = TraceLogHolder.getInstance().getLogListener();

        if(listener != null) {
            listener.addLogWithTab("【LoginSDK】" + log);
        }
    }
}
