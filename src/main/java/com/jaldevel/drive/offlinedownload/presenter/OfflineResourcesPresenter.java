/*
 * Presenter behind the offline download task screen. It sends list, progress, cancel and delete
 * requests through OfflineDownloadApi, and nested receivers pass each result back to the
 * IOfflineView as progress, success or error calls. Opening a task goes down one of three routes,
 * chosen by whether a file id, a server path or only a task id is known. Each route ends in a
 * local lookup by file id (loader 111), an image preview (loader 112) or a second lookup by path
 * (loader 113). Loader ids, the single-thread executor and the uid-bound OfflineDataStore are
 * shared by all these callbacks.
 */
package com.jaldevel.drive.offlinedownload.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.service.ServiceErrorUtils;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDbUtils;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.common.scheduler.NamedThreadFactory;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.extension.ActivityExtensions;
import com.jaldevel.drive.kernel.android.ext.WeakRefHandler;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.offlinedownload.api.OfflineDownloadApi;
import com.jaldevel.drive.offlinedownload.module.OfflineLinkUtils;
import com.jaldevel.drive.offlinedownload.module.OfflineResourceEnum;
import com.jaldevel.drive.offlinedownload.module.QueryRestTaskListResponse;
import com.jaldevel.drive.offlinedownload.preview.OfflinePreviewInfo;
import com.jaldevel.drive.offlinedownload.storage.OfflineDataStore;
import com.jaldevel.drive.offlinedownload.ui.view.IOfflineView;
import com.jaldevel.drive.sharelink.db.OfflineResourcesContract;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.transmitter.TransmitterManager;
import com.jaldevel.drive.ui.preview.ImagePreviewIntentFactory;
import com.jaldevel.drive.ui.preview.PreviewNavigator;
import com.jaldevel.drive.ui.preview.RefreshHandler;
import com.jaldevel.drive.ui.preview.video.VideoPlayerLauncher;
import com.jaldevel.drive.util.WeakRefResultReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Build it with the view and that view's LoaderManager, and call destroy when the view goes away.
 * Every nested receiver and loader callback reaches back into this instance's private fields.
 */
public class OfflineResourcesPresenter {
    private static final String TAG = "OfflineResourcesPresenter";
    /**
     * Every callback reads this view. Most of them check isDestroying or a null context before
     * touching it.
     */
    private IOfflineView<Cursor> view;
    private LoaderManager loaderManager;
    /**
     * Only ClearTasksTask uses this shared receiver. deleteRestTasks builds a new receiver for
     * each call instead.
     */
    private DeleteRestTaskReceiver deleteReceiver;
    /**
     * ClearTasksTask runs on a background thread and sends messages 13 and 14 here rather than
     * calling the view directly from that thread.
     */
    private Handler mHandler;
    /**
     * Holds the seven status values that listRestTasks sends as its filter. initStatusCodes fills
     * it once, in the constructor.
     */
    private ArrayList<Integer> statusCodes;
    /**
     * Created lazily by runInBackground and shut down by destroy. A later runInBackground call
     * creates a new executor, so results that arrive after destroy can still schedule work.
     */
    private ExecutorService executor;
    /**
     * Bound to the uid active at construction. Some receivers instead build their own store from
     * the uid active when the result arrives.
     */
    private OfflineDataStore offlineStore;

    /**
     * The no-argument Handler binds to the looper of the calling thread, so this must run on a
     * thread that has one. Delete results are delivered on that thread.
     */
    public OfflineResourcesPresenter(IOfflineView<Cursor> view, LoaderManager loaderManager) {
        offlineStore = new OfflineDataStore(AccountManager.AccountSession.getUid());
        this.view = view;
        this.loaderManager = loaderManager;
        this.deleteReceiver = new DeleteRestTaskReceiver(new Handler(), this);
        this.mHandler = new TransferTaskHandler(this);
        // The capacity of 7 matches the seven codes that initStatusCodes adds.
        statusCodes = new ArrayList<Integer>(7);
        initStatusCodes();
    }

    /**
     * The order of these codes is the order they are passed to listTasks.
     */
    private void initStatusCodes() {
        statusCodes.add(OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf());
        statusCodes.add(OfflineResourceEnum.DOWNLOADING.valueOf());
        statusCodes.add(OfflineResourceEnum.SYSTEM_ERROR.valueOf());
        statusCodes.add(OfflineResourceEnum.RESOURCE_NO_EXISTS.valueOf());
        statusCodes.add(OfflineResourceEnum.DOWNLOAD_TIMEOUT.valueOf());
        statusCodes.add(OfflineResourceEnum.DOWNLOAD_FAILED.valueOf());
        statusCodes.add(OfflineResourceEnum.NO_REMOTE_SPACE.valueOf());
    }

    /**
     * shutdownNow interrupts a running background write and drops any queued ones. Only loaders
     * 111 and 112 are destroyed here.
     */
    public void destroy() {
        shutdownExecutor();
        loaderManager.destroyLoader(111);
        loaderManager.destroyLoader(112);

    }

    /**
     * The network check comes first, so no background task starts while offline. The argument 1 is
     * the only value for which clearRestTasks does any work.
     */
    public void clearFinishedTasks() {
        if (NetworkUtils.isNetworkAvailable(JaldevelApplication.getJaldevelApp())) {
            new ClearTasksTask(this).execute(new Integer[]{1});
        } else {
            view.showError(view.getContext().getString(R.string.no_network));
        }
    }

