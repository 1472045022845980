package com.jallevio.ads;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the SDK's {@link DelayRunnableWork} on a shared pool of background threads, each after the
 * work's own delay.
 */
public final class ThreadManager {

    /** The type of work handed in without one. */
    public static final int TYPE_DEFAULT = 0;

    private static volatile ThreadManager instance;

    private final ScheduledThreadPoolExecutor executor;

    private ThreadManager() {
        final AtomicInteger count = new AtomicInteger();
        executor = new ScheduledThreadPoolExecutor(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "aft-work-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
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
        run(work, TYPE_DEFAULT);
    }

    /**
     * Schedules the work after its delay. Works of every type share the pool; the type only tells
     * the caller's kind of work apart.
     */
    public void run(DelayRunnableWork work, int type) {
        if (work == null) {
            return;
        }
        executor.schedule(work, work.getDelay(), TimeUnit.MILLISECONDS);
    }
}
