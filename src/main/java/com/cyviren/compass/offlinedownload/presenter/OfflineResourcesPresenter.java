/*
 * Drives the offline-download task screen: it sends remote task requests (list, query progress,
 * cancel, delete) through service launchers whose results come back to result receivers, reads
 * local content-provider tables through loaders, and writes database updates on a single
 * background executor. Opening a finished download starts at openOfflineFile, which can query the
 * remote task by id, then load server urls (loader 112) and fetch file metadata, and finally reach
 * openCloudFile. openCloudFile opens an image pager from loader 112 or looks up the file row by
 * fid (loader 111), and sometimes also by server path (loader 113). Progress id 4 is started in
 * openOfflineFile, and the later steps stop it when they finish or fail. destroyLoaders shuts the
 * executor down, and runInBackground creates a new one on its next call.
 */
package com.cyviren.compass.offlinedownload.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.ext.WeakHandler;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.util.WeakRefResultReceiver;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.extension.ActivityViewModelKt;
import com.cyviren.compass.offlinetask.loader.FileIdCursor;
import com.cyviren.compass.offlinerest.RestTaskServiceLauncher;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum;
import com.cyviren.compass.offlinedownload.module.OfflineTask;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskListResponse;
import com.cyviren.compass.offlinedownload.ui.view.IOfflineView;
import com.cyviren.compass.sharelink.db.OfflineResourcesContract;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.transmitter.TransmitterManager;
import com.jaldevel.drive.common.scheduler.NamedThreadFactory;
import com.cyviren.compass.ui.preview.ImagePreviewHelper;
import com.cyviren.compass.ui.preview.OpenFileHelper;
import com.cyviren.compass.ui.preview.OpenFileViewModel;
import com.cyviren.compass.ui.preview.video.VideoSourceLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 离线资源列表presenter<br>
 *
 */
public class OfflineResourcesPresenter {

    /**
     * Loader ids used here: 111 looks up a cloud file row by fid, 112 queries the offline resource
     * table (server urls or image fsids), and 113 looks up a cloud file row by server path.
     * Callbacks destroy their loader when done, so the next initLoader with the same id runs a
     * fresh query instead of reusing the old loader.
     */
    private LoaderManager loaderManager;
    /**
     * DAO bound to the account secret key read once at construction; background tasks below reuse
     * it for deletes and status lookups.
     */
    private OfflineResourceDao offlineDbHelper;
    /**
     * The view supplies the Context and Activity and shows progress, success and error; most
     * callbacks read its Context, which may be null once it detaches.
     */
    private IOfflineView<Cursor> view;
    /**
     * Status codes sent with every list request; filled once by addDownloadStatuses in the
     * constructor.
     */
    private ArrayList<Integer> statusList;
    /**
     * Created lazily by runInBackground and shut down by destroyLoaders; the field is kept so a
     * later call can see the shutdown and make a new one.
     */
    private ExecutorService executor;

    /**
     * Shared receiver used only by RestTaskIdsTask's bulk clear; deleteRestTasks builds its own
     * receiver for each call.
     */
    private DeleteRestTaskReceiver deleteReceiver;
    /**
     * Lets RestTaskIdsTask, which runs off the main thread, ask for view updates through messages
     * 13 and 14.
     */
    private Handler handler;


    /**
     * Must be called on a thread with a Looper, because the no-argument Handler binds to the
     * constructing thread, and delete results are delivered there.
     */
    public OfflineResourcesPresenter(IOfflineView<Cursor> view, LoaderManager loaderManager) {
        offlineDbHelper = new OfflineResourceDao(Account.INSTANCE.getSecretKey());
        this.view = view;
        this.loaderManager = loaderManager;
        // The Handler passed here decides which thread runs DeleteRestTaskReceiver.onResult.
        deleteReceiver = new DeleteRestTaskReceiver(new Handler(), this);
        handler = new PresenterMessageHandler(this);

        // statusList must be ready before loadRestTaskProgress can send it.
        addDownloadStatuses();
    }

    /**
     * Turns RestTaskIdsTask's messages into view calls on the handler's thread. Message 13 starts
     * progress 13, which DeleteRestTaskReceiver later stops. Message 14 shows the same success
     * string the delete receiver uses, covering the case where nothing needed deleting.
     */
    private static class PresenterMessageHandler extends WeakHandler<OfflineResourcesPresenter> {

        PresenterMessageHandler(OfflineResourcesPresenter presenter) {
            super(presenter);
        }