    /**
     * The route is picked in priority order. A usable fsid (non-empty and not "0") wins. Next, an
     * empty serverPath means the path must first be fetched by task id. Otherwise the server path
     * is resolved to an fsid through metadata. Example: fsid "0" with serverPath "/a.mp4" skips
     * the first two checks and calls loadMetaAndOpen. Progress id 4 is started here and stopped by
     * the callbacks at the end of each route.
     */
    public void openFile(final String taskId, final String serverPath, final String fsid,
                         final int category) {
        DebugLog.d(TAG, "openFile taskId = " + taskId + " serverPath = " + serverPath
                + " fsid = " + fsid);
        view.startProgress(4);
        if (!TextUtils.isEmpty(fsid) && !"0".equals(fsid)) {
            DebugLog.d(TAG, "openFile::processOpen(serverPath, fsid) ");

            processOpen2(serverPath, fsid, category);
            return;
        }
        if (TextUtils.isEmpty(serverPath)) {
            DebugLog.d(TAG, "openFile::getOfflineFileInfo(taskId)");

            getOfflineFileInfo2(taskId, category);
            return;
        }
        DebugLog.d(TAG, "openFile::getMetaOpen(serverPath)");
        loadMetaAndOpen(serverPath, category);
    }

    /**
     * Points NoFsidMetaLoader at the current user's offline resources table. initLoader reuses an
     * existing loader of the same id without calling onCreateLoader again, so the callback
     * destroys loader 112 when done; otherwise the next open would replay the old query.
     */
    private void loadMetaAndOpen(final String serverPath, int category) {
        Bundle params = new Bundle();
        params.putParcelable(
                "com.baidu.netdisk.EXTRA_URI",
                OfflineResourcesContract.OfflineResource.buildUri(AccountManager.AccountSession.getUid()));
        loaderManager.initLoader(112, params,
                new NoFsidMetaLoader(this, serverPath, category));
    }


    /**
     * Images need only the offline table to build a preview. Any other file must first be found in
     * the local cloud file table by its id.
     */
    private void processOpen2(final String serverPath, final String fsid, final int category) {
        if (FileType.isImage(serverPath)) {
            DebugLog.d(TAG, "processOpen::NetDiskUtils.isImage(serverPath)");

            // 如果打开的是图片，无需发起同步获取图片delta接口，直接走预览流程
            Bundle params = new Bundle();
            params.putParcelable(
                    "com.baidu.netdisk.EXTRA_URI",
                    OfflineResourcesContract.OfflineResource.buildUri(AccountManager.AccountSession.getUid()));
            // Loader 112 is the same id loadMetaAndOpen uses. Both callbacks destroy it in a
            // finally block so the id is free again.
            loaderManager.initLoader(112, params,
                    new FsidImageLoader(this, fsid));
            return;
        }
        DebugLog.d(TAG, "processOpen::!NetDiskUtils.isImage(serverPath)");
        // 下载的不是图片
        // 根据fsid去数据库查询path, 如果查询到直接打开, 如果没有查询到， 则先向上层回报结果并更新数据库
        Bundle params = new Bundle();
        // The non-image route queries the cloud file table for the current uid, matching the file
        // id against column fid.
        params.putParcelable(
                "com.baidu.netdisk.EXTRA_URI",
                CloudFileContract.CloudFileSortConstants.buildUri(AccountManager.AccountSession.getUid()));
        // The anonymous callback captures fsid and category and holds this presenter strongly
        // until the loader is destroyed.
        loaderManager.initLoader(111, params,
                new LoaderManager.LoaderCallbacks<Cursor>() {

                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        Uri url = args.getParcelable("com.baidu.netdisk.EXTRA_URI");
                        // 查询条件(fsid)
                        String selection = "fid=?";
                        String[] selectionArgs = {fsid};
                        CursorLoader2 cursorLoader = new CursorLoader2(view.getContext(), url,
                                CloudFileContract.Query.PROJECTION, selection, selectionArgs, null);
                        DebugLog.d(TAG, "OpenFileLoader::onCreateLoader");
                        return cursorLoader;
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                        // No row means the id is not in the local cloud file table yet. The route
                        // ends with the conflict message and frees loader 111.
                        if (cursor == null || !cursor.moveToFirst()) {
                            DebugLog.d(TAG, "OpenFileLoader::onLoadFinished::cursor == null " +
                                    "|| !cursor.moveToFirst()");

                            view.showError(view.getContext().getResources().getString(
                                    R.string.bcs_error_server_operation_conflict));
                            loaderManager.destroyLoader(111);

                            view.stopProgress(4);
                            return;
                        }

                        // These two columns are found by name, but the later getString(1) and
                        // getInt(17) depend on positions in CloudFileContract.Query.PROJECTION.
                        // Reordering that projection would break those reads.
                        String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
                        long size = cursor.getLong(cursor.getColumnIndex("file_size"));
                        // For category 2 or 1001, the path goes through loader 113, because
                        // OpenFileByPathLoader checks the isdir column before deciding how to open
                        // it. Progress stays running until that loader finishes.
                        if ((2 == category
                                || 1001 == category)
                                && !TextUtils.isEmpty(serverPath)) {
                            DebugLog.d(TAG, "isbt task check is dir");
                            Bundle params = new Bundle();
                            params.putParcelable("com.baidu.netdisk.EXTRA_URI",
                                    CloudFileContract.CloudFileSortConstants.buildUriByPath(serverPath,
                                            AccountManager.AccountSession.getUid()));
                            // Loader 111 is released before 113 starts, so the next processOpen2
                            // gets a fresh query.
                            loaderManager.destroyLoader(111);
                            loaderManager.initLoader(113,
                                    params, new OpenFileByPathLoader(OfflineResourcesPresenter.this,
                                            serverPath, size));
                            return;
                        }
                        // From here on no further async step follows, so progress stops before any
                        // branch.
                        view.stopProgress(4);

                        if (TextUtils.isEmpty(serverPath)) {
                            DebugLog.d(TAG, "OpenFileLoader::onLoadFinished::TextUtils.isEmpty" +
                                    "(serverPath)");
                            view.showError(view.getContext().getResources().getString(
                                    R.string.bcs_error_server_operation_conflict));
                            loaderManager.destroyLoader(111);
                            return;
                        }
                        DebugLog.d(TAG, "OpenFileLoader::onLoadFinished::serverPath = " + serverPath);
                        String fileName = cursor.getString(1);
                        int fileCategory = cursor.getInt(17);
                        // Videos go to the player with the size read from this row. Anything else
                        // is opened by path through the app-wide RefreshHandler view model, which
                        // needs the activity to be both a FragmentActivity and a LifecycleOwner.
                        if (FileType.isVideo(serverPath)) {
                            openVideoActivity(serverPath, size, fileName, fileCategory);
                        } else {
                            ActivityExtensions.getAppViewModel((FragmentActivity) view.getActivity(),
                                    RefreshHandler.class)
                                    .openPath(view.getActivity(), (LifecycleOwner) view.getActivity(), "", serverPath, null);
                        }
                        // The statistics event is chosen by isBtLink on the resolved server path.
                        if (OfflineLinkUtils.isBtLink(serverPath)) {
                            StatisticsLogger.logEvent("remote_upload_click_bt_preview_success");
                        } else {
                            StatisticsLogger.logEvent("remote_upload_click_link_preview_success");
                        }
                        loaderManager.destroyLoader(111);
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {

                    }
                });
    }

