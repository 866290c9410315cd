/*
 * Runs reports and location checks on one background Looper thread that the constructor starts.
 * Every public send, report and post call goes through prepare, which restarts the thread if it is
 * not running. prepare waits up to 500 ms for it and silently drops the work if the thread is
 * still not ready. Messages come back to handleMessage on that thread. There, reports are encoded
 * once, sent through the dispatcher and retried with growing delays, and location-check requests
 * are forwarded to SecurityManager.
 */
package com.didi.security.wireless;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SecurityController {
    public static final int MSG_TYPE_UNKNOWN = 0;
    public static final int MSG_TYPE_REPORT = 1;
    public static final int MSG_TYPE_START_LOC_CHECK = 2;

    private static final int REPORT_RETRY_MAX = 10;
    /**
     * One hour in milliseconds. A retry delay at or above it ends the retries.
     */
    private static final long REPORT_RETRY_DELAY_MAX = 1000 * 60 * 60 * 1;

    private static SecurityController mInstance = null;

    /**
     * Guards mRun and the Handler creation, and is the monitor that prepare waits on for the
     * thread to start.
     */
    private Object mLock = new Object();
    private volatile boolean mRun;
    private Handler mHandler;

    private Context mContext;
    private ISecurityDispatcher mDispatcher;

    private SecurityController(Context context) {
        mContext = context;
        mRun = false;
        this.start();
    }

    /**
     * Lazily creates the single instance; only the context from the first call is kept.
     */
    public static SecurityController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SecurityController(context);
        }
        return mInstance;
    }

    protected void setDispatcher(ISecurityDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public String getUserPhone() {
        // Requires setDispatcher to have been called first; otherwise mDispatcher is null and this
        // throws.
        return mDispatcher.getPhone();
    }

    public void send(int msgType) {
        this.sendDelayed(msgType, 0);
    }

    public void sendDelayed(int msgType, long delay) {
        if (prepare()) {
            mHandler.sendMessageDelayed(this.obtainMessage(msgType, 0, 0, null), delay);
        }
    }

    public void report(SecurityMessage msg) {
        reportDelayed(msg, 0);
    }

    public void reportDelayed(SecurityMessage msg, long delay) {
        if (prepare()) {
            mHandler.sendMessageDelayed(this.obtainMessage(MSG_TYPE_REPORT, 0, 0, msg), delay);
        }
    }

    public void post(Runnable r) {
        this.postDelayed(r, 0);
    }

    public void postDelayed(Runnable r, long delay) {
        if (prepare()) {
            mHandler.postDelayed(r, delay);
        }
    }

    public void start() {
        // This check is made without the lock, so two callers may both start threads. The re-check
        // under the lock makes the later thread return without looping.
        if (!mRun) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    synchronized (mLock) {
                        if (mRun) {
                            return;
                        }
                        // Must come before creating the Handler, because the no-argument Handler
                        // binds to the current thread's Looper.
                        Looper.prepare();
                        mHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                SecurityController.this.handleMessage(msg);
                            }
                        };
                        mRun = true;
                        // Wakes any prepare call waiting for the Handler to exist.
                        mLock.notifyAll();
                    }
                    // Blocks until the Looper quits. Then mRun is cleared so that the next prepare
                    // starts a new thread.
                    Looper.loop();
                    synchronized (mLock) {
                        mRun = false;
                    }
                }
            };
            thread.start();
        }
    }

    private boolean prepare() {
        if (!mRun) {
            this.start();
            synchronized (mLock) {
                if (!mRun) {
                    try {
                        // A bounded wait: if the thread is not ready within 500 ms, prepare
                        // returns false and the caller's message is dropped.
                        mLock.wait(500);
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }
        return mRun;
    }

    private Message obtainMessage(int what, int arg1, int arg2, Object msg) {
        return mHandler.obtainMessage(what, arg1, arg2, msg);
    }

    private Message obtainRetryMessage(Message retryTarget) {
        // arg1 carries the number of attempts already made and goes up by one with each retry.
        return this.obtainMessage(retryTarget.what, retryTarget.arg1 + 1, retryTarget.arg2, retryTarget.obj);
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TYPE_REPORT:
                handleReport(msg);
                break;
            case MSG_TYPE_START_LOC_CHECK:
                SecurityManager.startLocationCheck();
                break;
        }
    }

    private void handleReport(Message msg) {
        // Reports are dropped without a dispatcher or a SecurityMessage payload.
        if (mDispatcher == null || msg == null || msg.obj == null || !(msg.obj instanceof SecurityMessage)) {
            return;
        }

        SecurityMessage message = (SecurityMessage) msg.obj;
        if (message.finalData == null) {
            // The encoded bytes are cached on the message, so retries resend the same data without
            // encoding it again.
            message.finalData = SecurityLib.makeData(mContext, mDispatcher, message);
        }
        // If encoding returns null, nothing is sent and there is no retry.
        if (message.finalData != null && !mDispatcher.sendMsg(18, message.finalData)) {
            int attempts = msg.arg1;
            if (attempts++ < REPORT_RETRY_MAX) {
                // The comparison uses the old count and the delay uses the new one. For arg1
                // values 0 to 5 the delays are 10, 100, 1000, 10^4, 10^5 and 10^6 ms. At arg1 = 6
                // the delay of 10^7 ms passes the one-hour cap, so retries stop before the limit
                // of 10 is reached.
                long retryDelay = (long) Math.pow(10, attempts);
                if (retryDelay >= REPORT_RETRY_DELAY_MAX) {
                    return;
                }
                this.mHandler.sendMessageDelayed(obtainRetryMessage(msg), retryDelay);
            }
        }
    }
}