        @Override
        protected void dispatch(OfflineResourcesPresenter presenter, Message msg) {
            switch (msg.what) {
                case 13:
                    presenter.view.startProgress(13);
                    break;
                case 14:
                    // If the view has already lost its Context, the success toast is skipped and
                    // nothing else happens.
                    Context ctx = presenter.view.getContext();
                    if (ctx == null) {
                        return;
                    }
                    presenter.view.showSuccess(ctx
                            .getString(2132279499));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 清除非下载中的远程任务
     */
    private static class RestTaskIdsTask extends
            BaseAsyncTask<Integer, Void, Integer> {
        /**
         * Holds the presenter strongly for as long as the task runs; all work goes through its
         * view, DAO, handler and deleteReceiver.
         */
        private OfflineResourcesPresenter presenter;

        RestTaskIdsTask(OfflineResourcesPresenter presenter) {
            this.presenter = presenter;
        }

        /**
         * Runs a query on the offline resource table of the current account and returns the
         * task_id of each row whose status is not DOWNLOADING and whose task_type is not 1001. For
         * example, a row that is complete with type 0 is kept, a downloading row with type 0 is
         * dropped, and a complete row with type 1001 is dropped. With no presenter or Context it
         * returns an empty list.
         */
        private ArrayList<String> collectTaskIds() {
            ArrayList<String> ids = new ArrayList<>();
            if (presenter == null || presenter.view.getContext() == null) {
                return ids;
            }
            Cursor cursor = null;
            try {
                cursor = presenter.view.getContext()
                        .getContentResolver()
                        .query(OfflineResourcesContract.OfflineResource.buildUriForBduss(Account.INSTANCE.getSecretKey()),
                                new String[]{"task_id"},
                                "status<>? AND task_type <>?",
                                new String[]{String.valueOf(OfflineResourceEnum.DOWNLOADING.valueOf()),
                                        String.valueOf(1001)}, null);
                // A null cursor leaves the list empty. Any exception is swallowed, so the caller
                // may get only the ids read before the failure.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String taskId = cursor
                                .getString(cursor
                                        .getColumnIndex("task_id"));

                        String logStr = "taskId=" + taskId;
                        ids.add(taskId);
                    }
                }
            } catch (Exception ignored) {

            } finally {
                // The cursor is closed on every path, including after a swallowed exception.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return ids;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Only action 1 does any work; the action is returned as is, and onPostExecute ignores
            // it.
            if (presenter == null) {
                return null;
            }
            Integer action = params[0];
            if (action == 1) {
                ArrayList<String> ids = collectTaskIds();
                Context ctx = presenter.view.getContext();
                if (ctx == null) {
                    return action;
                }

                // If any task is complete locally, rows of type 1001 are deleted straight from the
                // local table. collectTaskIds has already left those rows out of the id list sent
                // to the server.
                ArrayList<String> completeIds = presenter.offlineDbHelper.listTaskIdsByStatus(ctx, OfflineResourceEnum.DOWNLOAD_COMPLETE);
                String logStr = "id size=" + ids.size();
                if (CollectionUtils.isNotEmpty(completeIds)) {
                    presenter.offlineDbHelper.deleteByType(presenter.view.getContext(),
                            1001);
                }
                // With nothing to delete remotely, message 14 shows success at once. Otherwise
                // message 13 starts progress 13 and the remote delete is sent with the shared
                // deleteReceiver, whose onResult stops that progress.
                if (CollectionUtils.isEmpty(ids)) {
                    presenter.handler.sendEmptyMessage(14);
                } else {
                    presenter.handler.sendEmptyMessage(13);
                    RestTaskServiceLauncher.deleteRestTasks(presenter.view.getContext(),
                            presenter.deleteReceiver, ids);
                }
            }
            return action;
        }

        @Override
        protected void onPostExecute(Integer aVoid) {
        }

    }

    /**
     * 加载服务器地址
     */
    private static class ServerUrlLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Weak reference, so a pending loader does not keep a released presenter reachable; each
         * callback returns early if it has been cleared.
         */
        private WeakReference<OfflineResourcesPresenter> presenterRef;
        /**
         * Path of the item the user tapped; it is handed to FileMetaResultReceiver, which uses it
         * to pick this item's fsid out of the batch result.
         */
        private String serverPath;
        /**
         * Category of the tapped item, carried through to openCloudFile.
         */
        private int category;

        ServerUrlLoaderCallbacks(OfflineResourcesPresenter presenter, String serverPath,
                                 int category) {
            presenterRef = new WeakReference<OfflineResourcesPresenter>(presenter);
            this.serverPath = serverPath;
            this.category = category;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            OfflineResourcesPresenter presenter = presenterRef.get();
            // No loader is built when the presenter is gone or the view is being destroyed.
            if (presenter == null || presenter.view.isDestroying()) {
                return null;
            }

            Uri uri = args.getParcelable("com.baidu.netdisk.EXTRA_URI");
            String logStr = "uri=" + uri;
            // Selects server_url from completed rows whose fsid is still unknown, meaning null,
            // empty or "0". These are the rows that need a metadata lookup.
            return new DbCursorLoader(presenter.view.getContext(), uri, new String[]{
                    "server_url"}, "status=? AND (fsid IS NULL OR fsid=? OR fsid=? )",
                    new String[]{String.valueOf(OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()), "",
                            String.valueOf(0)}, null);

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            OfflineResourcesPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            try {
                if (cursor == null) {
                    presenter.view.stopProgress(4);
                    return;
                }

                // Collects every non-empty server_url, not just the tapped one, so one metadata
                // request can fill in the missing fsids of all such rows.
                final ArrayList<String> serverPaths = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String serverPath = cursor.getString(cursor
                            .getColumnIndex("server_url"));

                    String logStr = "no fsid serverpath=" + serverPath;
                    if (!TextUtils.isEmpty(serverPath)) {
                        serverPaths.add(serverPath);
                    }
                }
                // No usable url means no file can be resolved: progress 4 stops and the generic
                // error -1000 is shown.
                if (CollectionUtils.isEmpty(serverPaths)) {
                    presenter.view.stopProgress(4);
                    presenter.view.showError(-1000);
                    return;
                }
                // The result goes to FileMetaResultReceiver on a new main-thread Handler; progress
                // 4 stays running until that receiver finishes.
                CloudFileTaskLauncher.startGetFileMeta(presenter.view.getContext(),
                        new FileMetaResultReceiver(presenter, new Handler(), serverPath, category),
                        serverPaths);
                String logStr = "OfflineDBMetaLoader::onLoadFinished::serverPaths "
                        + serverPaths.size();
            } finally {
                // Runs on every exit, including the early returns, so the next initLoader(112)
                // starts a new query.
                presenter.loaderManager.destroyLoader(112);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }


    /**
     * 加载fsid
     */
    private static class FsidLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private WeakReference<OfflineResourcesPresenter> presenterRef;
        /**
         * The tapped image's fsid, passed to FileIdCursor together with the full list of completed
         * image fsids.
         */
        private String fid;

        FsidLoaderCallbacks(OfflineResourcesPresenter presenter, String fid) {
            presenterRef = new WeakReference<OfflineResourcesPresenter>(presenter);
            this.fid = fid;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            OfflineResourcesPresenter presenter = presenterRef.get();
            if (presenter == null || presenter.view.isDestroying()) {
                return null;
            }

            Uri uri = args.getParcelable("com.baidu.netdisk.EXTRA_URI");
            // Reads fsid from completed rows with task_category 3, newest create_time first, so
            // the list passed to the image pager follows that order.
            return new DbCursorLoader(presenter.view.getContext(), uri, new String[]{
                    "fsid"}, "status=? AND task_category=?",
                    new String[]{String.valueOf(OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()),
                            String.valueOf(3)}, "create_time DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            final OfflineResourcesPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            try {
                if (cursor == null) {
                    presenter.view.stopProgress(4);
                    return;
                }

                final List<String> fsids = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String fsid = cursor.getString(cursor
                            .getColumnIndex("fsid"));
                    // Empty and "0" fsids have not been resolved yet and are skipped.
                    if (!TextUtils.isEmpty(fsid) && !"0".equals(fsid)) {
                        fsids.add(fsid);
                    }
                }
                // No resolved fsid means there is nothing to show in the pager: progress 4 stops
                // and error -1000 is shown.
                if (CollectionUtils.isEmpty(fsids)) {
                    presenter.view.stopProgress(4);
                    presenter.view.showError(-1000);
                    return;
                }

                // Builds the FileIdCursor off the main thread. onPostExecute stops progress 4,
                // then shows the string error for a null cursor or opens the image pager with it.
                new BaseAsyncTask<Void, Void, FileIdCursor>() {

                    @Override
                    protected FileIdCursor doInBackground(Void... params) {

                        // The anonymous task keeps the presenter strongly until it completes.
                        return FileIdCursor.forFileIds(presenter.view.getContext(), fid, fsids);
                    }

                    @Override
                    protected void onPostExecute(FileIdCursor cursor) {
                        super.onPostExecute(cursor);
                        presenter.view.stopProgress(4);
                        if (cursor == null) {
                            presenter.view
                                    .showError(JaldevelApplication.getInstance().getResources()
                                            .getString(2132280420));
                            return;
                        }
                        new ImagePreviewHelper().openImagePagerWithLoader(presenter.view.getActivity(), cursor);
                    }

                }.execute();

                String logStr = "OfflineDBImageLoader::onLoadFinished::fsids " + fsids.size();
            } finally {
                // Destroys loader 112 even though the async task above may still be running; that
                // task does not use the loader's cursor.
                presenter.loaderManager.destroyLoader(112);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * 加载server_path
     */
    private static class ServerPathLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private WeakReference<OfflineResourcesPresenter> presenterRef;
        private String serverPath;
        /**
         * File size from the fid lookup, forwarded unchanged to the video player.
         */
        private long fileSize;

        public ServerPathLoaderCallbacks(OfflineResourcesPresenter presenter, String serverPath, long fileSize) {
            presenterRef = new WeakReference<OfflineResourcesPresenter>(presenter);
            this.serverPath = serverPath;
            this.fileSize = fileSize;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            OfflineResourcesPresenter presenter = presenterRef.get();
            if (presenter == null || presenter.view.isDestroying()) {
                return null;
            }

            Uri uri = args.getParcelable("com.baidu.netdisk.EXTRA_URI");
            // The uri already points at this server path. The selection narrows to the exact
            // server_path, using the standard cloud file projection.
            return new DbCursorLoader(presenter.view.getContext(), uri,
                    CloudFileContract.Query.PROJECTION, "server_path=?",
                    new String[]{serverPath}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            final OfflineResourcesPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            // Every outcome below is final, so progress 4 is stopped first.
            presenter.view.stopProgress(4);
            if (cursor != null && cursor.moveToFirst()) {
                // Columns 3, 1 and 17 are read by position, so these reads depend on the column
                // order of CloudFileContract.Query.PROJECTION. An isDir value of 1 opens the
                // folder instead of the file.
                int isDir = cursor.getInt(3);
                if (1 == isDir) {
                    //是云端文件夹
                    CloudFile file = new CloudFile(serverPath);
                    new OpenFileHelper().openDir(presenter.view.getActivity(), file);
                } else {
                    // Videos go to startVideoPlayer and any other file is opened by path through
                    // OpenFileViewModel. In both cases a statistic is then reported, split by
                    // whether the path is a torrent file.
                    String fileName = cursor.getString(1);
                    int category = cursor.getInt(17);
                    if (FileType.isVideo(serverPath)) {
                        presenter.startVideoPlayer(serverPath, fileSize, fileName, category);
                    } else {
                        ActivityViewModelKt.activityViewModel((FragmentActivity) presenter.view.getActivity(),OpenFileViewModel.class)
                                .openFileByPath(presenter.view.getActivity(),(LifecycleOwner)presenter.view.getActivity(),"",serverPath,null);
                    }
                    if (OfflineTask.isTorrentFile(serverPath)) {
                        StatisticsReporter.report("remote_upload_click_bt_preview_success");
                    } else {
                        StatisticsReporter.report("remote_upload_click_link_preview_success");
                    }
                }
                // Loader 113 is destroyed on both the found and not-found paths, so a later lookup
                // queries again.
                presenter.loaderManager.destroyLoader(113);
            } else {
                presenter.view.showError(presenter.view.getContext().getResources().getString(2132280420));
                presenter.loaderManager.destroyLoader(113);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            //nothing to do!
        }
    }

    /**
     * 检测文件meta信息结果
     */
    private static class FileMetaResultReceiver extends WeakRefResultReceiver<OfflineResourcesPresenter> {

        /**
         * The tapped item's server path; only a metadata entry with exactly this path supplies the
         * fsid used to open the file.
         */
        private String mCurServerPath;
        private int mCategory;

        FileMetaResultReceiver(OfflineResourcesPresenter presenter, Handler handler,
                               String curServerPath,
                               int curCategory) {
            super(presenter, handler);
            mCurServerPath = curServerPath;
            mCategory = curCategory;
        }

        /**
         * Drops entries whose id is 0 and returns null for null or empty input. For example, ids
         * [5, 0, 7] give a list with ids 5 and 7.
         */
        private ArrayList<CloudFile> checkFiles(CloudFile[] fileInfos) {
            if (fileInfos == null || fileInfos.length == 0) {
                return null;
            }
            ArrayList<CloudFile> files = new ArrayList<>(fileInfos.length);
            for (CloudFile file : fileInfos) {
                if (file.id != 0L) {
                    files.add(file);
                }
            }
            return files;
        }

        /**
         * Stops progress 4 and then, if the Context is still there, shows a network-error string
         * or a generic one depending on the result data.
         */
        private void processFail(@NonNull OfflineResourcesPresenter presenter, Bundle resultData) {
            presenter.view.stopProgress(4);
            Context ctx = presenter.view.getContext();
            if (ctx == null) {
                return;
            }
            if (ServiceHelper.hasNetworkError(resultData)) {
                presenter.view.showError(ctx.getResources().getString(2132281074));
            } else {
                presenter.view.showError(ctx.getResources().getString(2132280420));
            }
        }

        @Override
        protected void onResult(@NonNull final OfflineResourcesPresenter presenter, int resultCode,
                                final Bundle resultData) {
            String logStr = "FileMetaResultReceiver::onResult::resultCode " + resultCode;
            // Result code 1 is success; any other code goes to processFail.
            if (1 == resultCode) {
                final GetMetaResponse response = resultData
                        .getParcelable("com.jaldevel.drive.RESULT");
                if (response == null) {
                    processFail(presenter, resultData);
                    return;
                }
                // If every returned entry has id 0, nothing can be opened, so the error is shown
                // without updating the database.
                final ArrayList<CloudFile> files = checkFiles(response.info);
                if (CollectionUtils.isEmpty(files)) {
                    presenter.view.stopProgress(4);
                    Context ctx = presenter.view.getContext();
                    if (ctx != null) {
                        presenter.view.showError(ctx
                                .getResources().getString(2132280420));
                    }
                    return;
                }
                // Takes the id of the first entry whose path equals the tapped path; fsid stays
                // null if none matches.
                String fsid = null;
                for (CloudFile file : files) {
                    //路径相同才处理
                    if (mCurServerPath.equals(file.path)) {
                        fsid = String.valueOf(file.id);
                        break;
                    }
                }
                //更新数据
                presenter.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Background step that writes the full metadata response, including
                        // entries with id 0, into the cloud file table. It then updates the
                        // offline rows matched by server url from the filtered list. It is queued
                        // even when the tapped path has no match below.
                        ArrayList<OfflineTask> offline = new ArrayList<>(files.size());

                        String bduss = Account.INSTANCE.getSecretKey();
                        CloudFileDao fileHelper = new CloudFileDao(bduss);
                        Context ctx = presenter.view.getContext();
                        if (ctx != null) {
                            fileHelper.insertFiles(ctx,
                                    CloudFileContract.FilesContract.getFilesUri(bduss), response.info);
                        }

                        offline = OfflineTask.fromCloudFileList(files, true);

                        OfflineResourceDao offlineHelper = new OfflineResourceDao(bduss);
                        offlineHelper.updateByServerUrl(JaldevelApplication.getInstance(), offline);

                    }
                });

                // With no usable fsid for the tapped path, progress 4 stops and an error is shown.
                // Otherwise openCloudFile continues with the fsid just resolved.
                if (TextUtils.isEmpty(fsid) || "0".equals(fsid)) {
                    presenter.view.stopProgress(4);
                    Context ctx = presenter.view.getContext();
                    if (ctx != null) {
                        presenter.view
                                .showError(ctx.getResources()
                                        .getString(2132280420));
                    }
                    return;
                }

                //打开文件
                presenter.openCloudFile(mCurServerPath, fsid, mCategory);

                String logStr2 = "FileMetaResultReceiver::onResult::processOpen::"
                        + "mCurServerPath =" + mCurServerPath + " fsid = " + fsid;
            } else {
                processFail(presenter, resultData);
            }
        }
    }

