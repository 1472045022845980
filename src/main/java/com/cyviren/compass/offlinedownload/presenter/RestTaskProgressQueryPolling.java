/*
 * Polls the server for progress of offline download tasks through one process-wide instance.
 * startPolling starts a cycle: a scheduled job reads DOWNLOADING task ids from OfflineResourceDao
 * and posts them as message 101 to a main-looper handler, which drops stale generations, ends the
 * cycle on no ids or no network, and otherwise launches the progress query. The receiver's
 * callbacks schedule the next cycle as message 100 after 5 seconds or 20 minutes and clear
 * queryInProgress. reset raises generation and swaps the receiver so answers to earlier cycles are
 * ignored; shared state changes under the class lock.
 */
package com.cyviren.compass.offlinedownload.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.android.ext.WeakHandler;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskProgressResponse;
import com.cyviren.compass.offlinerest.RestTaskServiceLauncher;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;
import com.cyviren.compass.util.NotificationHelper;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.util.ArrayList;

/**
 * 离线下载,定时任务,用于轮询任务进度
 */
public class RestTaskProgressQueryPolling {

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private volatile static RestTaskProgressQueryPolling instance;

    private Handler handler = new PollingHandler(this);

    /**
     * Replaced by reset; callbacks compare themselves with this field and ignore results when they
     * no longer match.
     */
    private QueryTaskProgressReceiver receiver;

    /**
     * Consecutive failed queries: success sets it to 0, and after the fifth failure no further
     * cycle is scheduled, so counts 1 to 4 reschedule and 5 stops.
     */
    private int retryCount = 0;

    /**
     * Set when a cycle starts and cleared when it ends, so startPolling cannot start a second
     * cycle while one runs.
     */
    private boolean queryInProgress = false;

    /**
     * Chooses the short interval and suppresses the completion notification.
     */
    private boolean fastPolling = false;

    /**
     * Raised by reset, so a task id read started before it is dropped when it arrives.
     */
    private int generation = 0;

    public static RestTaskProgressQueryPolling getInstance() {
        if (instance == null) {
            synchronized (RestTaskProgressQueryPolling.class) {
                if (instance == null) {
                    instance = new RestTaskProgressQueryPolling();
                }
            }
        }
        return instance;
    }

    private RestTaskProgressQueryPolling() {
        receiver = new QueryTaskProgressReceiver(this, new Handler(Looper.getMainLooper()));
    }

    private long getPollingInterval() {
        // 5 * 1000 is 5000 ms; the slow interval is 20 * 60 * 1000 = 1,200,000 ms, twenty minutes.
        if (fastPolling) {
            // 快速查询
            return 5 * 1000;
        } else {
            return 20 * 60 * 1000;
        }
    }

