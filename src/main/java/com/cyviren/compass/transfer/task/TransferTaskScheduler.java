package com.cyviren.compass.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.transfer.task.notification.OnTransferNotificationListener;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the waiting tasks of one task table (download, preview download or upload), at most
 * maxConcurrency at a time, in the order of its query (priority, then date). It looks again
 * whenever the table or its scheduler uri changes: a task that was added, paused, resumed,
 * finished or failed. A task leaves the running set, and its transfer is stopped, as soon as its row
 * is no longer running or waiting; while the network is off nothing is started and the running
 * transfers are stopped.
 */
public class TransferTaskScheduler {

    private static final int STATE_WAITING = 100;
    private static final int STATE_RUNNING = 104;

    private final Context context;
    private final ContentResolver resolver;
    private final TaskQuery query;
    private final OnTransferNotificationListener notifier;
    private final P2PTaskInfo p2pTaskInfo;
    private final ITransferCalculable calculator;
    private final Map<Integer, TransferTask> running = new HashMap<>();
    private int maxConcurrency = 2;
    private boolean started;
    private boolean networkAvailable = true;
    private int finishedCount;
    private HandlerThread thread;
    private Handler handler;
    private ContentObserver observer;

    private final OnP2PTaskListener p2pListener = new OnP2PTaskListener() {
        @Override
        public void onTaskFinished(long taskId, boolean isHit) {
            schedule();
        }

        @Override
        public void onTaskFailed(long taskId, boolean canRetry) {
            schedule();
        }

        @Override
        public void onTaskRemoved(long taskId) {
            schedule();
        }

        @Override
        public void onTaskError(String taskKey) {
            schedule();
        }
    };

    private TransferTaskScheduler(Context context, TaskQuery query, OnTransferNotificationListener notifier,
                                  P2PTaskInfo p2pTaskInfo, ITransferCalculable calculator) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.resolver = context.getContentResolver();
        this.query = query;
        this.notifier = notifier;
        this.p2pTaskInfo = p2pTaskInfo;
        this.calculator = calculator;
    }

    public static TransferTaskScheduler createDownload(Context context, TaskQuery query,
                                                       OnTransferNotificationListener notifier,
                                                       P2PTaskInfo p2pTaskInfo, ITransferCalculable calculator) {
        return new TransferTaskScheduler(context, query, notifier, p2pTaskInfo, calculator);
    }

    public static TransferTaskScheduler createUpload(Context context, String bduss, String uid,
                                                     OnTransferNotificationListener notifier,
                                                     ITransferCalculable calculator) {
        return new TransferTaskScheduler(context, new UploadTaskQuery(context.getContentResolver(), bduss, uid),
                notifier, null, calculator);
    }

    public synchronized void setMaxConcurrency(int maxConcurrency) {
        if (maxConcurrency > 0) {
            this.maxConcurrency = maxConcurrency;
        }
    }

    /** Starts watching the table and runs the waiting tasks; nothing when already started. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        thread = new HandlerThread("TransferTaskScheduler-" + query.getTaskType());
        thread.start();
        handler = new Handler(thread.getLooper());
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                scheduleNow();
            }
        };
        registerObserver(query.getContentUri());
        registerObserver(query.getNotifyUri());
        schedule();
    }

    private void registerObserver(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            resolver.registerContentObserver(uri, true, observer);
        } catch (Exception e) {
            // no provider for this uri: the scheduler still runs on explicit schedule calls
        }
    }

    /** Stops watching; cancel also stops the running transfers (their rows stay as they are). */
    public synchronized void stop(boolean cancel) {
        if (!started) {
            return;
        }
        started = false;
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
        }
        if (cancel) {
            for (TransferTask task : running.values()) {
                task.cancel();
            }
        }
        running.clear();
        if (thread != null) {
            thread.quitSafely();
        }
        thread = null;
        handler = null;
    }

    /** Stops the running transfers and starts the queue again from its first task. */
    public synchronized void restart() {
        stop(true);
        start();
    }

    /** With no network nothing runs; when it comes back the queue starts again. */
    public synchronized void setNetworkAvailable(boolean available) {
        networkAvailable = available;
        if (!available) {
            for (TransferTask task : running.values()) {
                task.cancel();
            }
            running.clear();
        } else {
            schedule();
        }
    }

    /** Looks at the queue again on the scheduler's thread. */
    public synchronized void schedule() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scheduleNow();
                }
            });
        }
    }

    private synchronized void scheduleNow() {
        if (!started || !networkAvailable) {
            return;
        }
        dropStoppedTasks();
        Cursor cursor = null;
        try {
            cursor = resolver.query(query.getContentUri(), query.getProjection(), null, null, query.getSelection());
            if (cursor == null) {
                return;
            }
            int idIndex = cursor.getColumnIndex("_id");
            int stateIndex = cursor.getColumnIndex("state");
            while (running.size() < maxConcurrency && cursor.moveToNext()) {
                int id = idIndex < 0 ? 0 : cursor.getInt(idIndex);
                int state = stateIndex < 0 ? STATE_WAITING : cursor.getInt(stateIndex);
                if (running.containsKey(id) || (state != STATE_WAITING && state != STATE_RUNNING)) {
                    continue;
                }
                TransferTask task = query.createTask(context, cursor, null, calculator);
                if (task == null) {
                    continue;
                }
                running.put(task.taskId, task);
                try {
                    task.start(resolver, p2pTaskInfo, p2pListener);
                } catch (RuntimeException e) {
                    running.remove(task.taskId);
                    task.fail(false);
                }
            }
        } catch (Exception e) {
            // the table is not there yet: nothing to run
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Stops and forgets the running tasks whose rows are no longer waiting or running (finished, failed, paused, deleted). */
    private void dropStoppedTasks() {
        if (running.isEmpty()) {
            return;
        }
        List<Integer> stopped = new ArrayList<>(running.keySet());
        Cursor cursor = null;
        try {
            StringBuilder ids = new StringBuilder();
            for (Integer id : running.keySet()) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
            cursor = resolver.query(query.getContentUri(),
                    new String[]{"_id", "state"}, "_id IN (" + ids + ")", null, null);
            while (cursor != null && cursor.moveToNext()) {
                int state = cursor.getInt(1);
                if (state == STATE_WAITING || state == STATE_RUNNING) {
                    stopped.remove(Integer.valueOf(cursor.getInt(0)));
                }
            }
        } catch (Exception e) {
            stopped.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (Integer id : stopped) {
            running.remove(id).cancel();
            finishedCount++;
        }
    }

    /** The number of tasks running now. */
    public synchronized int getFileCount() {
        return running.size();
    }

    /** The summed transfer speed of the running tasks (bytes per second), as their rows report it. */
    public synchronized long getInstantSpeed(ITransferCalculable.TransferLogType type) {
        if (running.isEmpty()) {
            return 0;
        }
        long speed = 0;
        Cursor cursor = null;
        try {
            StringBuilder ids = new StringBuilder();
            for (Integer id : running.keySet()) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
            cursor = resolver.query(query.getContentUri(), new String[]{"rate"}, "_id IN (" + ids + ")", null, null);
            while (cursor != null && cursor.moveToNext()) {
                speed += cursor.getLong(0);
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return speed;
    }
}
