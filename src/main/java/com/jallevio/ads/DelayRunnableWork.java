package com.jallevio.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A unit of work that {@link ThreadManager} runs off the main thread, after its delay. When
 * {@link #execute()} ends, {@link #callBack(Exception)} hears how it ended (null when it returned
 * normally) on the same worker thread.
 */
public abstract class DelayRunnableWork implements Runnable {

    private final String tag;
    private final long delayMillis;

    public DelayRunnableWork() {
        this(null, 0);
    }

    public DelayRunnableWork(String tag) {
        this(tag, 0);
    }

    protected DelayRunnableWork(String tag, long delayMillis) {
        this.tag = tag;
        this.delayMillis = Math.max(0, delayMillis);
    }

    public abstract void execute() throws Exception;

    /** Runs after execute on the worker thread; e is what execute threw, or null. */
    public void callBack(Exception e) {
    }

    public String getTag() {
        return tag;
    }

    /** Milliseconds ThreadManager waits before running the work. */
    public long getDelay() {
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

    /**
     * Work whose result is acted on in the main thread: once execute ends (normally or not),
     * callBackOnUIThread is posted to the main looper.
     */
    public abstract static class UICallBackDelayRunnableWork extends DelayRunnableWork {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        public UICallBackDelayRunnableWork() {
            super(null, 0);
        }

        /** @param delay milliseconds to wait before execute runs */
        public UICallBackDelayRunnableWork(int delay) {
            super(null, delay);
        }

        public abstract void callBackOnUIThread();

        @Override
        public final void callBack(Exception e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBackOnUIThread();
                }
            });
        }
    }
}