    private void queryDownloadingTasks() {
        // Captured when the job is submitted, so a reset before the message is handled makes it
        // stale: captured 3, reset raises generation to 4, and the message with arg1 3 is dropped.
        final int queryGeneration = generation;
        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("queryDownloadingRestTaskJob") {
            @Override
            protected void performExecute() {
                OfflineResourceDao offlineResourceDao = new OfflineResourceDao(Account.INSTANCE.getSecretKey());
                ArrayList<String> ids = offlineResourceDao.listTaskIdsByStatus(JaldevelApplication.getJaldevelInstance(),
                        OfflineResourceEnum.DOWNLOADING);

                // Message 101 carries the ids in an Intent extra and the captured generation in
                // arg1; the handler runs it on the main looper.
                Message msg = new Message();
                Intent args = new Intent();
                args.putStringArrayListExtra("query_uncomplete_task_list", ids);
                msg.obj = args;
                msg.what = 101;
                msg.arg1 = queryGeneration;

                handler.sendMessage(msg);
            }
        });
    }

    private void startQuery() {
        // The flag is set before the job is submitted so a startPolling arriving meanwhile returns
        // early.
        queryInProgress = true;
        queryDownloadingTasks();
    }

    /** Drops what the account before left: the scheduled and running query cycles and their retries. */
    public void reset() {
        synchronized (RestTaskProgressQueryPolling.class) {
            // Removing every callback and message with null drops pending 100 and 101 messages; a
            // job already running is caught by the generation check instead.
            handler.removeCallbacksAndMessages(null);
            generation++;
            // A fresh receiver makes callbacks from queries already sent return without
            // rescheduling.
            receiver = new QueryTaskProgressReceiver(this, new Handler(Looper.getMainLooper()));
            queryInProgress = false;
            retryCount = 0;
        }
    }

    public void setFastPolling(boolean fastPolling) {
        this.fastPolling = fastPolling;
    }

    /** The transfer pages call {@link #setFastPolling} under this name: fast while they show. */
    public void setPollingEnabled(boolean enabled) {
        setFastPolling(enabled);
    }

    public void startPolling() {
        synchronized (RestTaskProgressQueryPolling.class) {
            if (queryInProgress) {
                return;
            }

            // Drops a scheduled cycle so it does not run on top of the one started here; retries
            // start again from 0.
            handler.removeMessages(100);
            retryCount = 0;
            startQuery();
        }
    }

    static class PollingHandler extends WeakHandler<RestTaskProgressQueryPolling> {

        public PollingHandler(RestTaskProgressQueryPolling ownerInstance) {
            super(ownerInstance, Looper.getMainLooper());
        }

        @Override
        protected void dispatch(RestTaskProgressQueryPolling ownerInstance, Message msg) {
            switch (msg.what) {
                case 100:
                    synchronized (RestTaskProgressQueryPolling.class) {
                        if(ownerInstance != null) {
                            // A delayed message 100 starts the next cycle; the owner is
                            // null-checked because WeakHandler may pass a collected owner.
                            ownerInstance.startQuery();
                        }
                    }
                    break;
                case 101:
                    synchronized (RestTaskProgressQueryPolling.class) {
                        // The break leaves the switch, so a message from before a reset does
                        // nothing further.
                        if (msg.arg1 != ownerInstance.generation) {
                            break;
                        }
                    }
                    Intent args = (Intent) msg.obj;
                    ArrayList<String> ids = args.getStringArrayListExtra("query_uncomplete_task_list");
                    String json = "onRestTasksProgressQuery ::ids " + ids;
                    // No downloading tasks or no network ends the cycle without scheduling
                    // another; polling then resumes only through startPolling.
                    if (CollectionUtils.isEmpty(ids)
                            || !NetworkUtils.isConnected(JaldevelApplication.getJaldevelInstance())) {
                        ownerInstance.queryInProgress = false;
                        break;
                    }
                    RestTaskServiceLauncher.queryRestTasksProgress(JaldevelApplication.getJaldevelInstance(),
                            ownerInstance.receiver, ids);
                    break;
                default:
                    break;
            }
        }
    }

    public interface RestTaskProgressErrno {

    }

    private static class QueryTaskProgressReceiver extends BaseResultReceiver<RestTaskProgressQueryPolling> {

        QueryTaskProgressReceiver(RestTaskProgressQueryPolling context, Handler handler) {
            super(context, handler, null);
        }

        @Override
        protected boolean onFailed(@NonNull RestTaskProgressQueryPolling context, @NonNull ErrorType errorType, int errno, @NonNull Bundle data) {
            // A receiver replaced by reset only does the base handling, leaving retries and
            // scheduling to the current one.
            if (context.receiver != this) {
                return super.onFailed(context, errorType, errno, data);
            }
            Bundle args = new Bundle();
            if (errorType == ErrorType.NETWORK_ERROR) {
                args.putInt("com.jaldevel.drive.EXTRA_QUERY_OFFLINE_TASK_PROGRESS_ERRNO",
                        -1000);
            } else {
                args.putInt("com.jaldevel.drive.EXTRA_QUERY_OFFLINE_TASK_PROGRESS_ERRNO", errno);
            }
            context.retryCount++;
            synchronized (RestTaskProgressQueryPolling.class) {
                // Fewer than five consecutive failures schedules a retry after the current
                // interval; the cycle ends either way.
                if (context.retryCount < 5) {
                    context.handler.sendEmptyMessageDelayed(100,
                            context.getPollingInterval());
                }

                context.queryInProgress = false;
            }
            return super.onFailed(context, errorType, errno, data);
        }

        @Override
        protected void onSuccess(@NonNull RestTaskProgressQueryPolling context, @Nullable Bundle resultData) {
            super.onSuccess(context, resultData);
            if (context.receiver != this) {
                return;
            }
            // Success clears the failure count, so the check below always schedules the next cycle
            // after a successful answer.
            context.retryCount = 0;
            QueryRestTaskProgressResponse response = null;
            if (resultData != null) {
                // The class loader must be set before getParcelable can rebuild the
                // QueryRestTaskProgressResponse parcelable.
                resultData.setClassLoader(QueryRestTaskProgressResponse.class.getClassLoader());
                response = resultData.getParcelable("com.jaldevel.drive.RESULT");
            }

            if (response != null && response.restTaskProgressList != null && response.restTaskProgressList.size() > 0) {

                String json = "response" + response.restTaskProgressList;

                final Bundle args = new Bundle(1);
                Context appCtx = JaldevelApplication.getJaldevelInstance();
                // The notification is only shown during slow polling, which setPollingEnabled
                // picks when the transfer pages are not shown.
                if (!context.fastPolling) {
                    NotificationHelper.showOfflineCompleteNotification(appCtx,
                            appCtx.getString(2132279926));
                }
                args.putSerializable("com.jaldevel.drive.EXTRA_NEW_FINISH_OFFLINE_TASK_INFO", response.restTaskProgressList);
                args.putInt("com.jaldevel.drive.EXTRA_QUERY_OFFLINE_TASK_PROGRESS_ERRNO", 0);

                // Any non-empty progress list also starts a CloudFileTaskLauncher diff task.
                CloudFileTaskLauncher.startDiffNoFrequencyCtrl(appCtx, null);
            }

            synchronized (RestTaskProgressQueryPolling.class) {
                if (context.retryCount < 5) {
                    context.handler.sendEmptyMessageDelayed(100,
                            context.getPollingInterval());
                }

                context.queryInProgress = false;
            }
        }
    }
}
