/*
 * Builds an immutable-after-build set of scheduler settings through a nested builder that writes
 * straight into one SchedulerConfig instance. Setters ignore out-of-range or null values, so the
 * field defaults stay in force. build also installs a default ordering of requests,
 * DeadlineComparator, which puts overdue requests first, then lower priority values, then older
 * requests. The default consumer factory creates Consumer objects and also serves as their
 * ThreadFactory.
 */
package com.torsavio.united.threadscheduler.config;

import com.torsavio.united.threadscheduler.consumer.Consumer;
import com.torsavio.united.threadscheduler.consumer.IConsumer;
import com.torsavio.united.threadscheduler.consumer.IConsumerFactory;
import com.torsavio.united.threadscheduler.consumer.IConsumerManager;
import com.torsavio.united.threadscheduler.consumer.ITaskOwnerProvider;
import com.torsavio.united.threadscheduler.log.ICustomLogger;
import com.torsavio.united.threadscheduler.request.Request;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * 一旦构建成功，在进行任务调度的过程中，无法修改
 **/
public class SchedulerConfig {

    private ICustomLogger logger;
    /**
     * Idle time in ms after which ConsumerManager may destroy a consumer above its core count;
     * there is no builder setter, so 60 s applies unless a subclass of the flow changes it.
     */
    private long keepAliveMillis = 60_000;
    private Executor executor;
    /**
     * Multiplied with the core count by ConsumerManager to derive its maximum pool size;
     * setLoadFactor keeps this default for values of 0 or below.
     */
    private float loadFactor = 2;
    private IConsumerFactory consumerFactory = new DefaultConsumerFactory();


    private int coreConsumerCount = 1;
    private int maxConsumerCount = 1;

    private boolean timeGapEnabled = false;
    /**
     * Per-priority timeouts read only when build creates the DeadlineComparator: priority 100 uses
     * 10 s, 200 uses 30 s, every other priority 50 s.
     */
    private long defaultTimeoutMillis = 50_000;
    private long type200TimeoutMillis = 30_000;
    private long type100TimeoutMillis = 10_000;

    private Comparator<Request> taskComparator;


    public Comparator<Request> getTaskComparator() {
        return taskComparator;
    }

    @NotNull
    public IConsumerFactory getConsumerFactory() {
        return consumerFactory;
    }

    public long getKeepAliveMillis() {
        return keepAliveMillis;
    }

    public int getMaxConsumerCount() {
        return maxConsumerCount;
    }

    public int getCoreConsumerCount() {
        return coreConsumerCount;
    }

    public ICustomLogger getLogger() {
        return logger;
    }

    public float getLoadFactor() {
        return loadFactor;
    }

    public boolean isTimeGapEnabled() {
        return timeGapEnabled;
    }

    private SchedulerConfig() {
    }

    /**
     * Orders requests so that ones waiting longer than the timeout for their priority sort first,
     * then by ascending priority value, then by ascending creation time.
     */
    private static final class DeadlineComparator implements Comparator<Request> {

        private long type100Timeout = -1;
        private long type200Timeout = -1;

        private long defaultTimeout = -1;

        DeadlineComparator(long type100TimeoutMillis,
                           long type200TimeoutMillis, long defaultTimeoutMillis) {
            type100Timeout = type100TimeoutMillis;
            type200Timeout = type200TimeoutMillis;
            defaultTimeout = defaultTimeoutMillis;
        }

        private boolean isOverdue(Request left) {
            // Age in ms since the request was created, measured against the wall clock at
            // comparison time.
            long pastTimeMills = System.currentTimeMillis() - left.getCreateTime();
            long timeout = getTimeoutMillis(left.getPriority());
            // A timeout of 0 or below turns overdue detection off for that priority; e.g. a
            // priority-100 request created 12 000 ms ago exceeds 10 000 and counts as overdue.
            return timeout > 0 && pastTimeMills > timeout;
        }

