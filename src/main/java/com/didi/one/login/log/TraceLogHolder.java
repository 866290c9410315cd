/*
 * Lazily created singleton holding the one log listener that TraceUtil forwards to; the nested
 * holder class delays creation until getInstance is first called.
 */
package com.didi.one.login.log;

/**
 * 日志框架注册管理类
 */
public class TraceLogHolder {

    /**
     * Null until setLogListener is called; TraceUtil drops log lines while it is null.
     */
    private TraceLogListener logListener;

    private TraceLogHolder(){
        super();
    }

    public static final TraceLogHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public TraceLogListener getLogListener() {
        return this.logListener;
    }

    /**
     * 设置日志框架的访问监听
     */
    public void setLogListener(TraceLogListener listener) {
        this.logListener = listener;
    }

    private static class SingletonHolder {
        private static final TraceLogHolder INSTANCE = new TraceLogHolder();
    }
}
