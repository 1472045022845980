/*
 * Adds, pauses, resumes, cancels, counts and restores download tasks stored in a content provider,
 * scoped to the user id given at construction. Adds run on one executor shared by all instances.
 * Each add builds a Processor through the caller's factory, runs it, and reports success or
 * failure to a TaskResultReceiver. Bulk adds of more than 10 items group their inserts into
 * provider transactions and notify the task URIs when each transaction is committed. Most state
 * changes write the provider directly, and several then call TransmitterManager.scheduleTasks so
 * the scheduler sees the new states.
 */
package com.cyviren.compass.transfer.task;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.db.transfer.download.DownloadContentProvider;
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.log.VipPayLoggerKt;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;
import com.cyviren.compass.transfer.transmitter.TransmitterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskManager implements IDownloadTaskManager {

    /**
     * Shared by every instance and guarded by the class lock. It is created lazily in
     * runOnExecutor and nulled by shutdownExecutor, so the next add gets a fresh executor.
     */
    private static ExecutorService executor;
    private final String userId;
    private final String ownerId;
    private final DownloadCloudFilesQuery taskDao;
    private final Uri tasksUri;

    public DownloadTaskManager(String userId, String ownerId) {
        // Null or empty ids are stored as "", so the DAO and URI built below never receive null.
        this.userId = TextUtils.isEmpty(userId) ? "" : userId;
        this.ownerId = TextUtils.isEmpty(ownerId) ? "" : ownerId;
        this.taskDao = new DownloadCloudFilesQuery(this.userId);
        this.tasksUri = TransferContract.DownloadTasks.buildTasksUri(this.userId);
    }

    /**
     * The all-tasks and processing URIs are notified on every call, and the completed URI only
     * when the caller passes true. Passing false as the last argument means the change is not
     * synced to the network.
     */
    private void notifyTasksChanged(boolean isCompletedTableChanged) {
        BaseApplication.getInstance().getContentResolver().
                notifyChange(TransferContract.DownloadTasks.CONTENT_URI, null, false);
        BaseApplication.getInstance().getContentResolver().
                notifyChange(TransferContract.DownloadTasks.PROCESSING_URI, null, false);
        if (isCompletedTableChanged) {
            BaseApplication.getInstance().getContentResolver().
                    notifyChange(TransferContract.DownloadTasks.COMPLETED_URI, null, false);
        }
    }

    /**
     * 将下载中，多选的暂停，等待状态的任务全部变成等待（排队）状态
     *
     * @param statusMap 任务id——状态
     */
    final void markTasksWaiting(Map<Integer, Integer> statusMap) {
        // An empty map returns early, before the update statements below are built.
        if (statusMap.isEmpty()) {
            return;
        }

        List<Integer> stoppedIds = new ArrayList<>(2);
        List<Integer> runningIds = new ArrayList<>();
        // Ids are split on their current state: entries at 104, the state pauseTask writes, go to
        // one list and every other state goes to the other. Both lists then get the same update to
        // 100, so for example {7→104, 9→100} leads to two single-id updates.
        for (Map.Entry<Integer, Integer> entry : statusMap.entrySet()) {
            Integer taskId = entry.getKey();
            if (104 == entry.getValue()) {
                stoppedIds.add(taskId);
            } else {
                runningIds.add(taskId);
            }
        }

        ContentValues values = new ContentValues(1);
        values.put("state", 100);
        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        // The URI is built from Account's secret key, not from this instance's userId, so the rows
        // touched follow the current account.
        Uri uri = TransferContract.DownloadTasks.buildTasksUri(Account.INSTANCE.getSecretKey());
        if (!stoppedIds.isEmpty()) {
            // An update failure is swallowed, so a failure on the first list does not stop the
            // update of the second. The row count only ends up in a local string.
            try {
                String result = "result:" + resolver.update(uri, values, "_id IN(" + TextUtils.join(",", stoppedIds) + ")", null);
            } catch (Exception e) {
            }
        }

        if (!runningIds.isEmpty()) {
            try {
                String result = "result:" + resolver.update(uri, values, "_id IN(" + TextUtils.join(",", runningIds) + ")", null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 运行在线程池中
     */
    private void runOnExecutor(Runnable task) {
        // Creating and submitting under the class lock keeps this step atomic against
        // shutdownExecutor, so a task is not handed to an executor that another thread has just
        // shut down and nulled. Because the executor has a single thread, batches submitted here
        // run one after another.
        synchronized (DownloadTaskManager.class) {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(task);
        }
        // This event is logged once per submission, after the lock is released.
        VipPayLoggerKt.logEvent("premium_agent_download");
    }

    /** Drops the adds not yet run, at logout: they were meant for the account before. */
    public static void resetDownloadTasks() {
        shutdownExecutor();
    }

    public static void shutdownExecutor() {
        synchronized (DownloadTaskManager.class) {
            if (executor != null) {
                // shutdownNow interrupts the add that is running and discards queued ones. Nulling
                // the field lets runOnExecutor create a new executor on the next call.
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    @Override
    public void addTask(final IDownloadable item,
                        final IDownloadProcessorFactory factory, final TaskResultReceiver resultReceiver,
                        final int priority) {

        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // A path containing "../" is refused before any processor is built, and the
                // receiver gets a failure. A null item skips this check and goes to the factory as
                // it is.
                if (item != null) {
                    String filePath = item.getFilePath();
                    if (!TextUtils.isEmpty(filePath) && filePath.contains("../")) {
                        String msg = "filePath error:" + filePath;
                        if (resultReceiver != null) {
                            resultReceiver.sendFailed();
                        }
                        return;
                    }
                }

                // The true flag is passed where the batch path passes !inTransaction(). A null
                // processor is reported as a failure.
                Processor processor = factory.create(item, true, userId, ownerId, priority);
                if (processor == null) {
                    if (resultReceiver != null) {
                        resultReceiver.sendFailed();
                    }
                    return;
                }

                // Success is sent only after process() returns normally. If process() throws, the
                // exception leaves run() and neither callback is sent.
                processor.process();
                if (resultReceiver != null) {
                    resultReceiver.sendSuccess();
                }
            }
        });
    }

    @Override
    public void addTasksWithCallback(
            final List<? extends IDownloadable> source, final IDownloadProcessorFactory factory,
            final TaskResultReceiver resultReceiver, final int priority, final ITaskStateCallback callback) {

        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // When CollectionUtils.isEmpty holds for the source, a failure is sent before any
                // lock or transaction is taken.
                if (CollectionUtils.isEmpty(source)) {
                    if (resultReceiver != null) {
                        resultReceiver.sendFailed();
                    }
                    return;
                }

                // Items are iterated from a new list built from source. sourceSize is decremented
                // only for items that reach the end of the loop body, so skipped items leave it
                // unchanged.
                List<IDownloadable> downloadAbles = new ArrayList<>(source);
                int sourceSize = downloadAbles.size();
                // This is set once any item gets a processor. The finally block uses it to choose
                // between sendSuccess and sendFailed, so a batch with at least one processed item
                // reports success.
                final boolean[] result = {false};

                // 打开事务，通知一次UI变化
                synchronized (DownloadContentProvider.getOpenable()) {
                    // Only batches of more than 10 items open a transaction; smaller batches
                    // insert outside one.
                    if (sourceSize > 10) {
                        DownloadContentProvider.beginTransaction();
                    }

                    int count = 0;
                    int loopCount = 0;
                    try {
                        for (IDownloadable item : downloadAbles) {
                            if (item == null) {
                                continue;
                            }
                            String filePath = item.getFilePath();
                            if (!TextUtils.isEmpty(filePath) && filePath.contains("../")) {
                                continue;
                            }

                            if (FileType.isImage(filePath)) {
                                StatisticsLogForMutilFields.getInstance().updateCount("download_image_count");
                            }

                            // The second argument is true only when no transaction is open at the
                            // moment the processor is created.
                            Processor processor = factory.create(item, !DownloadContentProvider.inTransaction(),
                                    userId, ownerId, priority);
                            if (processor == null) {
                                continue;
                            }

                            result[0] = true;
                            processor.process();

                            // 大于50个任务就提交一次，提交后启动事务
                            if (count > 50 && DownloadContentProvider.inTransaction()) {
                                DownloadContentProvider.endTransaction();
                                // loopCount++ == 1 is true only on the second commit, so the
                                // completed URI is notified then and not on the other chunk
                                // commits.
                                notifyTasksChanged(loopCount++ == 1);
                                // 剩余任务数量大于10个时重新开启事务
                                if (sourceSize > 10) {
                                    // The thread pauses 500 ms after the first commit and 100 ms
                                    // after each later commit before reopening, while still
                                    // holding the provider lock.
                                    SystemClock.sleep(100 * (loopCount == 1 ? 5 : 1));
                                    DownloadContentProvider.beginTransaction();
                                }
                                count = 0;
                            }
                            ++count;
                            --sourceSize;
                        }

                        downloadAbles.clear();
                    } finally {
                        // Any chunk still open is committed here, even when the loop threw, and
                        // the completed URI is always notified for it. A batch of 10 or fewer
                        // items has no transaction, so this block sends no notification for it.
                        if (DownloadContentProvider.inTransaction()) {
                            DownloadContentProvider.endTransaction();
                            notifyTasksChanged(true);
                        }

                        if (resultReceiver != null) {
                            if (result[0]) {
                                resultReceiver.sendSuccess();
                            } else {
                                resultReceiver.sendFailed();
                            }
                        }
                        // Message 103 and a reschedule follow every batch that passed the empty
                        // check, whether it succeeded or failed.
                        MessageDispatcher.ActionTracker.sendMessage(103, -1, -1, null);
                        TransmitterManager.getInstance().scheduleTasks(true);
                    }
                }
            }

        });
    }

    @Override
    public void addTaskList(final List<? extends IDownloadable> source,
                            final IDownloadProcessorFactory factory, final TaskResultReceiver resultReceiver,
                            final int priority) {
        // Behaves the same as addTasksWithCallback with a null callback.
        addTasksWithCallback(source, factory, resultReceiver, priority, null);
    }

    public void cancelTask(int taskId) {
        // Sets state 105 and resets rate to 0, but only when the row is currently at 100 or 104. A
        // row in any other state is left unchanged, and no reschedule is requested here.
        ContentValues v = new ContentValues(2);
        v.put("state", 105);
        v.put("rate", 0);

        BaseApplication.getInstance().getContentResolver().update(
                TransferContract.DownloadTasks.buildTasksUri(userId), v,
                "_id=? AND (state=100 OR state=104)",
                new String[]{String.valueOf(taskId)});
    }

    @Override
    public void clearTasks() {
        NetworkMonitor.check();
        taskDao.clearTasks(BaseApplication.getInstance().getContentResolver());
        TransmitterManager.getInstance().scheduleTasks(true);
    }

    public void clearTasks2() {
        NetworkMonitor.check();
        taskDao.clearPendingTasks(BaseApplication.getInstance().getContentResolver());
    }

    @Override
    public int getActiveCount() {
        // Counts rows at 100, 104 or 105. A query exception, a null cursor or an empty result all
        // yield 0.
        Cursor cursor = null;
        try {
            cursor = BaseApplication.getInstance().getContentResolver().query(
                    tasksUri, new String[]{"COUNT(0)"},
                    "state=? OR state=? OR state=?",
                    new String[]{String.valueOf(100),
                            String.valueOf(104), String.valueOf(105)}, null);

            if (cursor == null) {
                return 0;
            }

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    @Override
    public int getQueueSize() {
        // Pauses all tasks through taskDao.pauseAllTasks and returns its result, after bumping two
        // pause statistics.
        NetworkMonitor.check();
        StatisticsLog.updateCount("total_pause_download_all");
        StatisticsLog.updateCount("filepause_all");
        return taskDao.pauseAllTasks(BaseApplication.getInstance().getContentResolver());
    }

    /**
     * Works like getActiveCount but counts only states 100 and 104.
     */
    public int getPendingCount() {
        Cursor cursor = null;
        try {
            cursor = BaseApplication.getInstance().getContentResolver().query(
                    tasksUri, new String[]{"COUNT(0)"},
                    "state=? OR state=?",
                    new String[]{String.valueOf(100),
                            String.valueOf(104)}, null);

            if (cursor == null) {
                return 0;
            }

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    @Override
    public int getCompletedCount() {
        NetworkMonitor.check();
        return taskDao.countCompletedTasks(BaseApplication.getInstance().getContentResolver());
    }

    @Override
    public TransferTask getTask(int id) {
        String[] projection = new String[]{"_id",
                "local_url", "transmitter_type",
                "state", "type",
                "size", "offset_size",
                "remote_url", "date",
                "priority", "file_md5"};

        // Queries the all-tasks URI by id. The method returns null when the cursor is null, when
        // no row matches, or when the DownloadTask constructor throws, and the cursor is closed in
        // every case.
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(
                TransferContract.DownloadTasks.buildAllTasksUri(userId), projection, "_id=?",
                new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return null;
        }

        DownloadTask task = null;
        try {
            if (cursor.moveToFirst()) {
                task = new DownloadTask(cursor, null, userId, ownerId, null);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        return task;
    }

    @Override
    public void removeTasks(long[] ids) {
        NetworkMonitor.check();

        ArrayList<String> idList = new ArrayList<>();
        // A null or empty array leaves idSet empty and drops the IN clause, so every row at state
        // 106 is restored.
        int length = ids == null ? 0 : ids.length;
        for (int i = 0; i < length; ++i) {
            idList.add(String.valueOf(ids[i]));
        }
        String idSet = TextUtils.join(",", idList);
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(
                TransferContract.DownloadTasks.buildAllTasksUri(userId),
                new String[]{"_id", "local_url",
                        "remote_url", "offset_size",
                        "size", "type",
                        "transmitter_type", "priority",
                        "file_md5", "is_p2p_failed",
                        "p2p_fgid", "is_p2p_task",
                        "is_download_sdk_task"}, "state=106"
                        + ((TextUtils.isEmpty(idSet)) ? "" : " AND _id IN(" + idSet + ")"),
                null, null);
        if (cursor == null) {
            return;
        }

        try {
            int cursorSize = cursor.getCount();
            // The capacity of cursorSize + 1 leaves room for the delete that is inserted at index
            // 0.
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(cursorSize + 1);
            ArrayList<String> taskIdList = new ArrayList<>(cursorSize);
            while (cursor.moveToNext()) {
                // Columns are read by position, so these indexes must stay in step with the
                // projection order above.
                taskIdList.add(String.valueOf(cursor.getInt(0)));

                ContentValues values = new ContentValues(13);
                values.put("local_url", cursor.getString(1));
                values.put("remote_url", cursor.getString(2));
                values.put("offset_size", cursor.getLong(3));
                values.put("size", cursor.getLong(4));
                values.put("type", cursor.getInt(5));
                values.put("transmitter_type", cursor.getString(6));
                values.put("priority", cursor.getInt(7));
                values.put("file_md5", cursor.getString(8));
                // Each row is re-inserted into tasksUri with state 100 and without its old _id.
                values.put("state", 100);
                values.put("is_p2p_failed", cursor.getInt(9));
                values.put("p2p_fgid", cursor.getString(10));
                values.put("is_p2p_task", cursor.getInt(11));
                values.put("is_download_sdk_task", cursor.getInt(12));
                operations.add(ContentProviderOperation.newInsert(tasksUri).withValues(values).build());
            }

            // The delete is placed first so that the finished rows are removed before their copies
            // are inserted, and both run in one applyBatch call. Any exception from the batch is
            // swallowed, and the cursor is closed either way.
            operations.add(0, ContentProviderOperation.newDelete(TransferContract.DownloadTasks.buildFinishedTasksUri(userId))
                    .withSelection("_id IN(" + TextUtils.join(",", taskIdList) + ")", null).build());
            BaseApplication.getInstance().getContentResolver()
                    .applyBatch(BaseContract.AUTHORITY, operations);
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
    }

    public void pauseTask(int taskId) {

        // Writes state 104 with 0 as the last argument, then asks the scheduler to re-plan.
        taskDao.updateTaskState(
                BaseApplication.getInstance().getContentResolver(),
                taskId, 104, 0);
        TransmitterManager.getInstance().scheduleTasks(true);
    }

    @Override
    public void pauseTasks(List<Integer> taskIds, boolean manual) {

        // manual is passed through to the DAO. The update is followed by message 103 and a
        // reschedule, in the same way as the end of a batch add.
        taskDao.pauseTasks(BaseApplication.getInstance().getContentResolver(), manual, taskIds);
        MessageDispatcher.ActionTracker.sendMessage(103, -1, -1, null);
        TransmitterManager.getInstance().scheduleTasks(true);
    }

    public void resumeTask(int taskId) {

        // Writes state 100 with 0 as the last argument, then reschedules so the task can be picked
        // up again.
        taskDao.updateTaskState(
                BaseApplication.getInstance().getContentResolver(),
                taskId, 100, 0);
        TransmitterManager.getInstance().scheduleTasks(true);
    }

    public void notifyCompletedChanged() {
        // Notifies only the completed URI, unlike notifyTasksChanged, which also notifies the
        // all-tasks and processing URIs.
        BaseApplication.getInstance().getContentResolver()
                .notifyChange(TransferContract.DownloadTasks.COMPLETED_URI, null, false);
    }
}
