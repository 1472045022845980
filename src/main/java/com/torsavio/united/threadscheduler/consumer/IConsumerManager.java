package com.torsavio.united.threadscheduler.consumer;

import com.torsavio.united.threadscheduler.task.ITaskOwner;

public interface IConsumerManager {

    void setTaskOwner(int type, ITaskOwner taskOwner);

    /**
     * Called after every wait, with the tasks handled in that wake; zero when the wait timed out.
     */
    void onConsumerFinished(IConsumer consumer, int handledTasksInSingleLifecycle);

    void wakeConsumers();

    void start();

    /**
     * Ends every consumer: a waiting one at once, a running one after its current task.
     */
    void stop();
}
