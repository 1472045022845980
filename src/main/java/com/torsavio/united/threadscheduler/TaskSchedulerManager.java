/*
 * Holds one ITaskManager per request type in a concurrent map, all sharing a single consumer
 * manager and the config's task comparator. enqueue looks up the manager for the request's type,
 * creates it under a lock when it is absent, and returns that manager's task id. start and stop
 * toggle a volatile flag around the consumer manager, and enqueue checks that flag first. cancel
 * and hasTask scan every manager, and hasTask also asks the TaskFilter, which isSpecialTask uses
 * too.
 */
package com.torsavio.united.threadscheduler;

import com.torsavio.united.threadscheduler.config.SchedulerConfig;
import com.torsavio.united.threadscheduler.consumer.ConsumerManager;
import com.torsavio.united.threadscheduler.consumer.IConsumerManager;
import com.torsavio.united.threadscheduler.log.TaskLog;
import com.torsavio.united.threadscheduler.request.TypedRequest;
import com.torsavio.united.threadscheduler.task.SchedulerTask;
import com.torsavio.united.threadscheduler.task.ITaskManager;
import com.torsavio.united.threadscheduler.task.TaskFilter;
import com.torsavio.united.threadscheduler.task.TaskManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Routes each request to a TaskManager keyed by request type. Types 1 and 2 exist from
 * construction; other types are created on first use. No request is accepted until start(), nor
 * after stop().
 */
public class TaskSchedulerManager implements ITaskScheduler {

    private SchedulerConfig config;
    private final IConsumerManager consumerManager;
    private final ConcurrentHashMap<Integer, ITaskManager> taskManagers;
    private final TaskFilter taskFilter;

    /**
     * Volatile so that a start or stop on one thread is seen by enqueue on other threads without
     * locking.
     */
    private volatile boolean running = false;

    private final Executor executor = new SchedulerExecutor(this);

    public TaskSchedulerManager(SchedulerConfig config) {
        this.config = config;
        initLogger();
        consumerManager = new ConsumerManager(config);
        taskManagers = new ConcurrentHashMap<>();
        taskFilter = new TaskFilter();
        initDefaultManagers();
    }

    @NotNull
    private synchronized ITaskManager getOrCreateManager(Integer type) {
        ITaskManager taskManager = this.taskManagers.get(type);
        if(taskManager != null) {
            return taskManager;
        }
        taskManager = new TaskManager(consumerManager, type, config.getTaskComparator());
        this.taskManagers.putIfAbsent(type, taskManager);
        return taskManager;
    }

    private void initLogger() {
        TaskLog.setLogger(config.getLogger());
    }

    private void initDefaultManagers() {
        taskManagers.put(1, new TaskManager(consumerManager, 1, config.getTaskComparator()));
        taskManagers.put(2, new TaskManager(consumerManager, 2, config.getTaskComparator()));
    }

    @Override
    public boolean hasTask(String taskName) {
        boolean result = false;
        // 每个任务管理器都要查询，不能提前结束
        for (Map.Entry<Integer, ITaskManager> entry : taskManagers.entrySet()) {
            if (entry.getValue().hasTask(taskName)) {
                result = true;
            }
        }

        // The filter is asked after the loop, so every manager's hasTask runs even when the filter
        // alone would answer true.
        return taskFilter.hasTask(taskName) || result;
    }

    /**
     * 添加请求到队列中
     * @param request 请求
     * @return 任务Id
     */
    @Override
    public String enqueue(TypedRequest request) {
        // Before start() or after stop() no task is queued and the caller gets null instead of a task
        // id.
        if(!running) {
            TaskLog.log("TaskSchedulerManager", "is destroy");
            return null;
        }

        // The lock-free lookup comes first, and only an unseen type goes through the synchronized
        // getOrCreateManager. For example, the first type-5 request creates manager 5, and later
        // type-5 requests reuse it.
        ITaskManager manager = this.taskManagers.get(request.getType());
        if(manager == null) {
            // 需要先创建一个Manager，后续去使用
            manager = getOrCreateManager(request.getType());
        }
        return manager.enqueue(request);
    }

    /** Cancels the task with this id in whichever manager holds it; true when one was found. */
    public boolean cancel(String taskId) {
        // Stops at the first manager that reports the id cancelled. The task filter is not
        // consulted.
        for (ITaskManager manager : taskManagers.values()) {
            if (manager.cancel(taskId)) {
                return true;
            }
        }
        return false;
    }

    public Executor getExecutor() {
        return executor;
    }

    public boolean isSpecialTask(String taskID) {
        return taskFilter.isSpecialTask(taskID);
    }

    private static class SchedulerExecutor implements Executor{
        @NotNull
        private final TaskSchedulerManager manager;

        public SchedulerExecutor(@NotNull TaskSchedulerManager manager) {
            this.manager = manager;
        }

        @Override
        public void execute(@NotNull Runnable r) {
            // Each Runnable becomes a SchedulerTask named by r.toString() and built into a
            // TypedRequest. When the scheduler is not running, enqueue returns null, execute
            // ignores that, and r never runs, with no exception for the caller.
            TypedRequest request = new TypedRequest.Builder(new SchedulerTask(r.toString()) {
                @Override
                protected void performTask() throws Exception {
                    r.run();
                }
            }).build();
            manager.enqueue(request);
        }
    }

    /**
     * 启动消费者管理器，启动后才接受任务。
     */
    public void start() {
        // A second start while running does nothing. Consumers are started before the flag is set,
        // so a request accepted by enqueue already has consumers.
        if(!running) {
            consumerManager.start();
            running = true;
        }
    }

    /**
     * 停止消费者管理器，停止后不再接受任务，消费者线程结束；start() 可再次启动。
     */
    public void stop() {
        if(running) {
            // The flag is cleared before the consumers stop, so enqueue rejects new requests
            // during shutdown.
            running = false;
            consumerManager.stop();
        }
    }

}
