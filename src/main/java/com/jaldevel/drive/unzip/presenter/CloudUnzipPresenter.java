/*
 * Bridges an Activity to ContentAuthority for four server-side archive operations: listing an
 * archive's entries, polling that list task, copying chosen entries into a drive folder, and
 * polling the copy task. Each public call stores the caller's listener in a field and then gives
 * ContentAuthority the matching receiver, which is created once per presenter. When a result
 * arrives, the receiver gets the presenter as obj and drops the result if the Activity is
 * finishing. Otherwise it reads a few Bundle values and calls the stored listener. An operating
 * callback reports a task id, which the matching query method accepts to poll that task.
 */
package com.jaldevel.drive.unzip.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.util.WeakRefResultReceiver;

import java.util.ArrayList;

public class CloudUnzipPresenter {

    private final Activity mContext;
    /**
     * Each receiver is built with new Handler(), which binds to the Looper of the thread
     * constructing the presenter, so results are delivered on that thread; the presenter must be
     * created on a thread that has a Looper, such as the main thread.
     */
    private final ResultReceiver listResultReceiver = new UnzipListResultReceiver(this, new Handler());
    private final ResultReceiver listTaskResultReceiver = new UnzipListTaskResultReceiver(this, new Handler());
    private final ResultReceiver copyResultReceiver = new UnzipCopyResultReceiver(this, new Handler());
    private final ResultReceiver copyTaskResultReceiver = new UnzipCopyTaskResultReceiver(this, new Handler());

    /**
     * Each listener field holds only the latest listener passed in, and each receiver is shared
     * across calls, so a result from an earlier call that arrives after a newer call goes to the
     * newer listener.
     */
    private UnzipListFinishListener listFinishListener;
    private UnzipListQueryTaskListener listQueryTaskListener;
    private UnzipCopyFinishListener copyFinishListener;
    private UnzipCopyQueryTaskListener copyQueryTaskListener;
    /**
     * Only assigned in the constructor, from the same Activity that the receivers check for
     * finishing.
     */
    private ContentAuthority contentAuthority;

    /**
     * Success gives the parent path and entry count, operating gives the server task id, and
     * failure gets the result Bundle, passed on without a null check, plus a string resource id.
     */
    public interface UnzipListFinishListener {
        void onUnzipListSuccess(String parentPath, int size);

        void onUnzipListOperating(String taskId);

        void onUnzipListFailed(Bundle bundle, int errorStringId);
    }

    /**
     * As wired in UnzipListTaskResultReceiver, data receives the task status string and status
     * receives the task errno.
     */
    public interface UnzipListQueryTaskListener {
        void onUnzipListQueryTaskSuccess(String data, int status);

        void onUnzipListQueryTaskFailed(Bundle bundle, int errorStringId);
    }

    public interface UnzipCopyFinishListener {
        void onUnzipCopySuccess();

        void onUnzipCopyOperating(String taskId);

        void onUnzipCopyFailed(Bundle data, int errorStringId);
    }

    /**
     * copySize is -1 when the result carries no copied-file count.
     */
    public interface UnzipCopyQueryTaskListener {
        void onUnzipCopyQueryTaskSuccess(String data, int status, int copySize);

        void onUnzipCopyQueryTaskFailed(Bundle bundle, int errorStringId);
    }

    public CloudUnzipPresenter(Activity context) {
        mContext = context;
        contentAuthority = new ContentAuthority(mContext);
    }

    /**
     * 发起服务端的压缩文件列表解压请求，结果通过listener回调
     */
    public void startUnzipList(String originPath, String password, UnzipListFinishListener listener,
                               int realname, int channel, String versionName, String appId,
                               long shareFromUid, long fsId, String shareKey, String normalFsid) {
        // The listener is stored before the request is issued, so a result delivered afterwards
        // finds it set.
        this.listFinishListener = listener;
        contentAuthority.unzipList(listResultReceiver, originPath, password, realname, channel, versionName,
                appId, shareFromUid, fsId, shareKey, normalFsid);
    }