    /**
     * Starts the video player with the server path, size and category. The fourth argument is
     * always an empty string.
     */
    private void openVideoActivity(String serverPath, long size, String fileName, int fileCategory) {
        DebugLog.d(TAG, "video RF_DBG 05 start Activity :" + serverPath);

        VideoPlayerLauncher videoPlayerLauncher = new VideoPlayerLauncher();
        videoPlayerLauncher.launch(view.getContext(), serverPath, size, "", fileCategory);
    }

    /**
     * Reads the local store's ids for tasks still in DOWNLOADING status.
     */
    private ArrayList<String> getDownloadingIds() {
        return offlineStore.getTaskIds(view.getContext(), OfflineResourceEnum.DOWNLOADING);
    }

    /**
     * The cloud file refresh is started before the early return, so it runs even when no task is
     * downloading. With no ids, progress id 1 is never started.
     */
    public void queryRestTasksProgress() {
        CloudFileService.refresh(view.getContext(), null);
        ArrayList<String> ids = getDownloadingIds();
        DebugLog.d(TAG, "onRestTasksProgressQuery " + "::ids " + ids);
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        view.startProgress(1);
        OfflineDownloadApi.queryTasksProgress(view.getContext(), new QueryTaskProgressReceiver
                (this, new Handler()), ids);
    }

    /**
     * Requests the first page of 20 tasks from offset 0, filtered to the seven codes in
     * statusCodes. The request shares progress id 1 with queryRestTasksProgress.
     */
    public void listRestTasks() {
        view.startProgress(1);
        OfflineDownloadApi.listTasks(view.getContext(), new ListRestTaskProgressReceiver(this,
                        new Handler()),
                20, 0, statusCodes);
    }

    /**
     * Uses the caller's context rather than the view's. CancelRestTaskReceiver stops progress id 3
     * unless the view is being destroyed.
     */
    public void cancelRestTask(Context context, String taskId) {
        OfflineDownloadApi.cancelTask(context, new CancelRestTaskReceiver(this, new Handler()),
                taskId);
    }

