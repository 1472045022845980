/*
 * Keeps a single instance that polls the progress of offline-download tasks stored as downloading.
 * startPolling starts a round. A background job reads the task ids and posts them to a main-looper
 * handler. If there are ids and a network connection, the handler calls OfflineDownloadApi with
 * queryReceiver. The receiver reschedules the next round after 5 s or 20 min, depending on
 * fastPolling. isPolling and retryCount are shared across these steps and are updated under the
 * class lock.
 */
package com.jaldevel.drive.offlinedownload.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.kernel.android.ext.WeakReferenceHandler;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.offlinedownload.api.OfflineDownloadApi;
import com.jaldevel.drive.offlinedownload.storage.OfflineDataStore;
import com.jaldevel.drive.offlinedownload.module.OfflineResourceEnum;
import com.jaldevel.drive.offlinedownload.module.QueryRestTaskProgressResponse;
import com.jaldevel.drive.util.AppUtils;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;

import java.util.ArrayList;

public class RestTaskProgressQueryPolling {

    private static final String TAG = "PollingUtil";

    public interface RestTaskProgressErrno {
        /**
         * Written to the failure bundle instead of the server errno when the error type is
         * NETWORK_ERROR.
         */
        int NETWORK_ERROR = -1000;
    }

    /**
     * volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile RestTaskProgressQueryPolling instance;
    private Handler handler;
    private QueryTaskProgressReceiver queryReceiver;

    /**
     * Counts consecutive failures. It is reset on success and in startPolling. Once it reaches
     * FAIL_MAX_RETRY_COUNT, no further round is scheduled: after the 5th failure, 5 < 5 is false.
     */
    private int retryCount = 0;
    /**
     * True from startQuery until the response or an early stop. It is false during the delay
     * between rounds, so startPolling then cancels the pending tick and queries at once.
     */
    private boolean isPolling = false;

    //轮询的周期时间,20分钟(非快速轮询)
    private static final long POLLING_INTERVAL = 20 * 60 * 1000L;
    //快速轮询的周期时间
    private static final long FAST_POLLING_INTERVAL = 5 * 1000L;
    //是否是快速轮询
    private boolean fastPolling = false;

    //轮询周期性的查询
    private static final int MSG_QUERY_REST_TASK_PROGRESS = 100;
    //后台查询未完成任务列表的结果
    private static final int MSG_ON_REST_TASK_PROGRESS_QUERY_RESPONSE = 101;
    //最多重试次数
    private static final int FAIL_MAX_RETRY_COUNT = 5;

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

    /**
     * Both handlers use the main Looper, so message handling and receiver callbacks run on the
     * main thread.
     */
    private RestTaskProgressQueryPolling() {
        handler = new PollingHandler(this);
        queryReceiver = new QueryTaskProgressReceiver(this, new Handler(Looper.getMainLooper()));
    }

    static class PollingHandler extends WeakReferenceHandler<RestTaskProgressQueryPolling> {

        public PollingHandler(RestTaskProgressQueryPolling owner) {
            super(owner, Looper.getMainLooper());
        }

        @Override
        protected void onHandleMessage(RestTaskProgressQueryPolling owner, Message msg) {
            switch (msg.what) {
                // The delayed tick scheduled by the receiver starts the next round under the class
                // lock, as startPolling does.
                case MSG_QUERY_REST_TASK_PROGRESS:
                    synchronized (RestTaskProgressQueryPolling.class) {
                        if (owner != null) {
                            owner.startQuery();
                        }
                    }
                    break;
                // With no downloading ids or no connection, polling ends without rescheduling, and
                // only a new startPolling call resumes it.
                case MSG_ON_REST_TASK_PROGRESS_QUERY_RESPONSE:
                    Intent data = (Intent) msg.obj;
                    ArrayList<String> ids = data.getStringArrayListExtra("query_uncomplete_task_list");
                    DebugLog.d(TAG, "onRestTasksProgressQuery ::ids " + ids);
                    if (CollectionUtils.isEmpty(ids) || !NetworkUtils.isConnected(JaldevelApplication.getJaldevelApp())) {
                        DebugLog.d(TAG, "no downloading task,or no network no need query");
                        owner.isPolling = false;
                        return;
                    }
                    OfflineDownloadApi.queryRestTaskProgress(JaldevelApplication.getJaldevelApp(),
                            owner.queryReceiver, ids);
                    break;
                default:
                    break;
            }
        }
    }

    private static class QueryTaskProgressReceiver extends BaseResultReceiver<RestTaskProgressQueryPolling> {
        QueryTaskProgressReceiver(RestTaskProgressQueryPolling presenter, Handler handler) {
            super(presenter, handler, null);
        }