    /**
     * 根据taskid轮询解压缩列表任务的结果
     */
    public void queryUnzipListTask(String taskid, UnzipListQueryTaskListener listener, String versionName, String appId) {
        this.listQueryTaskListener = listener;
        contentAuthority.queryUnzipListTask(listTaskResultReceiver, taskid, versionName, appId);
    }

    /**
     * 发起将解压出的文件拷贝到网盘目录的请求
     */
    public void startUnzipCopy(UnzipCopyFinishListener copyFinishListener, String path,
                               ArrayList<String> fileList,
                               String originPath, String password, String isRealname,
                               long shareFromUid, long fsId, String shareKey, String normalFsid) {
        this.copyFinishListener = copyFinishListener;
        contentAuthority.unzipCopy(copyResultReceiver, path, fileList, originPath, password, isRealname,
                shareFromUid, fsId, shareKey, normalFsid);
    }

    /**
     * 轮询解压缩拷贝任务的结果
     */
    public void queryUnzipCopyTask(String taskid, String errno, String operation,
                                   UnzipCopyQueryTaskListener copyFinishListener, int errorStringId) {
        this.copyQueryTaskListener = copyFinishListener;
        // errno, operation and errorStringId are forwarded unchanged to ContentAuthority; this
        // class does not read them.
        contentAuthority.queryUnzipCopyTask(copyTaskResultReceiver, taskid, errno, operation, errorStringId);
    }

    /**
     * Static, so it holds no implicit reference to the presenter; the base class supplies the
     * presenter as obj to each handler. Covers success, failure and operating outcomes of the
     * initial list request.
     */
    private static class UnzipListResultReceiver extends WeakRefResultReceiver<CloudUnzipPresenter> {
        UnzipListResultReceiver(CloudUnzipPresenter object, Handler handler) {
            super(object, handler);
        }

        @Override
        protected void onHandlerSuccessResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerSuccessResult(obj, data);
            // Results that arrive after the Activity starts finishing are dropped so a closing
            // screen is never updated; on success a null Bundle is dropped too, because both
            // values below are read from it.
            if (obj.mContext == null || obj.mContext.isFinishing() || data == null) {
                return;
            }
            String parentpath = data.getString("com.jaldevel.drive.RESULT");
            // getInt yields 0 when the key is absent, so a missing count looks the same as an
            // empty list.
            int filessize = data.getInt("com.jaldevel.netdisk.extra.UNZIP_TASK_FILES_SIZE");
            DebugLog.d("CloudUnzipPresenter", "mUnzipListResultReceiver parentPath: " + parentpath + " size: " + filessize);
            if (obj.listFinishListener != null) {
                obj.listFinishListener.onUnzipListSuccess(parentpath, filessize);
            }
        }