    /**
     * A single thread runs these jobs in submission order, so local cancel, delete and save writes
     * never overlap each other. An executor that destroy has shut down is replaced rather than
     * rejecting the job.
     */
    private void runInBackground(Runnable run) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory
                    (OfflineResourcesPresenter.class.getSimpleName()));
        }
        executor.execute(run);
    }

    /**
     * Does nothing when no background job was ever scheduled.
     */
    private void shutdownExecutor() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * Wraps the one task id in a list, because the API takes a batch. The receiver carries
     * category forward so the open can continue once the path is known.
     */
    private void getOfflineFileInfo2(String taskId, int category) {
        DebugLog.d(TAG, "getOfflineFileInfo taskId = " + taskId);
        ArrayList<String> ids = new ArrayList<String>(1);
        ids.add(taskId);
        OfflineDownloadApi.getOfflineFileInfo(view.getContext(),
                new OfflineFileInfoResultReceiver(this, new Handler(),
                        category), ids);
    }

    /**
     * Local rows are removed only after the server confirms, using the ids the receiver gets back.
     */
    public void deleteRestTasks(final ArrayList<String> ids) {
        OfflineDownloadApi.deleteTasks(view.getContext(), new DeleteRestTaskReceiver(new Handler(),
                this), ids);
    }

    /**
     * Second step of the task-id route. It turns the remote task record into a server path and
     * then continues as if openFile had received that path.
     */
    private static class OfflineFileInfoResultReceiver extends WeakRefResultReceiver<OfflineResourcesPresenter> {

        private int category;

        public OfflineFileInfoResultReceiver(OfflineResourcesPresenter t,
                                             Handler handler, int category) {
            super(t, handler);
            this.category = category;
        }

        @Override
        protected void onResult(OfflineResourcesPresenter t, int resultCode, Bundle resultData) {
            // A view that is being torn down gets no further calls.
            if (t.view.isDestroying()) {
                return;
            }
            DebugLog.d(TAG, "OfflineFileInfoResultReceiver::onResult = " + resultCode);
            // Result code 1 is success for OfflineDownloadApi, the same test used by the other
            // receivers here.
            if (resultCode == 1) {
                QueryRestTaskListResponse response = OfflineDownloadApi.parseRestTaskList(resultData);
                String uid = AccountManager.AccountSession.getUid();
                OfflineDataStore store = new OfflineDataStore(uid);
                ArrayList<OfflineLinkUtils> resources = OfflineLinkUtils.parseRestTasks(response);
                DebugLog.d(TAG, "OfflineFileInfoResultReceiver::onResult response =" + response);
                // An empty parse result ends the route with code -1000 and stops progress id 4.
                if (CollectionUtils.isEmpty(resources)) {
                    DebugLog.d(TAG, " resources == null ");
                    t.view.stopProgress(4);
                    t.view.showError(-1000);
                    return;
                }
                // Saving the parsed tasks runs on the presenter's executor while the open
                // continues here. The runnable uses the store built for the uid current at result
                // time.
                t.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        store.saveResources(t.view.getContext(), resources);
                    }
                });
                // Only the first parsed resource is used, because exactly one task id was
                // requested.
                String serverPath = resources.get(0).serverPath;
                if (TextUtils.isEmpty(serverPath)) {
                    t.view.stopProgress(4);
                    t.view.showError(-1000);
                    return;
                }
                // The category that came in with openFile is passed on unchanged.
                t.loadMetaAndOpen(serverPath, category);
            } else {
                t.view.stopProgress(4);
                // 网络异常
                if (ServiceErrorUtils.isNetworkError(resultData)) {
                    t.view.showError(t.view.getContext().getString(R.string.no_network));
                } else {
                    // errno is read only for the log line. The view always gets -1000 in this
                    // branch.
                    int errno = resultData.getInt("com.jaldevel.drive.ERROR"); // errno
                    DebugLog.d(TAG, "OfflineFileInfoResultReceiver::onResult errno = " + errno);
                    t.view.showError(-1000);
                }
            }
        }

    }

    /**
     * Looks up completed offline tasks that still lack a file id and fetches their metadata. It
     * holds the presenter weakly so a pending load does not keep it alive.
     */
    private static class NoFsidMetaLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        private WeakReference<OfflineResourcesPresenter> mReference;
        private String mCurServerPath;
        private int mCategory;

        NoFsidMetaLoader(OfflineResourcesPresenter owner, String serverPath, int category) {
            this.mReference = new WeakReference<>(owner);
            this.mCurServerPath = serverPath;
            this.mCategory = category;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            OfflineResourcesPresenter owner = mReference.get();
            // Returning null means no query runs for this id.
            if (owner == null || owner.view.isDestroying()) {
                return null;
            }

            Uri url = args.getParcelable("com.baidu.netdisk.EXTRA_URI");
            DebugLog.d(TAG, "uri=" + url);
            // Matches completed tasks whose fsid is NULL, empty or "0" and reads only server_url.
            // Example: a completed row with fsid NULL and server_url "/x" is returned, while one
            // with fsid "123" is not.
            String selectionStr = "status=? AND (fsid IS NULL OR fsid=? OR fsid=? )";
            String[] selectionArgs = {
                    String.valueOf(OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()),
                    "",
                    String.valueOf(0)
            };
            CursorLoader2 cursorLoader = new CursorLoader2(owner.view.getContext(), url, new
                    String[]{"server_url"}, selectionStr,
                    selectionArgs, null);
            DebugLog.d(TAG, "OfflineDBMetaLoader::onCreateLoader");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            OfflineResourcesPresenter owner = mReference.get();
            if (owner == null) {
                return;
            }

            try {
                if (cursor == null) {
                    owner.view.stopProgress(4);

                    DebugLog.d(TAG, "OfflineDBMetaLoader::onLoadFinished::cursor == null");
                    return;
                }
                ArrayList<String> serverPaths = new ArrayList<String>();
                // moveToNext starts before the first row, so this walks every row. Empty URLs are
                // skipped.
                while (cursor.moveToNext()) {
                    String serverPath = cursor.getString(cursor.getColumnIndex("server_url"));
                    DebugLog.d(TAG, "no fsid serverpath=" + serverPath);
                    if (!TextUtils.isEmpty(serverPath)) {
                        serverPaths.add(serverPath);
                    }
                }
                // No candidate paths means the current file cannot be resolved, which ends in code
                // -1000.
                if (CollectionUtils.isEmpty(serverPaths)) {
                    owner.view.stopProgress(4);
                    owner.view.showError(-1000);
                    return;
                }
                // Metadata is requested for every collected path, not only mCurServerPath. The
                // receiver then stores ids for all of them and picks out the one to open.
                CloudFileService.getMeta(owner.view.getContext(),
                        new FileMetaResultReceiver(
                                owner, new Handler(), mCurServerPath, mCategory), serverPaths);
                DebugLog.d(TAG, "OfflineDBMetaLoader::onLoadFinished::serverPaths " + serverPaths.size());

            } finally {
                // The finally block frees loader 112 on every exit, including the early returns
                // above.
                owner.loaderManager.destroyLoader(112);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Success and failure both stop progress id 1 first. Network errors and other failures get
     * different messages.
     */
    private static class QueryTaskProgressReceiver extends WeakRefResultReceiver<OfflineResourcesPresenter> {

        public QueryTaskProgressReceiver(OfflineResourcesPresenter t, Handler handler) {
            super(t, handler);
        }

        @Override
        protected void onResult(OfflineResourcesPresenter t, int resultCode, Bundle resultData) {
            if (t.view.isDestroying()) {
                return;
            }
            DebugLog.d(TAG, "QueryTaskProgressReceiver ::onResult " + resultCode);

            t.view.stopProgress(1);

            if (resultCode == 1) {
                t.view.showSuccess(1000);
            } else {
                t.view.showError(1000);
                // 网络异常
                if (ServiceErrorUtils.isNetworkError(resultData)) {
                    t.view.showError(t.view.getContext().getString(R.string.no_network));
                } else {
                    t.view.showError(t.view.getContext().getResources()
                            .getString(R.string.bcs_query_fail));
                }
            }

        }

    }

    /**
     * On failure, the error info parcelable under the ERROR_INFO key goes to ErrorDialogHelper
     * before the text message is shown.
     */
    private static class ListRestTaskProgressReceiver extends WeakRefResultReceiver<OfflineResourcesPresenter> {

        public ListRestTaskProgressReceiver(OfflineResourcesPresenter t, Handler handler) {
            super(t, handler);
        }

        @Override
        protected void onResult(OfflineResourcesPresenter t, int resultCode, Bundle
                resultData) {
            if (t.view.isDestroying()) {
                return;
            }

            t.view.stopProgress(1);

            if (resultCode != 1) {
                t.view.showError(1000);
                RemoteExceptionInfo info = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                new ErrorDialogHelper().showErrorDialog(t.view.getActivity(), info);
                // 网络异常
                if (ServiceErrorUtils.isNetworkError(resultData)) {
                    t.view.showError(t.view.getContext().getString(R.string.no_network));
                } else {
                    t.view.showError(t.view.getContext()
                            .getResources().getString(R.string.bcs_query_fail));
                }
            } else {
                t.view.showSuccess(1000);
            }
        }

    }

    /**
     * On success, the task is marked cancelled in the local store in the background, and
     * TransmitterManager is flagged to refresh.
     */
    private static class CancelRestTaskReceiver extends WeakRefResultReceiver<OfflineResourcesPresenter> {
        public CancelRestTaskReceiver(OfflineResourcesPresenter t, Handler handler) {
            super(t, handler);
        }

        @Override
        protected void onResult(final OfflineResourcesPresenter t, int resultCode, Bundle
                resultData) {
            if (t.view.isDestroying()) {
                return;
            }
            DebugLog.d(TAG, "CancelRestTaskReceiver::onResult:: resultCode " + resultCode);
            // The network-error branch stops progress and returns early. The other failure branch
            // falls through to the shared stopProgress(3) at the end.
            if (resultCode != 1) {
                // 网络异常
                if (ServiceErrorUtils.isNetworkError(resultData)) {
                    t.view.stopProgress(3);
                    t.view.showError(t.view.getContext().getString(R.string.no_network));
                    return;
                } else {
                    t.view.showError(t.view.getContext().getString(R.string
                            .bcs_cancel_transfer_fail));
                }
            } else {
                // The success message is shown whether or not a task id came back. The local
                // cancel runs only when it is present.
                final String taskId = resultData.getString("com.jaldevel.drive.EXTRA_REST_TASK_ID");
                DebugLog.d(TAG, "CancelRestTaskReceiver::onResult::taskId " + taskId);
                if (!TextUtils.isEmpty(taskId)) {
                    t.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            t.offlineStore.cancelTask(t.view.getContext(), taskId);
                            TransmitterManager.getInstance().setNeedRefresh(true);
                        }
                    });
                }
                t.view.showSuccess(t.view.getContext().getResources().getString(R.string
                        .bcs_cancel_transfer_success));
            }
            t.view.stopProgress(3);
        }
    }

    /**
     * Turns server metadata for a batch of paths into file ids, caches them, and reopens the
     * current path through processOpen2. Unlike the other receivers, it checks the context for
     * null rather than isDestroying.
     */
    private static class FileMetaResultReceiver extends WeakRefResultReceiver<OfflineResourcesPresenter> {
        private String mCurServerPath;
        private int mCategory;

        public FileMetaResultReceiver(
                OfflineResourcesPresenter t, Handler handler, String serverPath,
                int category) {
            super(t, handler);
            this.mCurServerPath = serverPath;
            this.mCategory = category;
        }

        @Override
        protected void onResult(final OfflineResourcesPresenter t, int resultCode, Bundle resultData) {
            DebugLog.d(TAG, "FileMetaResultReceiver::onResult::resultCode " + resultCode);
            if (1 == resultCode) {
                // A missing GetMetaResponse is treated like a failed request.
                final GetMetaResponse metaResponse = resultData.getParcelable("com.jaldevel.drive.RESULT");
                if (null == metaResponse) {
                    processFail(t, resultData);
                    return;
                }
                // Entries with id 0 are dropped. A null or empty info array gives null, which
                // isEmpty also catches.
                final ArrayList<CloudFile> files = checkFiles(metaResponse.info);
                if (CollectionUtils.isEmpty(files)) {
                    DebugLog.d(TAG, "FileMetaResultReceiver::onResult::files == null ");

                    t.view.stopProgress(4);
                    Context context = t.view.getContext();
                    if (context != null) {
                        t.view.showError(context.getResources().getString(
                                R.string.bcs_error_server_operation_conflict));
                    }
                    return;
                }

                // The path must equal mCurServerPath exactly; otherwise fsid stays null.
                String fsid = null;
                for (CloudFile cloudFile : files) {
                    if (mCurServerPath.equals(cloudFile.path)) {
                        fsid = String.valueOf(cloudFile.id);
                        break;
                    }
                }
                // Caching happens off this thread. The raw info array, including id-0 entries,
                // goes to the cloud file table, while only the filtered files are turned into
                // offline resources.
                t.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<OfflineLinkUtils> resources = new ArrayList<>(files.size());
                        String uid = AccountManager.AccountSession.getUid();

                        CloudFileDbUtils cloudFileDbUtils = new CloudFileDbUtils(uid);
                        Context context = t.view.getContext();
                        if (context != null) {
                            cloudFileDbUtils.saveFiles(context,
                                    CloudFileContract.CloudFileSortConstants.buildUri(uid), metaResponse.info);
                        }
                        // fromCloudFiles replaces the list created above. The true flag is passed
                        // through as-is.
                        resources = OfflineLinkUtils.fromCloudFiles(files, true);
                        OfflineDataStore store = new OfflineDataStore(uid);
                        store.insertResources(JaldevelApplication.getJaldevelApp(), resources);

                    }
                });

                // The metadata is saved even when the current path got no id, so other tasks in
                // the batch still gain one.
                if (TextUtils.isEmpty(fsid) || "0".equals(fsid)) {
                    DebugLog.d(TAG, "FileMetaResultReceiver::onResult::TextUtils.isEmpty(fsid) ");
                    t.view.stopProgress(4);
                    Context context = t.view.getContext();
                    if (context != null) {
                        t.view.showError(context.getResources().getString(
                                R.string.bcs_error_server_operation_conflict));
                    }
                    return;
                }
                // Example: mCurServerPath "/d/a.mkv" with a returned file {path "/d/a.mkv", id 42}
                // gives fsid "42". processOpen2 then starts loader 111 with fid=42.
                t.processOpen2(mCurServerPath, fsid, mCategory);
                DebugLog.d(TAG, "FileMetaResultReceiver::onResult::processOpen::mCurServerPath " +
                        "=" + mCurServerPath + " fsid = " + fsid);
                return;
            }
            processFail(t, resultData);
        }

        /**
         * Progress stops even when no context is left to show a message with.
         */
        private void processFail(OfflineResourcesPresenter t, Bundle resultData) {
            t.view.stopProgress(4);
            Context context = t.view.getContext();
            if (null == context) {
                return;
            }
            if (ServiceErrorUtils.isNetworkError(resultData)) {
                t.view.showError(context.getResources().getString(
                        R.string.no_network));
            } else {
                t.view.showError(context.getResources().getString(
                        R.string.bcs_error_server_operation_conflict));
            }
        }

        /**
         * Example: ids [0, 5] give a list holding only the id-5 file. All zeros give an empty
         * list, not null.
         */
        private ArrayList<CloudFile> checkFiles(CloudFile[] files) {
            if (files == null || files.length == 0) {
                return null;
            }
            ArrayList<CloudFile> items = new ArrayList<>(files.length);
            for (CloudFile cloudFile : files) {
                if (cloudFile.id == 0) {
                    continue;
                }
                items.add(cloudFile);
            }
            return items;
        }

    }

    /**
     * Builds an image preview from the offline table. It collects the ids of completed tasks with
     * task_category 3, newest first, and hands them to OfflinePreviewInfo along with the id that
     * was tapped.
     */
    private static class FsidImageLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        private WeakReference<OfflineResourcesPresenter> mReference;
        private String mFsid;

        FsidImageLoader(OfflineResourcesPresenter owner, String fsid) {
            mReference = new WeakReference<>(owner);
            this.mFsid = fsid;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            OfflineResourcesPresenter owner = mReference.get();
            if (owner == null || owner.view.isDestroying()) {
                return null;
            }

            Uri url = args.getParcelable("com.baidu.netdisk.EXTRA_URI");
            // Both values are compared as strings against the status and task_category columns.
            String selection = "status=? AND task_category=?";
            String[] selectionArgs = {
                    String.valueOf(OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()),
                    String.valueOf(3)
            };
            CursorLoader2 cursorLoader = new CursorLoader2(owner.view.getContext(), url, new
                    String[]{"fsid"}, selection, selectionArgs,
                    "create_time DESC");
            DebugLog.d(TAG, "OfflineDBImageLoader::onCreateLoader");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            OfflineResourcesPresenter owner = mReference.get();
            if (owner == null) {
                return;
            }
            DebugLog.d(TAG, "OfflineDBImageLoader::onLoadFinished");

            try {
                if (cursor == null) {
                    owner.view.stopProgress(4);

                    DebugLog.d(TAG, "OfflineDBImageLoader::onLoadFinished::cursor == null");
                    return;
                }
                List<String> fsids = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String fsid = cursor.getString(cursor.getColumnIndex("fsid"));
                    // Empty and "0" ids are left out, matching the rule openFile uses for a usable
                    // fsid.
                    if (!TextUtils.isEmpty(fsid) && !"0".equals(fsid)) {
                        fsids.add(fsid);
                    }
                }
                if (CollectionUtils.isEmpty(fsids)) {
                    owner.view.stopProgress(4);

                    owner.view.showError(-1000);// 服务出错
                    return;
                }

                // The preview query runs in doInBackground, and onPostExecute hands the result to
                // showPreview. That call stops progress id 4 and opens the preview, or shows the
                // conflict message when the result is null.
                new BackgroundTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return loadPreview((Void[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        showPreview((OfflinePreviewInfo) result);
                    }

                    protected OfflinePreviewInfo loadPreview(Void... arg0) {
                        // The background job holds the presenter strongly through owner until it
                        // completes.
                        OfflinePreviewInfo previewInfo = OfflinePreviewInfo.queryPreviewInfo(owner.view
                                .getContext(), mFsid, fsids);
                        return previewInfo;
                    }

                    protected void showPreview(OfflinePreviewInfo previewInfo) {
                        super.onPostExecute(previewInfo);
                        owner.view.stopProgress(4);
                        if (previewInfo == null) {
                            owner.view.showError(JaldevelApplication.getJaldevelApp().getResources()
                                    .getString(R.string.bcs_error_server_operation_conflict));
                            return;
                        }
                        new ImagePreviewIntentFactory().openPreview(
                                owner.view.getActivity(),
                                previewInfo);
                    }

                }.execute(new Void[0]);
                // This logs right after execute, before the preview query has finished.
                DebugLog.d(TAG, "OfflineDBImageLoader::onLoadFinished::fsids " + fsids.size());
            } finally {
                // Frees loader 112 on every exit, so the next image or metadata lookup gets a
                // fresh query.
                owner.loaderManager.destroyLoader(112);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Second lookup for category 2 or 1001, this time by server path. A row flagged as a directory
     * opens the directory screen; any other row opens like the non-image route in processOpen2.
     */
    private static class OpenFileByPathLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        private WeakReference<OfflineResourcesPresenter> mReference;
        private String mServerPath;
        private long mSize;

        public OpenFileByPathLoader(OfflineResourcesPresenter owner, String serverPath, long size) {
            mReference = new WeakReference<>(owner);
            this.mServerPath = serverPath;
            this.mSize = size;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            OfflineResourcesPresenter owner = mReference.get();
            if (owner == null || owner.view.isDestroying()) {
                return null;
            }

            Uri url = args.getParcelable("com.baidu.netdisk.EXTRA_URI");
            // 用户手动点开文件的path, 查询用
            // 查询条件(server_path)
            String selection = "server_path=?";
            // 查询条件参数 server_path
            String[] selectionArgs = {mServerPath};
            // Uses the same projection as the fid lookup, so the positional reads below match the
            // ones there.
            CursorLoader2 cursorLoader = new CursorLoader2(owner.view.getContext(), url,
                    CloudFileContract.Query.PROJECTION, selection, selectionArgs, null);
            DebugLog.d(TAG, "OpenFileLoader::onCreateLoader");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            OfflineResourcesPresenter owner = mReference.get();
            if (owner == null) {
                return;
            }
            // 停止进度
            owner.view.stopProgress(4);
            if (cursor != null && cursor.moveToFirst()) {
                // Position 3 of the projection is read as the directory flag, and 1 means
                // directory. A directory needs no statistics event.
                int isdir = cursor.getInt(3);
                if (1 == isdir) {
                    CloudFile file = new CloudFile(mServerPath);
                    new PreviewNavigator().openDirActivity(owner.view.getActivity(), file);
                } else {
                    String fileName = cursor.getString(1);
                    int fileCategory = cursor.getInt(17);
                    if (FileType.isVideo(mServerPath)) {
                        owner.openVideoActivity(mServerPath, mSize, fileName, fileCategory);
                    } else {
                        ActivityExtensions.getAppViewModel((FragmentActivity) owner.view.getActivity(),
                                RefreshHandler.class)
                                .openPath(owner.view.getActivity(),
                                        (LifecycleOwner) owner.view.getActivity(), "", mServerPath, null);
                    }
                    if (OfflineLinkUtils.isBtLink(mServerPath)) {
                        StatisticsLogger.logEvent("remote_upload_click_bt_preview_success");
                    } else {
                        StatisticsLogger.logEvent("remote_upload_click_link_preview_success");
                    }
                }
                // Loader 113 is freed on both the success and the error path.
                owner.loaderManager.destroyLoader(113);
                return;
            }
            DebugLog.d(TAG, "OpenFileLoader::onLoadFinished::cursor == null || !cursor.moveToFirst()");

            owner.view.showError(owner.view.getContext().getResources().getString(
                    R.string.bcs_error_server_operation_conflict));
            owner.loaderManager.destroyLoader(113);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Handles both user deletes and the remote half of ClearTasksTask. Local rows are removed only
     * for the ids the server reports in its RESULT list.
     */
    private static class DeleteRestTaskReceiver extends WeakRefResultReceiver<OfflineResourcesPresenter> {
        DeleteRestTaskReceiver(Handler handler, OfflineResourcesPresenter t) {
            super(t, handler);

        }

        @Override
        protected void onResult(final OfflineResourcesPresenter t, int resultCode, Bundle resultData) {
            // A null bundle returns before any view call, so progress id 13 stays running.
            if (resultData == null) {
                return;
            }
            if (t.view.isDestroying()) {
                return;
            }

            // Progress id 13 is started by TransferTaskHandler when ClearTasksTask sends message
            // 13.
            t.view.stopProgress(13);

            if (resultCode == 1) {
                final ArrayList<String> ids = resultData.getStringArrayList("com.jaldevel.drive.RESULT");
                if (CollectionUtils.isNotEmpty(ids)) {
                    // The context is checked again inside the job because the view may be gone by
                    // the time the executor runs it.
                    t.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            Context context = t.view.getContext();
                            if (context == null) {
                                return;
                            }
                            t.offlineStore.deleteTasks(context, ids);
                        }
                    });


                }
                t.view.showSuccess(t.view.getContext().getResources().getString(R.string.bcs_delete_success));
            } else { // failed
                if (ServiceErrorUtils.isNetworkError(resultData)) {
                    t.view.showError(t.view.getContext().getString(R.string.no_network));
                } else {
                    t.view.showError(t.view.getContext().getString(R.string.bcs_delete_fail));
                }
            }
        }

    }

    /**
     * Message 13 starts progress id 13 before a remote delete. Message 14 reports success when
     * there was nothing remote to delete. Other codes are ignored.
     */
    private static class TransferTaskHandler extends WeakRefHandler<OfflineResourcesPresenter> {
        TransferTaskHandler(OfflineResourcesPresenter t) {
            super(t);

        }

        @Override
        protected void handleMessage(OfflineResourcesPresenter t, Message msg) {
            switch (msg.what) {
                case 13: {
                    t.view.startProgress(13);
                    return;
                }
                case 14: {

                    if (t.view.getContext() == null) {
                        return;
                    }
                    DebugLog.d(TAG, "delete transfer task complete");
                    t.view.showSuccess(t.view.getContext().getString(R.string.bcs_delete_success));
                    return;

                }

                default:
                    break;
            }
        }
    }

    /**
     * Holds the presenter strongly for the whole run. Clearing happens in two parts: local
     * completed rows of type 1001 are cleared directly, and every other non-downloading task is
     * deleted on the server through the shared deleteReceiver.
     */
    private static class ClearTasksTask extends BackgroundTask {
        private OfflineResourcesPresenter mPresenter;

        ClearTasksTask(OfflineResourcesPresenter t) {
            this.mPresenter = t;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only params[0] is read.
            return clearRestTasks((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // result is null only when no presenter was set.
            onClearTasksDone((Integer) result);
        }

        protected Integer clearRestTasks(Integer... params) {
            if (mPresenter == null) {
                return null;
            }
            // Any value other than 1 skips all work and is returned as-is.
            if (params[0] == 1) {
                // The ids are gathered before the context check, because getNonDownloadingTaskIds
                // does its own null check.
                ArrayList<String> taskIds = getNonDownloadingTaskIds();
                Context context = mPresenter.view.getContext();
                if (context == null) {
                    return params[0];
                }

                ArrayList<String> completeTaskIds = mPresenter.offlineStore.getTaskIds(context,
                        OfflineResourceEnum.DOWNLOAD_COMPLETE);
                DebugLog.d(TAG, "id size=" + taskIds.size());
                // Local clearing runs only when at least one completed task exists. It passes
                // 1001, the task type that the remote query below leaves out.
                if (CollectionUtils.isNotEmpty(completeTaskIds)) {
                    mPresenter.offlineStore.clearTasks(mPresenter.view.getContext(), 1001);
                    DebugLog.d(TAG, "clear complete task");
                }
                // With nothing to delete remotely, message 14 reports success straight away.
                if (CollectionUtils.isEmpty(taskIds)) {
                    DebugLog.d(TAG, "clear transfer task compelte clear");
                    mPresenter.mHandler.sendEmptyMessage(14);
                    return params[0];
                }
                // Message 13 goes out before the request, so progress is started before
                // DeleteRestTaskReceiver can stop it.
                mPresenter.mHandler.sendEmptyMessage(13);
                OfflineDownloadApi.deleteTasks(mPresenter.view.getContext(), mPresenter.deleteReceiver, taskIds);
            }
            return params[0];
        }

        /**
         * Example: rows {A complete type 0, B downloading, C complete type 1001} give [A].
         * Downloading tasks and type 1001 are both left out.
         */
        private ArrayList<String> getNonDownloadingTaskIds() {
            ArrayList<String> taskIds = new ArrayList<String>();

            if (mPresenter == null || mPresenter.view.getContext() == null) {
                return taskIds;
            }
            Cursor cursor = null;
            try {
                // The query runs directly on the calling background thread, not through a loader.
                cursor = mPresenter.view.getContext().getContentResolver().query(
                        OfflineResourcesContract.OfflineResource.buildUri(AccountManager.AccountSession.getUid()),
                        new String[]{"task_id"},
                        "status<>? AND task_type <>?",
                        new String[]{String.valueOf(OfflineResourceEnum.DOWNLOADING.valueOf()),
                                String.valueOf(1001)}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor
                                .getColumnIndex("task_id"));
                        DebugLog.d(TAG, "taskId=" + id);
                        taskIds.add(id);
                    }
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return taskIds;
        }

        /**
         * An empty hook for subclasses. It receives params[0], or null when no presenter was set.
         */
        protected void onClearTasksDone(Integer result) {

        }

    }
}
