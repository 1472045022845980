package com.cyviren.compass.transfer.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.transfer.task.IUploadTaskManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.base.ITransferInterceptor;
import com.cyviren.compass.transfer.base.IUploadInfoGenerator;
import com.cyviren.compass.transfer.base.OnProcessListener;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.base.TransferInfo;
import com.cyviren.compass.transfer.base.Uploadable;
import com.cyviren.compass.transfer.transmitter.Transmitter;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;

import com.cyviren.compass.localfile.utility.FilterType;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upload task manager of one account: it queues the files of an upload request as rows of the
 * account's upload tasks (state 100 waiting, 104 running, 105 paused, 106 failed, 110 finished) and
 * changes their states for the transfer list; the upload scheduler runs the waiting rows. Adding
 * runs on one background thread, in the order of the requests.
 */
public class ExcludedPathFinder implements IUploadTaskManager {

    private static ExecutorService executor;

    private final String userId;

    private final Uri tasksUri;

    public ExcludedPathFinder(String userId, String ownerId) {
        this.userId = TextUtils.isEmpty(userId) ? "" : userId;
        this.tasksUri = TransferContract.UploadTasks.buildUri(this.userId);
    }

    private static ContentResolver resolver() {
        return BaseApplication.getInstance().getContentResolver();
    }

    private static void runOnExecutor(Runnable task) {
        synchronized (ExcludedPathFinder.class) {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(task);
        }
    }