    /**
     * Handles the result of a remote list request. It stops progress 1 and reports success, or on
     * failure shows the error dialog from ERROR_INFO followed by a network or generic message.
     */
    private static class ListRestTaskProgressReceiver extends
            WeakRefResultReceiver<OfflineResourcesPresenter> {

        ListRestTaskProgressReceiver(OfflineResourcesPresenter presenter, Handler handler) {
            super(presenter, handler);
        }

        @Override
        protected void onResult(@NonNull OfflineResourcesPresenter presenter, int resultCode, Bundle resultData) {
            // Results that arrive after the view starts being destroyed are dropped, with no UI
            // calls.
            if (presenter.view.isDestroying()) {
                return;
            }
            presenter.view.stopProgress(1);
            if (1 == resultCode) {
                presenter.view.showSuccess(1000);
            } else {
                presenter.view.showError(1000);
                RemoteExceptionInfo errorInfo = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
                new ErrorDialogHelper().show(presenter.view.getActivity(), errorInfo);
                if (ServiceHelper.hasNetworkError(resultData)) {
                    presenter.view.showError(presenter.view.getContext().getString(2132281074));
                } else {
                    presenter.view.showError(presenter.view.getContext()
                            .getResources()
                            .getString(2132282177));
                }
            }
        }
    }

