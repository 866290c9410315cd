package com.didi.one.login.log;

/**
 * The host's log sink for the login flow; TraceUtil hands it every line.
 */
public interface TraceLogListener {
    void addLogWithTab(String log);
}
