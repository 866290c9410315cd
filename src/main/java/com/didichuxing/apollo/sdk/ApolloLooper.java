/*
 * Periodically asks a single IApollo to check for updates, first after one interval and then once
 * per interval, in milliseconds. A process-wide instance is created on the first getInstance call.
 * startup schedules the repeating task and shutdown stops it. A shared running flag blocks a
 * second startup and makes runs that begin after shutdown return early. Two scheduling paths
 * exist: a Timer one in the private methods and a thread-pool one in the public methods, and both
 * read mInterval only when scheduling.
 */
package com.didichuxing.apollo.sdk;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApolloLooper {

    private final static long INTERVAL_MIN = 5000;
    private final static long INTERVAL_DEFAULT = 15 * 60 * 1000; // 15min

    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private long mInterval = INTERVAL_DEFAULT;

    private volatile boolean mIsRunning = false;
    private IApollo mApollo;

    private static volatile ApolloLooper sInstance;

    private ApolloLooper(IApollo apollo) {
        this.mApollo = apollo;
    }

    /**
     * Later calls return the first instance and ignore their argument, so the IApollo passed first
     * is the one that gets polled.
     */
    public static ApolloLooper getInstance(IApollo apollo) {
        if (sInstance == null) {
            synchronized (ApolloLooper.class) {
                if (sInstance == null) {
                    sInstance = new ApolloLooper(apollo);
                }
            }
        }
        return sInstance;
    }

    private synchronized void _startup() {
        if (mIsRunning) return;

        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!mIsRunning) {
                    // mIsRunning == false 时终止
                    return;
                }

                if (mApollo != null) {
                    mApollo.checkUpdate();
                }
            }
        };
        // The interval is read only here, so a setInterval call after startup takes effect only on
        // the next startup.
        mTimer.schedule(mTimerTask, mInterval, mInterval);
        mIsRunning = true;
    }

    private synchronized void _shutdown() {
        mIsRunning = false;
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    public synchronized void startup() {
        if (mIsRunning) return;

        // ThreadPool
        if (mScheduledThreadPoolExecutor != null && !mScheduledThreadPoolExecutor.isShutdown()) {
            // A pool left from an earlier start is stopped first, so its task does not stay
            // scheduled alongside the new one.
            mScheduledThreadPoolExecutor.shutdownNow();
        }
        mScheduledThreadPoolExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);

        // Task
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!mIsRunning) {
                    // mIsRunning == false 是终止
                    return;
                }

                if (mApollo != null) {
                    mApollo.checkUpdate();
                }
            }
        };

        // start looper
        mScheduledThreadPoolExecutor.scheduleAtFixedRate(runnable, mInterval, mInterval, TimeUnit.MILLISECONDS);
        mIsRunning = true;
    }

    public synchronized void shutdown() {
        // Cleared before the pool stops, so any run that starts after this point returns without
        // calling checkUpdate.
        mIsRunning = false;
        if (mScheduledThreadPoolExecutor != null) {
            mScheduledThreadPoolExecutor.shutdownNow();
        }
    }

    public void setInterval(long interval) {
        // 至少 5 秒
        if (interval < ApolloLooper.INTERVAL_MIN) {
            mInterval = ApolloLooper.INTERVAL_MIN;
        } else {
            mInterval = interval;
        }
    }


}