        private long getTimeoutMillis(int type) {
            if (type == 100) {
                return type100Timeout;
            } else if (type == 200) {
                return type200Timeout;
            }
            return defaultTimeout;
        }


        @Override
        public int compare(Request left, Request right) {
            // A null on either side compares as equal rather than throwing.
            if (left == null || right == null) {
                return 0;
            }

            boolean isLeftOverTime = isOverdue(left);
            boolean isRightOverTime = isOverdue(right);
            // An overdue request sorts before a non-overdue one whatever their priorities.
            if (isLeftOverTime && !isRightOverTime) {
                return -1;// less.
            }
            if (!isLeftOverTime && isRightOverTime) {
                return 1;// greater.
            }

            // Smaller priority values sort first; e.g. 100 against 200 gives -100.
            if (left.getPriority() != right.getPriority()) {
                return left.getPriority() - right.getPriority();
            }

            // Same overdue state and priority: the earlier-created request sorts first.
            return (int)(left.getCreateTime() - right.getCreateTime());
        }
    }



    /**
     * Serves as both the consumer factory and the thread factory handed to each Consumer.
     */
    private static final class DefaultConsumerFactory implements IConsumerFactory, ThreadFactory {

        @Override
        public IConsumer createConsumer(IConsumerManager holder, ITaskOwnerProvider owner) {
            // 5 000 ms is the run time above which Consumer logs a task as a warning instead of a
            // debug line.
            return new Consumer(this, holder, 5_000, owner);
        }

        /**
         * Shared across all threads this factory makes, giving each a distinct numeric suffix.
         */
        private AtomicInteger threadCounter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            //thread name will be set on starting.
            //do set name here is for protect itself.
            Thread thread = new Thread(r, "Scheduler:" + threadCounter.getAndIncrement());
            // NORM_PRIORITY is 5, so consumer threads run at priority 3.
            thread.setPriority(Thread.NORM_PRIORITY - 2);
            return thread;
        }
    }

    /**
     * Each builder owns one config; setters mutate it directly and return the builder for
     * chaining.
     */
    public static final class SchedulerConfigBuilder {

        private SchedulerConfig config;

        public SchedulerConfigBuilder() {
            this.config = new SchedulerConfig();
        }

        public SchedulerConfig build() {
            // Only a missing comparator is filled in, from the timeout fields as they stand; each
            // call returns the same instance, so setters called after build still change it.
            if (config.taskComparator == null){
                config.taskComparator = new DeadlineComparator(config.type100TimeoutMillis,
                        config.type200TimeoutMillis, config.defaultTimeoutMillis);
            }
            return config;
        }

        public SchedulerConfigBuilder setConsumerFactory(IConsumerFactory factory) {
            // A null factory is ignored and the default factory stays.
            if (factory != null) {
                config.consumerFactory = factory;
            }
            return this;
        }

        public SchedulerConfigBuilder setMaxConsumerCount(int maxConsumerCount) {
            // Zero or negative counts are ignored and 1 stays.
            if (maxConsumerCount > 0) {
                config.maxConsumerCount = maxConsumerCount;
            }
            return this;
        }

        public SchedulerConfigBuilder setCoreConsumerCount(int coreConsumerCount) {
            if (coreConsumerCount > 0) {
                config.coreConsumerCount = coreConsumerCount;
            }
            return this;
        }

        public SchedulerConfigBuilder setLogger(ICustomLogger logger) {
            // Unlike the other setters this one accepts null.
            config.logger = logger;
            return this;
        }

        public SchedulerConfigBuilder setExecutor(Executor executor) {
            if (executor !=null){
                config.executor = executor;
            }
            return this;
        }

        public SchedulerConfigBuilder setLoadFactor(float loadFactor) {
            if (loadFactor > 0) {
                config.loadFactor = loadFactor;
            }
            return this;
        }

        public SchedulerConfigBuilder setTimeGapEnabled(boolean timeGapEnabled) {
            config.timeGapEnabled = timeGapEnabled;
            return this;
        }

    }
}
