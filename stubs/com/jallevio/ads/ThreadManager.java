/*
 * Stand-in for the app's own ad SDK's worker pool (com.jallevio.ads.ThreadManager), which is not in
 * the tree: runs DelayRunnableWork on background threads, after the work's own delay.
 */
package com.jallevio.ads;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ThreadManager {
    private static volatile ThreadManager instance;

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "aft-work");
        t.setDaemon(true);
        return t;
    });

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    public void run(DelayRunnableWork work) {
        run(work, 0);
    }

    /** type names the caller's kind of work; all kinds share one pool here. */
    public void run(DelayRunnableWork work, int type) {
        if (work == null) {
            return;
        }
        long delay = work.getDelayMillis();
        if (delay > 0) {
            executor.schedule(work, delay, TimeUnit.MILLISECONDS);
        } else {
            executor.execute(work);
        }
    }
}
