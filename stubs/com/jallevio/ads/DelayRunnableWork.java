/*
 * Stand-in for the app's own ad SDK's unit of background work (com.jallevio.ads.DelayRunnableWork),
 * which is not in the tree: execute() runs on a ThreadManager worker after the given delay, then
 * callBack() receives the exception that execute() threw, or null.
 */
package com.jallevio.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class DelayRunnableWork implements Runnable {
    private final String tag;
    private final long delayMillis;

    public DelayRunnableWork() {
        this("", 0);
    }

    public DelayRunnableWork(String tag) {
        this(tag, 0);
    }

    public DelayRunnableWork(long delayMillis) {
        this("", delayMillis);
    }

    public DelayRunnableWork(String tag, long delayMillis) {
        this.tag = tag == null ? "" : tag;
        this.delayMillis = Math.max(0, delayMillis);
    }

    public abstract void execute() throws Exception;

    /** Called after execute() on the same thread, with what execute() threw or null. */
    public void callBack(Exception e) {
    }

    public final String getTag() {
        return tag;
    }

    public final long getDelayMillis() {
        return delayMillis;
    }

    @Override
    public final void run() {
        Exception error = null;
        try {
            execute();
        } catch (Exception e) {
            error = e;
        }
        callBack(error);
    }

    /** Work whose result is handled on the main thread once execute() has run. */
    public abstract static class UICallBackDelayRunnableWork extends DelayRunnableWork {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        public UICallBackDelayRunnableWork() {
            super();
        }

        public UICallBackDelayRunnableWork(long delayMillis) {
            super(delayMillis);
        }

        @Override
        public void execute() {
        }

        public abstract void callBackOnUIThread();

        @Override
        public void callBack(Exception e) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callBackOnUIThread();
            } else {
                MAIN.post(this::callBackOnUIThread);
            }
        }
    }
}
