/*
 * A countdown timer that forwards each tick and the finish to a listener held through a
 * WeakReference. The timer therefore does not keep the listener alive.
 */
package com.didi.one.login.util;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

public class TimerCount extends CountDownTimer {

    public interface TimerListener {
        void onTick(long msLeft);
        void onFinish();
    }
    WeakReference<TimerListener> timerListener;

    public TimerCount(long ms, long tick, TimerListener listener) {
        super(ms, tick);
        timerListener = new WeakReference<>(listener);
    }

    @Override
    public void onTick(long msLeft) {
        // Once the listener has been garbage-collected, callbacks are silently dropped instead of
        // failing.
        TimerListener listener = timerListener.get();
        if (listener != null) {
            listener.onTick(msLeft);
        }
    }

    @Override
    public void onFinish() {
        TimerListener listener = timerListener.get();
        if (listener != null) {
            listener.onFinish();
        }
    }
}
