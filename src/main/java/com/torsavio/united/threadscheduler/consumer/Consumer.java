/*
 * Runs one worker thread per Consumer, started from the constructor, that loops waiting on a
 * semaphore for a wake signal. When woken it repeatedly asks its ITaskOwnerProvider for the next
 * task owner, polls one request from it and runs it. It stops when no owner is returned, then
 * reports to its IConsumerManager, which decides its next pause. Status, pause length and type are
 * written from other threads through start, pause, setType and destroy, so they are atomic or
 * volatile.
 */
package com.torsavio.united.threadscheduler.consumer;

import com.torsavio.united.threadscheduler.log.TaskLog;
import com.torsavio.united.threadscheduler.request.Request;
import com.torsavio.united.threadscheduler.task.ITaskOwner;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个死循环
 **/
public class Consumer implements IConsumer, Runnable {private static AtomicInteger idGenerator = new AtomicInteger(0);

    /**
     * Taken from the static idGenerator, so every consumer in the process gets a distinct name
     * suffix.
     */
    private final int consumerId;

    private final IConsumerManager consumerManager;

    private final ITaskOwnerProvider taskOwnerProvider;

    /**
     * Maximum wait for the next wake signal; 0 or below means wait without a timeout, which is
     * also the state of a freshly built consumer.
     */
    private volatile long pauseMillis;

    /**
     * -99 marks a consumer that holds no task type; ConsumerManager writes the type it hands out
     * and resets it to -99.
     */
    private volatile int type = -99;

    private final long timeoutMillis;

    /**
     * Starts with no permits, so the thread blocks until start or destroy releases one.
     */
    private Semaphore wakeSignal = new Semaphore(0);

    /**
     * Counts tasks across all wake-ups of this thread and is only logged when the thread ends.
     */
    private int taskCountInSingleLifecycle = 0;

    private AtomicInteger status;

    public Consumer(ThreadFactory factory, IConsumerManager holder, long timeoutMillis,
                    ITaskOwnerProvider owner) {
        consumerId = idGenerator.getAndIncrement();
        taskOwnerProvider = owner;
        consumerManager = holder;
        this.timeoutMillis = timeoutMillis;
        status = new AtomicInteger(Status.IDLE);

        TaskLog.recordConsumerState(this, System.currentTimeMillis());
        // The thread starts at once and blocks in waitForTask until start is called.
        startThread(factory.newThread(this));
    }

    private void waitForTask() throws InterruptedException {
        status.set(Status.WAITING);
        TaskLog.recordConsumerState(this, System.currentTimeMillis());

        boolean hasTask = true;
        if (pauseMillis > 0) {
            // A false result means the pause ran out with no wake signal; the manager is still
            // told, with a count of 0, so it can destroy or re-pause this consumer.
            hasTask = wakeSignal.tryAcquire(pauseMillis, TimeUnit.MILLISECONDS);
        } else {
            wakeSignal.acquire();
        }

        // destroy releases the semaphore too, so this check makes a destroyed consumer exit
        // without asking for work or reporting.
        if (status.get() == Status.DESTROY) {
            return;
        }

        int handledCount = 0;
        if (hasTask) {
            handledCount = handleTasks();
        }
        consumerManager.onConsumerFinished(Consumer.this, handledCount);
    }

    private int handleTasks() throws InterruptedException {
        status.set(Status.RUNNING);
        TaskLog.recordConsumerState(this, System.currentTimeMillis());

        int handledCount = 0;
        while (status.get() != Status.DESTROY) {

            // The number already handled in this wake-up lets the provider always grant the first
            // pick and limit later ones.
            ITaskOwner owner = taskOwnerProvider.getNextTaskOwner(this, handledCount);
            if (owner == null) {
                break;
            }
            Request request = owner.pollRequest();
            // A null request or runnable is skipped without counting and the loop asks for an
            // owner again.
            if (request != null && request.getRunnable() != null) {
                long currentTime = System.currentTimeMillis();
                request.getRunnable().run();
                long cost = System.currentTimeMillis() - currentTime;
                // Tasks shorter than timeoutMillis are logged at debug level, longer ones as
                // warnings.
                if (cost < timeoutMillis) {
                    TaskLog.debug("Consumer", getName() + " handle task:" + request.getRunnable().getTaskName() + " time:" + System.currentTimeMillis() + " costTime=" + cost);
                } else {
                    TaskLog.warn("Consumer", getName() + " handle task:" + request.getRunnable().getTaskName() + " time:" + System.currentTimeMillis() + " costTime=" + cost + " over " + timeoutMillis + " recommend use MultiTaskRequest");
                }
                handledCount++;
                taskCountInSingleLifecycle++;
                // The owner is told only after the runnable has returned.
                owner.onRequestFinished(request);
            }
        }


        return handledCount;
    }

    private void startThread(Thread thread) {
        thread.setName(getName());
        GaeaExceptionCatcher.handlerWildThread("com.torsavio.united.threadscheduler.consumer.Consumer#init#62");
        thread.start();
    }


    @Override
    public void pause(long pauseMillis) {
        // Only records the state; the new wait length takes effect the next time waitForTask
        // starts a wait.
        status.set(Status.WAITING);
        System.currentTimeMillis();
        this.pauseMillis = pauseMillis;
    }

    @Override
    public void setType(int consumerType) {
        this.type = consumerType;
    }

    @Override
    public long getPauseMillis() {
        return pauseMillis;
    }

    @Override
    public void destroy() {
        status.set(Status.DESTROY);
        // The release unblocks a waiting thread so it sees DESTROY; a thread busy with a task sees
        // it when the task loop next checks status.
        wakeSignal.release();
    }

    @Override
    public String getName() {
        return "Consumer" + this.consumerId;
    }

    @Override
    public int getStatus() {
        return status.get();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void run() {
        try {
            while (status.get() != Status.DESTROY) {
                waitForTask();
            }
        } catch (InterruptedException e) {
            // Interruption ends the loop and marks this consumer destroyed so start no longer
            // wakes it.
            status.set(Status.DESTROY);
            TaskLog.warn("Consumer", "interruptException");
        }
        TaskLog.debug("Consumer", getName() + " timeMillis:" + System.currentTimeMillis() + " has Finished Task Count:" + taskCountInSingleLifecycle);
        TaskLog.recordConsumerState(this, System.currentTimeMillis());
    }

    @Override
    public void start() {
        // A destroyed consumer's thread has ended, so waking it would have no effect.
        if (status.get() == Status.DESTROY) {
            TaskLog.warn("Consumer", "is already destroy");
            return;
        }
        status.set(Status.RUNNING);
        wakeSignal.release();
    }

}