        @Override
        protected void onSuccess(final RestTaskProgressQueryPolling presenter, Bundle resultData) {
            super.onSuccess(presenter, resultData);
            // Resetting here means a success always reschedules below, since 0 is below the limit.
            presenter.retryCount = 0;
            DebugLog.d(TAG, "query rest task progress success");

            if (resultData != null) {
                // Sets the class loader so the QueryRestTaskProgressResponse parcelable can be
                // read from the bundle.
                resultData.setClassLoader(QueryRestTaskProgressResponse.class.getClassLoader());
            }
            QueryRestTaskProgressResponse response = resultData != null ?
                    (QueryRestTaskProgressResponse)resultData.getParcelable("com.jaldevel.drive.RESULT") : null;

            // Only a non-empty progress list triggers the toast, which is skipped in fast polling,
            // and a refresh of the cloud file list.
            if (response != null && response.restTaskProgressList != null &&
                    response.restTaskProgressList.size() > 0) {

                DebugLog.d(TAG, "response" + response.restTaskProgressList);

                Bundle bundle = new Bundle(1);

                Context context = JaldevelApplication.getJaldevelApp();
                if (!presenter.fastPolling) {
                    String toastText = context.getString(2132279877);
                    AppUtils.showToast(context, toastText);
                }

                bundle.putSerializable("com.jaldevel.drive.EXTRA_NEW_FINISH_OFFLINE_TASK_INFO", response.restTaskProgressList);
                bundle.putInt("com.jaldevel.drive.EXTRA_QUERY_OFFLINE_TASK_PROGRESS_ERRNO", 0);
                CloudFileService.refreshFileList(context, (ResultReceiver) null);
            }

            synchronized (RestTaskProgressQueryPolling.class) {
                if (presenter.retryCount < FAIL_MAX_RETRY_COUNT) {
                    presenter.handler.sendEmptyMessageDelayed(MSG_QUERY_REST_TASK_PROGRESS,
                            presenter.getPollInterval());
                }
                presenter.isPolling = false;
            }

        }

        @Override
        protected boolean onFailed(final RestTaskProgressQueryPolling presenter, ErrorType errorType,
                                   int errno, Bundle resultData) {
            Bundle bundle = new Bundle();
            //如果是网络异常，使用自定义异常编码
            if (errorType == ErrorType.NETWORK_ERROR) {
                bundle.putInt("com.jaldevel.drive.EXTRA_QUERY_OFFLINE_TASK_PROGRESS_ERRNO",
                        RestTaskProgressErrno.NETWORK_ERROR);
            } else {
                bundle.putInt("com.jaldevel.drive.EXTRA_QUERY_OFFLINE_TASK_PROGRESS_ERRNO", errno);
            }

            // Incremented before the check, so five consecutive failures end the loop.
            presenter.retryCount++;
            DebugLog.d(TAG, "query rest task progress failed");
            synchronized (RestTaskProgressQueryPolling.class) {
                if (presenter.retryCount < FAIL_MAX_RETRY_COUNT) {
                    presenter.handler.sendEmptyMessageDelayed(MSG_QUERY_REST_TASK_PROGRESS,
                            presenter.getPollInterval());
                }
                presenter.isPolling = false;
            }
            return super.onFailed(presenter, errorType, errno, resultData);
        }
    }

    /**
     * 开始轮询查询剩余下载任务
     */
    public void startPolling() {
        synchronized (RestTaskProgressQueryPolling.class) {
            if (isPolling) {
                DebugLog.d(TAG, "polling is runnng");
                return;
            }
            handler.removeMessages(MSG_QUERY_REST_TASK_PROGRESS);
            retryCount = 0;
            startQuery();
        }
    }

    /**
     * Both callers hold the class lock. Setting isPolling first blocks a second startPolling while
     * the job runs.
     */
    private void startQuery() {
        isPolling = true;
        queryRestTasks();
    }

    /**
     * Reads the ids off the main thread through TaskScheduler and hands them back as a message to
     * the main-looper handler.
     */
    private void queryRestTasks() {
        ArchitectureJob job = new ArchitectureJob("queryDownloadingRestTaskJob") {

            @Override
            protected void performExecute() {
                Context context = JaldevelApplication.getJaldevelApp();
                // The store is opened for the current account's uid, so only that account's
                // downloading tasks are polled.
                OfflineDataStore offlineDataStore = new OfflineDataStore(AccountManager.INSTANCE.getUid());
                ArrayList<String> ids = offlineDataStore.queryTaskIds(context,
                        OfflineResourceEnum.DOWNLOADING);

                Intent data = new Intent();
                data.putStringArrayListExtra("query_uncomplete_task_list", ids);
                Message msg = new Message();
                msg.obj = data;
                msg.what = MSG_ON_REST_TASK_PROGRESS_QUERY_RESPONSE;
                handler.sendMessage(msg);
            }
        };
        TaskScheduler.INSTANCE.addTask(job);
    }

    /**
     * Read when the next tick is scheduled, so setFastPolling changes the delay only from the next
     * reschedule onward, not for a tick already pending.
     */
    private long getPollInterval() {
        return fastPolling ? FAST_POLLING_INTERVAL : POLLING_INTERVAL;
    }

    public void setFastPolling(boolean fastPolling) {
        this.fastPolling = fastPolling;
    }
}