        @Override
        protected void onHandlerFailedResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerFailedResult(obj, data);
            if (obj.mContext == null || obj.mContext.isFinishing()) {
                return;
            }
            if (obj.listFinishListener != null) {
                // List failures always report this fixed string resource id, and the Bundle goes
                // to the listener as received.
                obj.listFinishListener.onUnzipListFailed(data, 2132282738);
            }
        }

        @Override
        protected void onHandlerOperatingResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerOperatingResult(obj, data);
            if (obj.mContext == null || obj.mContext.isFinishing() || data == null) {
                return;
            }
            // This id is the value queryUnzipListTask takes to poll the running list task.
            String taskid = data.getString("com.jaldevel.netdisk.extra.UNZIP_TASKID");
            DebugLog.d("CloudUnzipPresenter", "mUnzipListResultReceiver taskid: " + taskid);
            if (obj.listFinishListener != null) {
                obj.listFinishListener.onUnzipListOperating(taskid);
            }
        }
    }

    /**
     * Receives polling results for the list task and overrides only the success and failure
     * outcomes.
     */
    private static class UnzipListTaskResultReceiver extends WeakRefResultReceiver<CloudUnzipPresenter> {
        UnzipListTaskResultReceiver(CloudUnzipPresenter object, Handler handler) {
            super(object, handler);
        }

        @Override
        protected void onHandlerSuccessResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerSuccessResult(obj, data);
            if (obj.mContext == null || obj.mContext.isFinishing() || data == null) {
                return;
            }
            String status = data.getString("com.jaldevel.netdisk.extra.UNZIP_TASK_STATUS");
            // A missing errno reads as 0 and a missing status as null.
            int errno = data.getInt("extra_unzip_task_errno");
            if (obj.listQueryTaskListener != null) {
                // The status string goes into the data argument and the errno into the status
                // argument.
                obj.listQueryTaskListener.onUnzipListQueryTaskSuccess(status, errno);
            }
        }

        @Override
        protected void onHandlerFailedResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerFailedResult(obj, data);
            if (obj.mContext == null || obj.mContext.isFinishing()) {
                return;
            }
            if (obj.listQueryTaskListener != null) {
                obj.listQueryTaskListener.onUnzipListQueryTaskFailed(data, 2132282738);
            }
        }
    }

    /**
     * Receives the initial copy request's outcome; success reads nothing from the Bundle, so
     * unlike the other success handlers it does not reject a null one.
     */
    private static class UnzipCopyResultReceiver extends WeakRefResultReceiver<CloudUnzipPresenter> {
        UnzipCopyResultReceiver(CloudUnzipPresenter object, Handler handler) {
            super(object, handler);
        }

        @Override
        protected void onHandlerSuccessResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerSuccessResult(obj, data);
            if (obj.mContext == null || obj.mContext.isFinishing()) {
                return;
            }
            DebugLog.d("CloudUnzipPresenter", "mUnzipCopyResultReceiver SUCCESS");
            if (obj.copyFinishListener != null) {
                obj.copyFinishListener.onUnzipCopySuccess();
            }
        }

        @Override
        protected void onHandlerFailedResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerFailedResult(obj, data);
            if (obj.mContext == null || obj.mContext.isFinishing()) {
                return;
            }
            if (obj.copyFinishListener != null) {
                // Copy failures use a different fixed string resource id from list failures, and
                // copy polling below shares it.
                obj.copyFinishListener.onUnzipCopyFailed(data, 2132282730);
            }
        }

        @Override
        protected void onHandlerOperatingResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerOperatingResult(obj, data);
            if (obj.mContext == null || obj.mContext.isFinishing() || data == null) {
                return;
            }
            String taskid = data.getString("com.jaldevel.netdisk.extra.UNZIP_TASKID");
            DebugLog.d("CloudUnzipPresenter", "mUnzipCopyResultReceiver taskid: " + taskid);
            if (obj.copyFinishListener != null) {
                obj.copyFinishListener.onUnzipCopyOperating(taskid);
            }
        }
    }

    /**
     * Receives polling results for the copy task, including how many files were saved.
     */
    private static class UnzipCopyTaskResultReceiver extends WeakRefResultReceiver<CloudUnzipPresenter> {
        UnzipCopyTaskResultReceiver(CloudUnzipPresenter object, Handler handler) {
            super(object, handler);
        }

        @Override
        protected void onHandlerSuccessResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerSuccessResult(obj, data);
            if (obj.mContext == null || obj.mContext.isFinishing() || data == null) {
                return;
            }
            String status = data.getString("com.jaldevel.netdisk.extra.UNZIP_TASK_STATUS");
            int errno = data.getInt("extra_unzip_task_errno");
            // The -1 default marks an absent copied-file count, distinct from a real count of 0.
            int newsavefilesize = data.getInt("com.jaldevel.netdisk.extra.UNZIP_COPY_SUCCESS_FILE_SIZE", -1);
            if (obj.copyQueryTaskListener != null) {
                obj.copyQueryTaskListener.onUnzipCopyQueryTaskSuccess(status, errno, newsavefilesize);
            }
        }

        @Override
        protected void onHandlerFailedResult(CloudUnzipPresenter obj, Bundle data) {
            super.onHandlerFailedResult(obj, data);
            if (obj.mContext == null || obj.mContext.isFinishing()) {
                return;
            }
            if (obj.copyQueryTaskListener != null) {
                // Same string resource id as the initial copy failure.
                obj.copyQueryTaskListener.onUnzipCopyQueryTaskFailed(data, 2132282730);
            }
        }
    }
}
