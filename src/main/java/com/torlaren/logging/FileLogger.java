/*
 * Writes log lines that are already formatted to the current config's file on one background
 * thread, so lines are appended in the order they were submitted and callers don't wait on disk
 * I/O. The executor is created on first use and created again if it was shut down.
 */
package com.torlaren.logging;

import android.util.Log;

import com.torlaren.utils.ClosableUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件日志管理
 */

public class FileLogger {
    /**
     * 一个转储线程,避免频繁创建线程
     */
    private static ExecutorService executor = null;

    private static File file = null;
    protected static final String TAG = "Log2File";

    protected static ExecutorService getExecutor() {
        return executor;
    }
    protected static void setExecutor(ExecutorService executor) {
        FileLogger.executor = executor;
    }

    /**
     * 将日志转储到本地，及FileWriter
     *
     * @param message
     */
    protected static void log2file(final String message) {
        // A shut-down executor would reject the task, so a fresh single-thread one replaces it.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        if (null != executor) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BufferedWriter writer = null;
                    try {
                        // getWriter may rotate the file and opens an appending writer when none is
                        // cached. Flushing after every line keeps the file current.
                        writer = FLog.getConfig().getWriter();
                        writer.write(message);
                        writer.newLine();
                        writer.flush();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        ClosableUtil.close(writer);
                        // The config opens a new writer for the next line.
                        FLog.getConfig().bufferedWriter = null;
                    }
                }
            });
        }
    }

}
