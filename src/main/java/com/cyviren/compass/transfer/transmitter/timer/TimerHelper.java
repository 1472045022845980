/*
 * Runs a callback after a fixed delay on its own background HandlerThread, and can repeat at the
 * same interval. start builds the thread and a handler on its looper, then posts a runnable that
 * calls onTick and, when repeating, posts itself again. stop removes the pending runnable, quits
 * the thread and clears both fields.
 */
package com.cyviren.compass.transfer.transmitter.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.lang.ref.WeakReference;

public class TimerHelper {

    private final boolean repeat;
    private TimerCallback callback;
    private long intervalMs;
    private Handler handler;
    private HandlerThread handlerThread;
    private Runnable tickRunnable;

    /**
     * Default not repeat
     *
     * @param intervalMs callback delay
     */
    public TimerHelper(long intervalMs, TimerCallback callback) {
        this.callback = callback;
        this.intervalMs = intervalMs;
        repeat = false;
    }

    public TimerHelper(long intervalMs, boolean repeat, TimerCallback callback) {
        this.intervalMs = intervalMs;
        this.repeat = repeat;
        this.callback = callback;
    }

    public void start() {
        // The thread is named after the callback's class, so a null callback makes start throw.
        handlerThread = new HandlerThread(callback.getClass().getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        if (handlerThread == null) {
            return;
        }
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.transfer.transmitter.util.TimerHelper#startTimer#70");
        handlerThread.start();
        // getLooper waits for the started thread's looper, so the thread must be started before
        // this line.
        handler = new WeakHandler<TimerHelper>(this, handlerThread.getLooper());

        tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTick();
                }
                // With repeat false the callback runs once. After stop clears the handler, the
                // chain is not posted again.
                if (repeat && handler != null) {
                    handler.postDelayed(this, intervalMs);
                }
            }
        };
        handler.postDelayed(tickRunnable, intervalMs);
    }

    /**
     * Both fields are null-checked, so stop before start, or a second stop, does nothing.
     */
    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handler = null;
        handlerThread = null;
    }

    /**
     * Handler that drops every message once its weakly held target has been collected.
     */
    private static class WeakHandler<T> extends Handler {
        private WeakReference<T> target;

        WeakHandler(T target, Looper looper) {
            super(looper);
            this.target = new WeakReference<>(target);
        }

        @Override
        public void dispatchMessage(Message message) {
            if (target.get() == null) {
                return;
            }
            super.dispatchMessage(message);
        }
    }


}