    /**
     * Handles the result of a remote delete, both the bulk clear from RestTaskIdsTask and
     * deleteRestTasks.
     */
    private static class DeleteRestTaskReceiver extends
            WeakRefResultReceiver<OfflineResourcesPresenter> {

        DeleteRestTaskReceiver(Handler handler, OfflineResourcesPresenter presenter) {
            super(presenter, handler);
        }

        @Override
        protected void onResult(@NonNull final OfflineResourcesPresenter presenter, int resultCode, Bundle resultData) {
            // Null result data or a destroying view ends handling before any UI call, including
            // stopping progress 13.
            if (resultData == null || presenter.view.isDestroying()) {
                return;
            }
            presenter.view.stopProgress(13);

            if (1 == resultCode) {
                // On success, only the ids the server returned are deleted locally, on the
                // executor; success is shown even when that list is empty.
                ArrayList<String> ids = resultData
                        .getStringArrayList("com.jaldevel.drive.RESULT");
                if (CollectionUtils.isNotEmpty(ids)) {
                    final ArrayList<String> taskIds = ids;
                    presenter.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            Context ctx = presenter.view.getContext();
                            if (ctx == null) {
                                return;
                            }
                            presenter.offlineDbHelper.deleteTasks(ctx, taskIds);
                        }
                    });
                }
                presenter.view.showSuccess(presenter.view.getContext().getResources()
                        .getString(2132279499));
            } else {
                // On failure, a network error gets its own message and any other error gets the
                // delete-failure string.
                if (ServiceHelper.hasNetworkError(resultData)) {
                    presenter.view.showError(presenter.view.getContext().getString(2132281074));
                } else {
                    presenter.view.showError(presenter.view.getContext().getString(
                            2132279820));
                }
            }
        }
    }

    /**
     * Handles the result of the progress query started by queryRestTaskProgress. It stops progress
     * 1 and shows a success or error state; unlike the list receiver, it shows no error dialog.
     */
    private static class QueryTaskProgressReceiver extends
            WeakRefResultReceiver<OfflineResourcesPresenter> {

        QueryTaskProgressReceiver(OfflineResourcesPresenter presenter, Handler handler) {
            super(presenter, handler);
        }

        @Override
        protected void onResult(@NonNull OfflineResourcesPresenter presenter, int resultCode,
                                Bundle resultData) {
            if (presenter.view.isDestroying()) {
                return;
            }
            String logStr = "QueryTaskProgressReceiver ::onResult " + resultCode;
            presenter.view.stopProgress(1);
            if (1 == resultCode) {
                presenter.view.showSuccess(1000);
            } else {
                presenter.view.showError(1000);
                if (ServiceHelper.hasNetworkError(resultData)) {
                    presenter.view.showError(presenter.view.getContext().getString(2132281074));
                } else {
                    presenter.view.showError(presenter.view.getContext()
                            .getResources()
                            .getString(2132282177));
                }
            }
        }
    }

    /**
     * Handles a cancel result. On success it deletes the local row for the task id echoed in the
     * result data, then pauses TransmitterManager, both on the executor.
     */
    private static class CancelRestTaskReceiver extends
            WeakRefResultReceiver<OfflineResourcesPresenter> {

        CancelRestTaskReceiver(OfflineResourcesPresenter presenter, Handler handler) {
            super(presenter, handler);
        }

        @Override
        protected void onResult(@NonNull final OfflineResourcesPresenter presenter, int resultCode, Bundle resultData) {
            if (presenter.view.isDestroying()) {
                return;
            }
            String logStr = "CancelRestTaskReceiver::onResult:: resultCode " + resultCode;
            // The success message is shown even when no task id came back and no local row was
            // deleted.
            if (1 == resultCode) {
                String taskId = resultData.getString("com.jaldevel.drive.EXTRA_REST_TASK_ID");
                String logStr2 = "CancelRestTaskReceiver::onResult::taskId " + taskId;
                if (!TextUtils.isEmpty(taskId)) {
                    final String id = taskId;
                    presenter.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            presenter.offlineDbHelper.deleteTask(presenter.view.getContext(), id);
                            TransmitterManager.getInstance().setPaused(true);
                        }
                    });
                }
                presenter.view.showSuccess(presenter.view.getContext().getResources()
                        .getString(2132279498));
            } else {
                // A network error stops progress 3 and returns early. Any other error shows the
                // cancel-failure string and reaches the shared stopProgress(3) at the end.
                if (ServiceHelper.hasNetworkError(resultData)) {
                    presenter.view.stopProgress(3);
                    presenter.view.showError(presenter.view.getContext().getString(2132281074));
                    return;
                } else {
                    presenter.view.showError(presenter.view
                            .getContext()
                            .getString(2132279746));
                }
            }
            presenter.view.stopProgress(3);
        }
    }

    /**
     * Handles the remote query for one task id, made by fetchOfflineFileInfo when a tapped item
     * has neither fsid nor server path. On success it passes the task's path on to loadServerUrls.
     */
    private static class OfflineFileInfoResultReceiver extends
            WeakRefResultReceiver<OfflineResourcesPresenter> {
        private int mCategory;

        OfflineFileInfoResultReceiver(OfflineResourcesPresenter presenter, Handler handler,
                                      int category) {
            super(presenter, handler);
            mCategory = category;
        }

        @Override
        protected void onResult(@NonNull final OfflineResourcesPresenter presenter, int resultCode, Bundle resultData) {
            if (presenter.view.isDestroying()) {
                return;
            }
            String logStr = "OfflineFileInfoResultReceiver::onResult = " + resultCode;

            if (1 == resultCode) {
                final QueryRestTaskListResponse response = RestTaskServiceLauncher
                        .getQueryRestTaskListResponse(resultData);
                String bduss = Account.INSTANCE.getSecretKey();
                final OfflineResourceDao dao = new OfflineResourceDao(bduss);
                final ArrayList<OfflineTask> tasks = OfflineTask.fromRestTaskListResponse(response);
                String logStr2 = "OfflineFileInfoResultReceiver::onResult response =" + response;

                // An empty task list stops progress 4 and shows the generic error.
                if (CollectionUtils.isEmpty(tasks)) {
                    presenter.view.stopProgress(4);
                    presenter.view.showError(-1000);
                    return;
                }

                // Task rows are refreshed by task id on the executor, while the open flow goes on
                // with the path from the response.
                presenter.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        dao.updateByTaskId(presenter.view.getContext(), tasks);
                    }
                });
                // fetchOfflineFileInfo asks for a single id, so the first task is the tapped one;
                // a task with an empty path cannot be resolved further.
                String serverPath = tasks.get(0).path;
                if (TextUtils.isEmpty(serverPath)) {
                    presenter.view.stopProgress(4);
                    presenter.view.showError(-1000);
                } else {
                    presenter.loadServerUrls(serverPath, mCategory);
                }
            } else {
                presenter.view.stopProgress(4);
                if (ServiceHelper.hasNetworkError(resultData)) {
                    presenter.view.showError(presenter.view.getContext().getString(2132281074));
                } else {
                    // The errno is not mapped to a message; every failure that is not a network
                    // error shows the generic -1000.
                    int errno = resultData.getInt("com.jaldevel.drive.ERROR");
                    String logStr2 = "OfflineFileInfoResultReceiver::onResult errno = " + errno;
                    //show error
                    presenter.view.showError(-1000);
                }
            }
        }
    }

    /**
     * Calls shutdownNow on the executor, which drops queued database writes and interrupts a
     * running one, then destroys loaders 111 and 112.
     */
    public void destroyLoaders() {
        shutdownExecutor();
        loaderManager.destroyLoader(111);
        loaderManager.destroyLoader(112);
    }

    /**
     * 清空非下载中的远程任务
     */
    public void loadRestTasks() {
        // Checks for a network connection first; offline, the network-error string is shown and no
        // task runs.
        if (NetworkUtils.isNetworkConnected(JaldevelApplication.getInstance())) {
            new RestTaskIdsTask(this).execute(1);
        } else {
            view.showError(view.getContext().getString(2132281074));
        }
    }

    /**
     * 获取远程任务列表
     */
    public void loadRestTaskProgress() {
        // Starts progress 1, which ListRestTaskProgressReceiver stops, and requests the remote
        // task list with the arguments 20 and 0 and the status filter.
        view.startProgress(1);
        RestTaskServiceLauncher.listRestTasks(view.getContext(), new ListRestTaskProgressReceiver(
                        this, new Handler()),
                20, 0, statusList);
    }

    /**
     * 取消离线下载
     *
     * @param ctx    Context  当前的activity上下文
     * @param taskId String 任务id
     */
    public void cancelRestTask(Context ctx, String taskId) {
        // The receiver deletes the local row only if the server confirms, and stops progress 3 on
        // every outcome unless the view is being destroyed.
        RestTaskServiceLauncher.cancelRestTask(ctx, new CancelRestTaskReceiver(this, new Handler()),
                taskId);
    }

    /**
     * 删除离线下载任务
     *
     * @param data ArrayList<String> ids
     */
    public void deleteRestTasks(ArrayList<String> data) {
        // Uses a new receiver on a Handler bound to the calling thread, separate from the shared
        // deleteReceiver.
        RestTaskServiceLauncher.deleteRestTasks(view.getContext(),
                new DeleteRestTaskReceiver(new Handler(), this), data);
    }

    /**
     * query下载进度
     */
    public void queryRestTaskProgress() {
        // Starts the cloud file diff even when there is nothing to query. With no DOWNLOADING task
        // ids locally, it returns before showing any progress.
        CloudFileTaskLauncher.startDiffNoFrequencyCtrl(view.getContext(), null);

        ArrayList<String> ids = getDownloadingTaskIds();
        String logStr = "onRestTasksProgressQuery ::ids " + ids;
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        view.startProgress(1);
        RestTaskServiceLauncher.queryRestTasksProgress(view.getContext(),
                new QueryTaskProgressReceiver(this, new Handler()), ids);
    }

    /**
     * 获取数据库中正在下载任务的id列表
     */
    private ArrayList<String> getDownloadingTaskIds() {
        // Runs the DAO status lookup on the caller's thread.
        return offlineDbHelper.listTaskIdsByStatus(view.getContext(), OfflineResourceEnum.DOWNLOADING);
    }

    /**
     * 打开离线下载下来的文件
     */
    public void openOfflineFile(String taskId, String serverPath, String fsid, int category) {
        String logStr = "openFile taskId = " + taskId + " serverPath = " + serverPath + " fsid = "
                + fsid;

        // Chooses a path from the fsid and server path. fsid "0" with an empty path first queries
        // the remote task. fsid "0" with path "/a.mp4" loads server urls to resolve the fsid. fsid
        // "123" opens the file directly.
        view.startProgress(4);
        if (TextUtils.isEmpty(fsid) || "0".equals(fsid)) {
            if (TextUtils.isEmpty(serverPath)) {
                fetchOfflineFileInfo(taskId, category);
            } else {
                loadServerUrls(serverPath, category);
            }
        } else {
            openCloudFile(serverPath, fsid, category);
        }
    }

    /**
     * 加载文件offlineinfo
     *
     * @param taskId 任务id
     */
    private void fetchOfflineFileInfo(String taskId, int category) {
        String logStr = "getOfflineFileInfo taskId = " + taskId;
        // Wraps the single id in a list because the query API takes a list; the receiver only
        // reads the first returned task.
        ArrayList<String> taskIds = new ArrayList<>(1);
        taskIds.add(taskId);
        RestTaskServiceLauncher.queryRestTasks(view.getContext(),
                new OfflineFileInfoResultReceiver(this, new Handler(), category), taskIds);
    }

    /**
     * Starts loader 112 over the offline resource table of the current account; the server path
     * and category travel in the callbacks, not in args.
     */
    private void loadServerUrls(String serverPath, int category) {
        Bundle args = new Bundle();
        args.putParcelable("com.baidu.netdisk.EXTRA_URI",
                OfflineResourcesContract.OfflineResource.buildUriForBduss(Account.INSTANCE.getSecretKey()));
        loaderManager.initLoader(112,
                args, new ServerUrlLoaderCallbacks(this, serverPath, category));
    }

    /**
     * Image paths use loader 112 to gather all completed image fsids for a pager. Any other path
     * uses loader 111 to find the cloud file row with this fid. Both share progress 4 with the
     * caller.
     */
    private void openCloudFile(String serverPath, String fsid, final int category) {

        if (FileType.isImage(serverPath)) {
            //获取全部的图片
            Bundle args = new Bundle();
            args.putParcelable("com.baidu.netdisk.EXTRA_URI",
                    OfflineResourcesContract.OfflineResource.buildUriForBduss(Account.INSTANCE.getSecretKey()));
            loaderManager.initLoader(112,
                    args, new FsidLoaderCallbacks(this, fsid));

        } else {
            Bundle args = new Bundle();
            args.putParcelable("com.baidu.netdisk.EXTRA_URI",
                    CloudFileContract.FilesContract.getFilesUri(Account.INSTANCE.getSecretKey()));
            loaderManager.initLoader(111,
                    args, new LoaderManager.LoaderCallbacks<Cursor>() {
                        @Override
                        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                            // The anonymous callbacks are an inner class, so they hold the
                            // presenter through OfflineResourcesPresenter.this and use its view
                            // and loaderManager directly.
                            Context ctx = view.getContext();
                            Uri uri = args.getParcelable("com.baidu.netdisk.EXTRA_URI");
                            return new DbCursorLoader(ctx, uri, CloudFileContract.Query.PROJECTION,
                                    "fid=?",
                                    new String[]{fsid}, null);
                        }

                        @Override
                        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                            if (cursor != null && cursor.moveToFirst()) {
                                String serverPath = cursor.getString(cursor
                                        .getColumnIndex("server_path"));
                                long fileSize = cursor.getLong(cursor
                                        .getColumnIndex("file_size"));

                                // For category 2 or 1001 with a known server path, loader 111 is
                                // dropped and loader 113 looks the row up by server path, carrying
                                // over the file size read here.
                                if ((category == 2
                                        || category == 1001)
                                        && !TextUtils.isEmpty(serverPath)) {
                                    Bundle args = new Bundle();
                                    args.putParcelable(
                                            "com.baidu.netdisk.EXTRA_URI",
                                            CloudFileContract.FilesContract.getServerPathUri(
                                                    serverPath, Account.INSTANCE.getSecretKey()));
                                    loaderManager.destroyLoader(111);
                                    loaderManager.initLoader(113,
                                            args, new ServerPathLoaderCallbacks(OfflineResourcesPresenter.this,
                                                    serverPath, fileSize));


                                } else {
                                    // Every other found row ends here, so progress 4 stops before
                                    // the file is opened or an error is shown.
                                    view.stopProgress(4);
                                    if (TextUtils.isEmpty(serverPath)) {
                                        view.showError(view
                                                .getContext()
                                                .getResources()
                                                .getString(2132280420));
                                        loaderManager.destroyLoader(111);
                                        return;
                                    }
                                    String logStr = "OpenFileLoader::onLoadFinished::serverPath = "
                                            + serverPath;
                                    String fileName = cursor.getString(1);
                                    // From here on, category is the row's column 17, which shadows
                                    // the method parameter for the video call.
                                    int category = cursor.getInt(17);

                                    if (FileType.isVideo(serverPath)) {
                                        startVideoPlayer(serverPath, fileSize, fileName, category);
                                    } else {
                                        ActivityViewModelKt.activityViewModel((FragmentActivity) view.getActivity(),OpenFileViewModel.class)
                                                .openFileByPath(view.getActivity(),(LifecycleOwner)view.getActivity(),"",serverPath,null);
                                    }
                                    if (OfflineTask.isTorrentFile(serverPath)) {
                                        StatisticsReporter.report("remote_upload_click_bt_preview_success");
                                    } else {
                                        StatisticsReporter.report("remote_upload_click_link_preview_success");
                                    }
                                    loaderManager.destroyLoader(111);
                                }
                            } else {
                                // No row with this fid: the string error is shown, loader 111 is
                                // destroyed and progress 4 stops.
                                view.showError(view.getContext().getResources()
                                        .getString(2132280420));
                                loaderManager.destroyLoader(111);
                                view.stopProgress(4);
                            }
                        }

                        @Override
                        public void onLoaderReset(Loader<Cursor> loader) {
                            //nothing to do
                        }
                    });
        }
    }

    /**
     * Opens the video by server path with its size and category; the fileName argument is not
     * passed on.
     */
    private void startVideoPlayer(String serverPath, long fileSize, String fileName, int category) {
        String logStr3 = "video RF_DBG 05 start Activity :" + serverPath;
        new VideoSourceLauncher().openServerPath(view.getContext(), serverPath, fileSize, "", category);
    }

    /**
     * Fills the filter with seven statuses: complete, downloading and five failure or error
     * states.
     */
    private void addDownloadStatuses() {
        statusList = new ArrayList<>(7);
        statusList.add(OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf());
        statusList.add(OfflineResourceEnum.DOWNLOADING.valueOf());
        statusList.add(OfflineResourceEnum.SYSTEM_ERROR.valueOf());
        statusList.add(OfflineResourceEnum.RESOURCE_NO_EXISTS.valueOf());
        statusList.add(OfflineResourceEnum.DOWNLOAD_TIMEOUT.valueOf());
        statusList.add(OfflineResourceEnum.DOWNLOAD_FAILED.valueOf());
        statusList.add(OfflineResourceEnum.NO_REMOTE_SPACE.valueOf());
    }

    /**
     * Creates a named single-thread executor when there is none or the old one was shut down, so
     * work queued after destroyLoaders still runs; tasks run one at a time in submission order.
     */
    private void runInBackground(Runnable runnable) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("OfflineResourcesPresenter"));
        }
        executor.execute(runnable);
    }

    /**
     * Leaves the field set, so runInBackground can see isShutdown and replace the executor.
     */
    private void shutdownExecutor() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
