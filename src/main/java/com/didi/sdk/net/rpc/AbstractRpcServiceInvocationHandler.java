/*
 * Base for RPC invocation handlers: it keeps the Android Context and the URI schemes a handler
 * accepts, and gives every subclass one static thread pool. getScheme returns null and onReady
 * does nothing, so a subclass mainly supplies invoke and the members the other interfaces require.
 */
package com.didi.sdk.net.rpc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractRpcServiceInvocationHandler implements RpcServiceInvocationHandler {

    protected static final int NCPU = Runtime.getRuntime().availableProcessors();

    /**
     * On a 4-core device this gives 5 core threads, and MAXIMUM_POOL_SIZE gives 9.
     */
    protected static final int CORE_POOL_SIZE = NCPU + 1;

    protected static final int MAXIMUM_POOL_SIZE = NCPU * 2 + 1;

    /**
     * Seconds an idle thread above the core size waits before it ends.
     */
    protected static final int KEEP_ALIVE = 1;

    protected static final ThreadFactory DEFAULT_THREAD_FACTORY = new ThreadFactory() {
        private final AtomicLong mCounter = new AtomicLong();

        @Override
        public Thread newThread(Runnable task) {
            final Thread thread = new Thread(task);

            // Threads are named "TheOneNetRPC #1", "#2" and so on, counting up across the whole
            // pool.
            thread.setName(String.format("TheOneNetRPC #%s", mCounter.incrementAndGet()));
            // Daemon threads do not keep the JVM alive on their own.
            thread.setDaemon(true);

            return thread;
        }
    };

    /**
     * Threads beyond the core size are started only once the 128-slot queue is full; when both are
     * full, further tasks are rejected with RejectedExecutionException.
     */
    protected static final ExecutorService THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
            DEFAULT_THREAD_FACTORY);

    private final Context mContext;

    private final String[] mSupportedSchemes;

    public AbstractRpcServiceInvocationHandler(Context context, String... supportedSchemes) {
        mContext = context;
        mSupportedSchemes = supportedSchemes;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    @Deprecated
    public String getScheme() {
        return null;
    }

    @Override
    public String[] getSupportedSchemes() {
        return mSupportedSchemes;
    }

    @Override
    public void onReady(RpcServiceProxyEvent event) {

    }
}
