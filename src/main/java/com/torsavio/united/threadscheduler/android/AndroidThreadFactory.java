/*
 * Creates unstarted threads named "prefix-pool:thread" with Java priority 3, below the normal
 * priority of 5.
 */
package com.torsavio.united.threadscheduler.android;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Android下创建线程使用的线程工厂，方便使用者给线程命名，方便查看系统日志，或者崩溃等问题定位。
 */
public class AndroidThreadFactory implements ThreadFactory {

    /**
     * poolCounter is static and shared by every factory, while threadCounter belongs to one
     * factory, and both advance on each thread. For example, factory A's first thread is "A-0:0";
     * if factory B then makes one, it is "B-1:0", and A's next thread is "A-2:1".
     */
    private static AtomicInteger poolCounter = new AtomicInteger(0);
    private final AtomicInteger  threadCounter = new AtomicInteger(0);

    private final String namePrefix;

    public AndroidThreadFactory() {
        this("AndroidThreadFactory");

    }

    public AndroidThreadFactory(String prefix) {
        namePrefix = prefix;
    }

    /**
     * 创建新线程，线程名由前缀和计数组成。
     *
     * @param r a runnable to be executed by new thread instance
     * @return constructed thread
     */
    @Override
    public Thread newThread(@NonNull final Runnable r) {
        String threadName = namePrefix + "-" + poolCounter.getAndIncrement() + ":" + threadCounter
                .getAndIncrement();

        Thread thread = new Thread(r, threadName);
        thread.setPriority(3);
        return thread;
    }
}
