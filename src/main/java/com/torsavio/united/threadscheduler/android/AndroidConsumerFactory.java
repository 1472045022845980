/*
 * Builds a PriorityConsumer for each call. All consumers from one factory share a single
 * AndroidThreadFactory with the prefix "AndroidConsumerFactory" and the idle timeout, in
 * milliseconds, given at construction.
 */
package com.torsavio.united.threadscheduler.android;

import com.torsavio.united.threadscheduler.consumer.IConsumer;
import com.torsavio.united.threadscheduler.consumer.IConsumerFactory;
import com.torsavio.united.threadscheduler.consumer.IConsumerManager;
import com.torsavio.united.threadscheduler.consumer.ITaskOwnerProvider;

/**
 * 消费者工厂实现类，为内部的消费者管理提供消费者的创建
 */
public class AndroidConsumerFactory implements IConsumerFactory {

    private final AndroidThreadFactory threadFactory = new AndroidThreadFactory("AndroidConsumerFactory");
    private final long idleTimeout;

    public AndroidConsumerFactory(long idleTimeoutMillis) {
        idleTimeout = idleTimeoutMillis;
    }

    @Override
    public IConsumer createConsumer(IConsumerManager manager, ITaskOwnerProvider taskProvider) {
        return new PriorityConsumer(threadFactory, manager, idleTimeout, taskProvider);
    }
}
