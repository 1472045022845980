/*
 * A consumer that lowers its own thread to Android's background priority when run starts, then
 * runs the inherited consumer loop unchanged.
 */
package com.torsavio.united.threadscheduler.android;

import com.torsavio.united.threadscheduler.consumer.Consumer;
import com.torsavio.united.threadscheduler.consumer.IConsumerManager;
import com.torsavio.united.threadscheduler.consumer.ITaskOwnerProvider;

import java.util.concurrent.ThreadFactory;

/**
 * Android下的消费者实现，运行时将线程设为后台优先级。
 */
public class PriorityConsumer extends Consumer {

    public PriorityConsumer(ThreadFactory threadFactory, IConsumerManager consumerManager, long idleTimeoutMillis, ITaskOwnerProvider taskOwnerProvider) {
        super(threadFactory, consumerManager, idleTimeoutMillis, taskOwnerProvider);
    }

    @Override
    public void run() {
        // Done inside run so it applies to the worker thread itself, since the one-argument
        // setThreadPriority changes the calling thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
