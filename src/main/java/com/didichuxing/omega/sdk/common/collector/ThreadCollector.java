/*
 * Builds plain-text dumps of threads for diagnostics. getThreadInfo writes one thread's id, name,
 * priority, group, state and stack frames as labelled lines. getAllThreadStacks takes every live
 * thread from Thread.getAllStackTraces and joins each one's getThreadInfo text. Errors are logged
 * and the text gathered so far is still returned.
 */
package com.didichuxing.omega.sdk.common.collector;

import com.didichuxing.omega.sdk.common.utils.OLog;

import java.util.Iterator;
import java.util.Map;

public class ThreadCollector {

    public static String getThreadInfo(Thread thread){
        StringBuilder tmp = new StringBuilder(2048);
        try {
            if (thread != null) {
                tmp.append("threadId").append("： ").append(thread.getId()).append("\n");
                tmp.append("name").append(": ").append(thread.getName()).append("\n");
                tmp.append("priority").append(": ").append(thread.getPriority()).append("\n");
                // The group line is omitted when getThreadGroup returns null, as it does for a
                // thread that has finished.
                if(thread.getThreadGroup() != null) {
                    tmp.append("groupName").append(": ").append(thread.getThreadGroup().getName())
                            .append("\n");
                }
                tmp.append("state").append(": ").append(thread.getState()).append("\n");
                tmp.append("stacktrace").append(": \n");
                StackTraceElement[] traces = thread.getStackTrace();
                // Each frame becomes a line such as "\tat run(Foo.java:42)"; the class name is not
                // written.
                for (StackTraceElement st : traces) {
                    tmp.append("\tat ").append(st.getMethodName()).append("(").append(st.getFileName()).append(":")
                            .append(st.getLineNumber()).append(")\n");
                }
            }
        } catch (Exception e) {
            OLog.e("getThreadInfo Error:" + e.getMessage());
        } finally {
            // Returning from finally hands back whatever was appended before any exception, and an
            // empty string for a null thread.
            return tmp.toString();
        }
    }

    public static String getAllThreadStacks() {
        StringBuilder tmp = new StringBuilder(2048);
        Map<Thread, StackTraceElement[]> allThreadStackTraces = Thread.getAllStackTraces();
        Iterator iterator = allThreadStackTraces.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Only the map's keys are used; getThreadInfo reads each stack again, and a blank line
            // separates threads.
            tmp.append(getThreadInfo((Thread) entry.getKey())).append("\n");
        }
        return tmp.toString();
    }
}