    /** Drops the adds not yet run, at login: they were meant for the account before. */
    public static void reset() {
        synchronized (ExcludedPathFinder.class) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /** Same as reset, at logout. */
    public static void resetUploadTasks() {
        reset();
    }

    /**
     * Each file of the request goes through a processor of the factory; the interceptor hears of
     * every task that was queued or already known. The receiver hears success when at least one
     * file became a task, failure otherwise.
     */
    @Override
    public void addTask(final IUploadInfoGenerator generator, final IUploadProcessorFactory factory,
                        final TaskResultReceiver receiver, final ITransferInterceptor interceptor) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                Pair<List<Uploadable>, UploadInfo> info = generator == null ? null : generator.generateUploadInfo();
                int added = 0;
                if (info != null && info.first != null && factory != null) {
                    for (final Uploadable uploadable : info.first) {
                        Processor processor = factory.create(uploadable, info.second, false);
                        if (processor == null) {
                            continue;
                        }
                        final int[] taskId = {0};
                        processor.setOnProcessListener(new OnProcessListener() {
                            @Override
                            public void onProcessStart(int id) {
                                taskId[0] = id;
                            }
                        });
                        processor.process();
                        if (taskId[0] > 0) {
                            added++;
                            if (interceptor != null) {
                                interceptor.onIntercept(new TransferInfo(taskId[0], uploadable.uploadType));
                            }
                        }
                    }
                }
                if (receiver != null) {
                    if (added > 0) {
                        receiver.sendSuccess();
                    } else {
                        receiver.sendFailed();
                    }
                }
            }
        });
    }

    /**
     * The local paths of this account's upload tasks, whatever their state, of the given kind:
     * the local lists mark them as uploaded (or on their way) and leave them out of new picks.
     */
    public HashSet<String> getExcludedPaths(FilterType type) {
        HashSet<String> paths = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = resolver().query(tasksUri, new String[]{"local_url"}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && (type == null
                        || type.accepts(path, type == FilterType.EDirectory && new File(path).isDirectory()))) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            // no table yet: nothing uploaded
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    /** Same as getExcludedPaths: the paths a local list of this kind leaves out. */
    public HashSet<String> getFilteredPaths(FilterType type) {
        return getExcludedPaths(type);
    }

    private int updateState(ContentValues values, String selection, String[] args) {
        try {
            return resolver().update(tasksUri, values, selection, args);
        } catch (Exception e) {
            return 0;
        }
    }

    private static ContentValues state(int state) {
        ContentValues values = new ContentValues(1);
        values.put("state", state);
        return values;
    }

    private static String idList(long[] ids) {
        StringBuilder builder = new StringBuilder();
        for (long id : ids) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        return builder.toString();
    }

    private int count(String selection) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(tasksUri, new String[]{"COUNT(0)"}, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            // no table yet: no tasks
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /** Pauses every waiting or running upload (the list's pause-all); returns how many. */
    @Override
    public int getQueueSize() {
        return updateState(state(105), "state=100 OR state=104", null);
    }

    /** Starts every paused upload again (the list's start-all). */
    @Override
    public void clearTasks() {
        updateState(state(100), "state=105", null);
    }

    /** Waiting, running and paused uploads. */
    @Override
    public int getActiveCount() {
        return count("state=100 OR state=104 OR state=105");
    }

    /** Waiting and running uploads. */
    public int getTaskCount() {
        return count("state=100 OR state=104");
    }

    @Override
    public TransferTask getTask(int id) {
        return queryTask("_id=?", new String[]{String.valueOf(id)});
    }

    /** The latest upload task of this cloud path, or null. */
    public TransferTask findTask(String remotePath) {
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }
        return queryTask("remote_url=?", new String[]{remotePath});
    }

    private TransferTask queryTask(String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(tasksUri, null, selection, args, "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return new UploadTaskRow(cursor, this);
            }
        } catch (Exception e) {
            // no table yet: no task
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Removes these tasks from the list (the list's delete). The local files are the user's own
     * sources and stay, whatever deleteFiles says.
     */
    @Override
    public void pauseTasks(List<Integer> ids, boolean deleteFiles) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        try {
            resolver().delete(TransferContract.UploadTasks.buildDeleteUri(userId, true),
                    "_id IN (" + TextUtils.join(",", ids) + ")", null);
        } catch (Exception e) {
            // nothing to delete
        }
    }

    /** Uploads the failed tasks again, all of them when ids is null or empty. */
    @Override
    public void removeTasks(long[] ids) {
        retryTasks(ids);
    }

    public void retryTasks(long[] ids) {
        String selection = "state=106";
        if (ids != null && ids.length > 0) {
            selection += " AND _id IN (" + idList(ids) + ")";
        }
        updateState(state(100), selection, null);
    }

    public void pauseTask(int id) {
        updateState(state(105), "_id=? AND (state=100 OR state=104)", new String[]{String.valueOf(id)});
    }

    public void startTask(int id) {
        updateState(state(100), "_id=? AND state<>110", new String[]{String.valueOf(id)});
    }

    /** Puts the task back in the queue: it waits until the scheduler has room. */
    public void queueTask(int id) {
        startTask(id);
    }

    /** Tells the upload scheduler to look at the waiting tasks again (the network came back). */
    public void find() {
        resolver().notifyChange(TransferContract.UploadTasks.buildNotifyUri(userId), null, false);
    }

    /**
     * One upload task row as read for the list and the lookups. Starting, cancelling and failing
     * change its row's state; the scheduler builds the task that transmits it.
     */
    private static final class UploadTaskRow extends TransferTask {

        private final ExcludedPathFinder manager;

        UploadTaskRow(Cursor cursor, ExcludedPathFinder manager) {
            super(cursor);
            this.manager = manager;
        }

        @Override
        protected Transmitter createTransmitter(ContentResolver resolver, P2PTaskInfo p2pTaskInfo,
                                                OnP2PTaskListener listener) {
            return null;
        }

        @Override
        protected void onStart(ContentResolver resolver, P2PTaskInfo p2pTaskInfo, OnP2PTaskListener listener) {
            manager.startTask(taskId);
        }

        @Override
        protected void onCancel() {
            manager.pauseTask(taskId);
        }

        @Override
        protected void onFailed(boolean restartable) {
            manager.updateState(state(106), "_id=?", new String[]{String.valueOf(taskId)});
        }
    }
}
