/*
 * Keeps a pool of consumers split between an idle and a running deque and decides which task owner
 * each working consumer drains next. Owners are registered per integer type, and two maps keep
 * per-type running counts and last hand-out times; type 1 is always examined before other types.
 * Consumers call getNextTaskOwner between tasks and onConsumerFinished when a wake-up ends, and
 * the manager then pauses, parks or destroys them. tryWakeOrCreateConsumer moves idle consumers to
 * running or creates new ones within derived limits. Pool deques and counters are changed under
 * mLock, and wakeConsumers does nothing before start.
 */
package com.torsavio.united.threadscheduler.consumer;

import com.torsavio.united.threadscheduler.config.SchedulerConfig;
import com.torsavio.united.threadscheduler.log.TaskLog;
import com.torsavio.united.threadscheduler.task.ITaskOwner;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 工作者管理者
 *
 **/
public class ConsumerManager implements IConsumerManager, ITaskOwnerProvider {

    /**
     * 是否启动
     */
    private final AtomicBoolean mStarted = new AtomicBoolean(false);

    /**
     * 保证操作原子性
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * 决策者
     */
    private final ConsumerDispatcher mDispatcher;

    /**
     * 任务持有者容器
     */
    private final ConcurrentHashMap<Integer, ITaskOwner> mTaskOwners = new ConcurrentHashMap<>();
    /**
     * Consumers currently holding an owner of each type; getNextTaskOwner subtracts one for the
     * type a consumer leaves and adds one for the type it receives, both under mLock.
     */
    private final ConcurrentHashMap<Integer, Integer> mTypeToRunningCount = new ConcurrentHashMap<>();
    /**
     * Time each type was last handed to a consumer, compared with mTaskGapTimeMills to space out
     * work of types other than 1.
     */
    private final ConcurrentHashMap<Integer, Long> mHandleStartTimes = new ConcurrentHashMap<>();

    /**
     * 保存待命的消费者
     */
    private final LinkedBlockingDeque<IConsumer> mIdleConsumer = new LinkedBlockingDeque<>();

    /**
     * 保存正在运行的消费者信息
     */
    private final LinkedBlockingDeque<IConsumer> mRunningConsumer = new LinkedBlockingDeque<>();

    /**
     * 消费者最长存活时间
     */
    private final long mConsumerKeepAliveTimeMills;

    /**
     * 核心线程数
     */
    private final int mCoreConsumerCount;

    /**
     * 线程数目最多可以创建储备池 >= {@link #mCoreConsumerCount}
     */
    private volatile int mMaxConsumerCount;

    private final IConsumerFactory mConsumerFactory;

    /**
     * Minimum spacing in ms between hand-outs of the same non-1 type; at 0 or below every gap
     * check passes and tryWakeOrCreateConsumer counts each pending task of every type.
     */
    private volatile long mTaskGapTimeMills = 0;

    /**
     * When false, isNeedDealImmediately skips the gap check; isNeedDeal and
     * tryWakeOrCreateConsumer apply it regardless.
     */
    private final boolean timeGapEnabled;

    public ConsumerManager(SchedulerConfig config) {
        // Fallback of 2 when the config holds a factor of 0 or below.
        float loadFactor = 2.0F;
        if (config.getLoadFactor() > 0) {
            loadFactor = config.getLoadFactor();
        }
        mConsumerKeepAliveTimeMills = config.getKeepAliveMillis() > 0 ? config.getKeepAliveMillis() : 60_000;
        mCoreConsumerCount = config.getMaxConsumerCount() > 0 ? config.getMaxConsumerCount() : 1;
        // The ceiling is the config's core count (1 if not positive) times the load factor,
        // truncated, and never below mCoreConsumerCount; e.g. core 3 and factor 1.5 give 4.5, so 4
        // unless mCoreConsumerCount is larger.
        float temp = (config.getCoreConsumerCount() > 0 ? config.getCoreConsumerCount() : 1) * loadFactor;
        mMaxConsumerCount = Math.max(((int) temp), mCoreConsumerCount);

        mConsumerFactory = config.getConsumerFactory();

        mDispatcher = new ConsumerDispatcher(this);
        timeGapEnabled = config.isTimeGapEnabled();

    }

    //外部保证lock.lock
    private int countReadyOwners() {
        // A type counts as ready when it has tasks, no running consumer and, if gaps apply, an
        // elapsed gap; e.g. types 1 and 7 both with tasks, with 7 already running, give 1.
        Iterator<Map.Entry<Integer, ITaskOwner>> iterator = mTaskOwners.entrySet().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            Map.Entry<Integer, ITaskOwner> entry = iterator.next();
            int type = entry.getKey();
            if (isNeedDealImmediately(type)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tries four tiers in order: type 1 ready for a fresh consumer, any other type ready, type 1
     * with tasks at all, any other type with tasks and an elapsed gap. Needs an owner registered
     * under type 1, since both type-1 checks read its task count.
     */
    private Pair<Integer, ITaskOwner> findNextTaskOwner() {
        // 立即需要处理：前台（type 1）
        if (isNeedDealImmediately(1)) {
            TaskLog.debug("ConsumerManager", "getNextTaskOwner isNeedDealImmediately Type.FORE_GROUND");
            return new Pair<>(1, mTaskOwners.get(1));
        }

        // 立即需要处理：后台
        for (Map.Entry<Integer, ITaskOwner> entry : mTaskOwners.entrySet()) {
            ITaskOwner owner = entry.getValue();
            int type = entry.getKey();
            if (type == 1) {
                continue;
            }
            if (isNeedDealImmediately(type)) {
                TaskLog.debug("ConsumerManager", "getNextTaskOwner isNeedDealImmediately type=" + type);
                return new Pair<>(type, owner);
            }
        }

        //普通需要处理：前台
        if (isNeedDeal(1)) {
            TaskLog.debug("ConsumerManager", "getNextTaskOwner isNeedDeal Type.FORE_GROUND");
            return new Pair<>(1, mTaskOwners.get(1));
        }

        // 普通需要处理：后台
        for (Map.Entry<Integer, ITaskOwner> entry : mTaskOwners.entrySet()) {
            ITaskOwner owner = entry.getValue();
            int type = entry.getKey();
            if (type == 1) {
                continue;
            }
            if (isNeedDeal(type)) {
                TaskLog.debug("ConsumerManager", "getNextTaskOwner isNeedDeal consumerType=" + type);
                return new Pair<>(type, owner);
            }
        }

        TaskLog.debug("ConsumerManager", "getNextTaskOwner no task need Handle");
        return null;
    }

    private int getRunningCount(int type) {
        Integer currentRunningCount = mTypeToRunningCount.get(type);
        // A type never handed out has no entry and counts as 0 running.
        return currentRunningCount == null ? 0 : currentRunningCount;
    }

    private boolean hasPendingTasks() {
        for (Map.Entry<Integer, ITaskOwner> entry : mTaskOwners.entrySet()) {
            // True as soon as any registered owner reports at least one task.
            if (entry.getValue().getTaskCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isNeedDeal(int type) {
        ITaskOwner owner = mTaskOwners.get(type);
        int count = owner.getTaskCount();
        if (count == 0) {
            return false;
        }
        // Type 1 is eligible whenever it has tasks, even while other consumers already work on it.
        if (type == 1) {
            return true;
        }
        Long lastHandleTime = mHandleStartTimes.get(type);
        // A type never handed out uses 0 as its last start, so the gap check passes.
        if (lastHandleTime == null) {
            lastHandleTime = 0L;
        }
        long now = System.currentTimeMillis();
        if (now - lastHandleTime >= mTaskGapTimeMills) {
            return true;
        }
        return false;
    }

    //外部保证lock.lock
    private boolean isNeedDealImmediately(int type) {
        // 该类型已有消费者在执行
        if (getRunningCount(type) != 0) {
            // A type that already has a consumer is never "immediate", so immediacy spreads
            // consumers across distinct types.
            return false;
        }
        ITaskOwner owner = mTaskOwners.get(type);
        int count = owner.getTaskCount();
        if (count == 0) {
            return false;
        }
        // Type 1, or any type when gaps are disabled, needs only pending tasks.
        if (type == 1 || !timeGapEnabled) {
            return true;
        }
        Long lastHandleTime = mHandleStartTimes.get(type);
        if (lastHandleTime == null) {
            lastHandleTime = 0L;
        }
        long now = System.currentTimeMillis();
        if (now - lastHandleTime >= mTaskGapTimeMills) {
            return true;
        }
        return false;
    }

    //外部保证lock.lock
    private void addRunningCount(int type, int delta) {
        // The read-then-put pair is not atomic by itself; callers hold mLock so concurrent updates
        // to one type do not lose a step.
        int currentRunningCount = getRunningCount(type);
        currentRunningCount += delta;
        mTypeToRunningCount.put(type, (currentRunningCount));
    }

    @Override
    public ITaskOwner getNextTaskOwner(IConsumer consumer, int currentTypeHandledCount) {
        try {
            mLock.lock();
            // Releases the type held on the previous task, so a type this consumer is leaving
            // becomes free for the immediacy checks in the search below.
            addRunningCount(consumer.getType(), -1); //记得+1，至少在update属于同一个事务。
            Pair<Integer, ITaskOwner> pair = findNextTaskOwner();
            // A consumer that has handled nothing in this wake-up is "hungry" and keeps the pick
            // unconditionally; later picks pass through checkConsumerCount's limits.
            pair = checkConsumerCount(pair, currentTypeHandledCount <= 0);
            TaskLog.debug("ConsumerManager", "getNextTaskOwnerReal consumer=" + consumer.getName() + " finishedCountInSingleLifeCycle"
                    + "=" + currentTypeHandledCount + " result:" + pair);
            if (pair != null) {
                int type = pair.first;
                consumer.setType(type);
                addRunningCount(type, 1);
                // The start time feeds the gap checks of isNeedDeal, isNeedDealImmediately and
                // tryWakeOrCreateConsumer.
                mHandleStartTimes.put(type, System.currentTimeMillis());
                // Dispatch is requested on every successful hand-out, while mLock is still held.
                mDispatcher.dispatch();
                return pair.second;
            }
            return null;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void setTaskOwner(int type, ITaskOwner taskOwner) {
        // A second owner for the same type replaces the first; no lock is taken here.
        mTaskOwners.put(type, taskOwner);
    }

    @Override
    public void onConsumerFinished(IConsumer consumer, int handledTasksInSingleLifecycle) {
        TaskLog.debug("ConsumerManager", "Lifecycle:" + consumer.getName());
        try {
            //当前这一刻，运行的消费者/处于闲置的消费者
            mLock.lock();
            // When handleTasks stopped because getNextTaskOwner returned null, that call already
            // released the running count, so only the type field is cleared here.
            consumer.setType(-99);

            int runningConsumerCount = mRunningConsumer.size();
            int idleConsumerCount = mIdleConsumer.size();
            int currentConsumerCount = runningConsumerCount + idleConsumerCount;
            TaskLog.debug("ConsumerManager", "Lifecycle:" + consumer.getName() +
                    " obtain lock currentConsumerCount=" + currentConsumerCount + " runningConsumerCount=" + runningConsumerCount + " idlConsumerCount=" + idleConsumerCount +
                    " singleCycleFinishedTasks=" + handledTasksInSingleLifecycle);

            // 如果尚未启动, 则直接销毁
            if (!mStarted.get()) {
                TaskLog.warn("ConsumerManager", "Lifecycle not started currentConsumerCount=" + currentConsumerCount + " runningConsumerCount=" + runningConsumerCount + " idlConsumerCount=" + idleConsumerCount);
                consumer.destroy();
                return;
            }

            //neededMaxThreadCount 至少保证线程数可以支撑所有可立即处理的任务类型
            int readyTaskCount = countReadyOwners();
            // The pool may exceed mMaxConsumerCount when more types are ready; e.g. max 2 with 3
            // ready types lets 3 consumers survive.
            int neededMaxThreadCount = Math.max(mMaxConsumerCount, readyTaskCount);

            // 运行队列中单独处理
            if (mRunningConsumer.contains(consumer)) {
                // 正常执行完成
                long pauseTime = mConsumerKeepAliveTimeMills;

                //还有剩余任务且设置了间隔时, 使用间隔作为暂停时间
                if (hasPendingTasks()) {
                    if (mTaskGapTimeMills > 0) {
                        pauseTime = mTaskGapTimeMills;
                    }
                }

                consumer.pause(pauseTime);
                // Moved to idle only when removal succeeded, so it is never in both deques.
                if (mRunningConsumer.remove(consumer)) {
                    mIdleConsumer.offer(consumer);
                }
                TaskLog.debug("ConsumerManager", "Lifecycle " + consumer.getName() + " pause is from running " + " pauseTime=" + pauseTime +
                        " currentConsumerCount=" + currentConsumerCount + " runningConsumerCount=" + runningConsumerCount + " idlConsumerCount=" + idleConsumerCount +
                        " now_runningConsumerCount=" + mRunningConsumer.size() + " now_idlConsumerCount=" + mIdleConsumer.size());
            } else {
                // Reached by a consumer not in the running deque, as when a timed pause ran out
                // before anyone started it.
                if (currentConsumerCount > neededMaxThreadCount) {
                    // >max
                    // 超过最大数目, 需要销毁
                    mIdleConsumer.remove(consumer);
                    TaskLog.debug("ConsumerManager", "Lifecycle " + consumer.getName() + " destroy is from pause " +
                            "because max thread overflow " + currentConsumerCount + " runningConsumerCount=" + runningConsumerCount + " idlConsumerCount=" + idleConsumerCount +
                            " maxPauseTimeMillis=" + consumer.getPauseMillis() + " mMaxConsumerCount=" + mMaxConsumerCount + " overConsumerCount=" + neededMaxThreadCount);
                    consumer.destroy();
                } else if (!hasPendingTasks()) {
                    // no more task and current count is idle;
                    // 已经没有更多任务
                    if (currentConsumerCount <= Math.min(mCoreConsumerCount, mMaxConsumerCount)) {
                        //防止消费者过早的destroy.
                        //只要是core的,暂停时间为0,每次进来,都会将等待计时重置为0.
                        // 小于核心线程数
                        TaskLog.debug("ConsumerManager", "Lifecycle " + consumer.getName() + " pause is from pause pauseTime=0" +
                                " because less core currentConsumerCount=" + currentConsumerCount + " runningConsumerCount=" + runningConsumerCount + " idlConsumerCount=" + idleConsumerCount);
                        consumer.pause(0);
                    } else if (consumer.getPauseMillis() == mConsumerKeepAliveTimeMills) {
                        // overflow and have waited for TIME_OUT
                        // 说明之前为pause,并打算方法一段时间进入destroy
                        mIdleConsumer.remove(consumer); //不存在not pause,正处于空闲等待
                        TaskLog.debug("ConsumerManager", "Lifecycle " + consumer.getName() + " destroy is from pause" +
                                " because core thread overflow " + currentConsumerCount + " runningConsumerCount=" + runningConsumerCount + " idlConsumerCount=" + idleConsumerCount + " maxPauseTimeMillis=" + consumer.getPauseMillis() + " core_consumer_count=" + Math.min(mCoreConsumerCount, mMaxConsumerCount));
                        consumer.destroy();
                    } else {
                        TaskLog.debug("ConsumerManager", "Lifecycle " + consumer.getName() + " pause mConsumerKeepAliveTimeMills=" + mConsumerKeepAliveTimeMills +" is from pause" +
                                " because core thread overflow " + currentConsumerCount + " runningConsumerCount=" + runningConsumerCount + " idlConsumerCount=" + idleConsumerCount +
                                " core_consumer_count=" + Math.min(mCoreConsumerCount, mMaxConsumerCount));
                        // A surplus consumer whose last wait was shorter (a gap pause) gets one
                        // full keep-alive wait before the branch above can destroy it.
                        consumer.pause(mConsumerKeepAliveTimeMills);
                    }
                } else {
                    // handle next task;
                    // 下一轮总是倾向于立即执行
                    long pauseTime = mConsumerKeepAliveTimeMills;
                    if (mTaskGapTimeMills > 0) {
                        pauseTime = mTaskGapTimeMills;
                    }
                    consumer.pause(pauseTime);
                    TaskLog.debug("ConsumerManager", "Lifecycle " + consumer.getName() + " next task is from pause handle currentConsumerCount=" + currentConsumerCount + " runningConsumerCount=" + runningConsumerCount + " idlConsumerCount=" + idleConsumerCount);
                }
                // Requested on each idle-branch outcome so remaining work can still get consumers.
                mDispatcher.dispatch();
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void wakeConsumers() {
        if (!mStarted.get()) {
            TaskLog.warn("ConsumerManager", "is not started");
            return;
        }
        mDispatcher.dispatch();
    }

    /**
     * 检查，避免线程频繁的创建/销毁
     *
     * @param pair 核心硬指标下的解
     * @return pair
     */
    public Pair<Integer, ITaskOwner> checkConsumerCount(Pair<Integer, ITaskOwner> pair, boolean isHungry) {
        // Hungry consumers and empty results pass through unchanged.
        if ((isHungry) || pair == null) {
            TaskLog.debug("ConsumerManager", "checkConsumerCount isHungry=" + isHungry + " nextTaskOwner=" + pair);
            return pair;
        }

        // A type with no running consumer is always granted, even when the pool is over its limit.
        if (isNeedDealImmediately(pair.first)) {
            // 立即处理
            TaskLog.debug("ConsumerManager", "checkConsumerCount isNeedDealImmediately nextTaskOwner=" + pair);
            return pair;
        }

        // Otherwise the pick is refused while the pool exceeds the maximum; e.g. max 2 with 2
        // running and 1 idle gives 3 > 2, so the consumer gets null and ends its wake-up.
        boolean consumerCountIsOverFlow = mRunningConsumer.size() + mIdleConsumer.size() > mMaxConsumerCount; //内部持有的
        TaskLog.debug("ConsumerManager", "checkConsumerCount nextTaskOwner=" + pair + " consumerCountIsOverFlow=" + consumerCountIsOverFlow + " mTaskGapTimeMills=" + mTaskGapTimeMills);
        return consumerCountIsOverFlow ? null : pair;
    }

    @Override
    public void start() {
        // The check and the later set are separate steps, so the flag alone does not stop two
        // concurrent start calls.
        if (mStarted.get()) {
            return;
        }

        TaskLog.info("ConsumerManager", "start", null);
        mStarted.set(true);

        try {
            mLock.lock();
            // Each new consumer's thread starts at once and, with a pause of 0, blocks until
            // started by tryWakeOrCreateConsumer.
            int targetCount = Math.min(mMaxConsumerCount, mCoreConsumerCount);
            for (int i = 0; i < targetCount; i++) {
                IConsumer consumer = mConsumerFactory.createConsumer(this, this);
                mIdleConsumer.offer(consumer);
                TaskLog.debug("ConsumerManager", "start " + consumer.getName() + " now_runningConsumerCount=" + mRunningConsumer.size() + " now_idlConsumerCount=" + mIdleConsumer.size());
            }

            mDispatcher.dispatch();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void stop() {
        // A consumer that reports after this finds the manager not started and is destroyed.
        if (!mStarted.compareAndSet(true, false)) {
            return;
        }

        try {
            mLock.lock();
            // Destroying before clearing lets waiting threads leave their semaphore wait; stopped
            // consumers that report later are destroyed by onConsumerFinished.
            for (IConsumer consumer : mIdleConsumer) {
                consumer.destroy();
            }
            for (IConsumer consumer : mRunningConsumer) {
                consumer.destroy();
            }
            mIdleConsumer.clear();
            mRunningConsumer.clear();
        } finally {
            mLock.unlock();
        }
    }

    public int getMaxCount() {
        return mMaxConsumerCount;
    }

    /**
     * Wakes idle consumers first, then creates new ones, both bounded by an expected count derived
     * from pending tasks and by limits from mMaxConsumerCount and the ready type count.
     */
    void tryWakeOrCreateConsumer() {
        // Returns at once if another thread holds mLock; as a ReentrantLock it still succeeds for
        // a thread that already holds it.
        if (!mLock.tryLock()) {
            TaskLog.debug("ConsumerManager", "tryWakeOrCreateConsumer try lock failed");
            return;
        }
        try {
            int expectConsumerCount = 0; //期望线程数；
            Iterator<Map.Entry<Integer, ITaskOwner>> iterator = mTaskOwners.entrySet().iterator();
            // Without gaps every pending task asks for a consumer, e.g. 3 type-1 tasks and 2
            // type-5 tasks expect 5; with gaps, type 1 adds its task count and other types add 1
            // each once their gap has passed.
            if (mTaskGapTimeMills <= 0) {
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ITaskOwner> entry = iterator.next();
                    expectConsumerCount += entry.getValue().getTaskCount();
                }
            } else {
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ITaskOwner> entry = iterator.next();
                    int consumerType = entry.getKey();
                    Long lastHandleTime = mHandleStartTimes.get(consumerType);
                    if (consumerType == 1) {
                        expectConsumerCount += entry.getValue().getTaskCount();
                    } else if (lastHandleTime == null || (System.currentTimeMillis() - lastHandleTime) >= mTaskGapTimeMills) {
                        expectConsumerCount += 1;
                    }
                }
            }

            TaskLog.debug("ConsumerManager", "tryWakeOrCreateConsumer expectConsumerCount=" + expectConsumerCount);
            if (expectConsumerCount <= 0) {
                return;
            }

            int maxCount = getMaxCount();
            int taskReadyCount = countReadyOwners();//有任务 && type无正在执行的

            int currentRunningSize = mRunningConsumer.size();
            int currentIdleSize = mIdleConsumer.size();

            //wake
            int canWakeCountQuantile = maxCount - currentRunningSize; //时常可能为负数
            int needWakeCntQuantile = taskReadyCount -currentRunningSize;
            int wakeCountQuantile = Math.max(canWakeCountQuantile, needWakeCntQuantile);

            TaskLog.debug("ConsumerManager", "tryWakeOrCreateConsumer wake consumer maxConsumerCount=" + maxCount +
                    " currentRunningSize=" + currentRunningSize + " currentIdleSize=" + currentIdleSize +
                    " canWakeMaxCount=" + canWakeCountQuantile + " needWakeOrCreateMiniCount=" + needWakeCntQuantile + " needWakeMaxCount=" + wakeCountQuantile);

            int mayWakeCount = 0;
            // Stops at whichever runs out first: expected consumers, the wake quota, or idle
            // consumers.
            while (expectConsumerCount > 0 && mayWakeCount < wakeCountQuantile) {
                IConsumer consumer = mIdleConsumer.pollFirst();
                if (consumer == null) { //空不能leak出去，所以这种写法
                    break;
                }
                expectConsumerCount--;
                mayWakeCount++;
                // Added to the running deque before start, so when it reports, onConsumerFinished
                // treats it as a working consumer.
                mRunningConsumer.offerLast(consumer);
                TaskLog.debug("ConsumerManager", "tryWakeOrCreateConsumer wake" + consumer.getName() +
                        " now_runningConsumerCount=" + mRunningConsumer.size() + " now_idlConsumerCount=" + mIdleConsumer.size());
                consumer.start();
            }
            TaskLog.debug("ConsumerManager", "tryWakeOrCreateConsumer wakeCount=" + mayWakeCount);

            //create
            if (expectConsumerCount <= 0) {
                return;
            }

            // Ready types still left without a consumer after waking.
            int miniCount = needWakeCntQuantile - mayWakeCount;
            if (miniCount > 0 && !mIdleConsumer.isEmpty()) {
                TaskLog.warn("ConsumerManager", "不合理的状态 needWakeOrCreateMiniCount=" + miniCount + "mIdleConsumer=" + mIdleConsumer.size());
            }

            // Uses sizes read before waking; waking only moves consumers between the deques, so
            // running plus idle is unchanged.
            int canCreateCountQuantile = maxCount - currentRunningSize - currentIdleSize;
            // Creation may exceed the maximum to cover ready types; e.g. max 4, running 1, idle 0
            // and ready 2 give max(3, 1) = 3.
            int createMaxCount = Math.max(canCreateCountQuantile, miniCount);
            TaskLog.debug("ConsumerManager", "tryWakeOrCreateConsumer create consumer now_runningConsumerCount=" + mRunningConsumer.size() + " now_idlConsumerCount=" + mIdleConsumer.size() +
                    " canWakeMaxCount=" + canCreateCountQuantile + " needWakeOrCreateMiniCount=" + miniCount + " needWakeMaxCount=" + createMaxCount);
            int realCreateCount = 0;
            while (expectConsumerCount > 0 && realCreateCount < createMaxCount) {
                expectConsumerCount--;
                realCreateCount++;
                // The new consumer goes straight to the running deque and is started, releasing
                // its thread's first wait.
                IConsumer consumer = mConsumerFactory.createConsumer(this, this);
                mRunningConsumer.offerLast(consumer);
                TaskLog.debug("ConsumerManager", "tryWakeOrCreateConsumer " + consumer.getName() +
                        " now_runningConsumerCount=" + mRunningConsumer.size() + " now_idlConsumerCount=" + mIdleConsumer.size());
                consumer.start();
            }
            TaskLog.debug("ConsumerManager", "tryWakeOrCreateConsumer createCount=" + realCreateCount);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Holds a task type with its owner as the result of the owner search.
     */
    private static class Pair<T, R> {
        T first;
        R second;

        @Override
        public String toString() {
            return "Pair{" +
                    "first=" + first +
                    ", second=" + second +
                    '}';
        }

        private Pair(T first, R second) {
            this.first = first;
            this.second = second;
        }
    }

}
