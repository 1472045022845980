/*
 * Turns upload status events for one backup task into task state changes, status codes and
 * dispatched messages. onFailed maps each error code to a status code and to a completed, canceled
 * or idle state, then calls onCompleted. onStart, onPause and onSuccess move the task to the
 * running, paused or canceled state and call a task hook. Progress is turned into a percentage of
 * the task's file size and sent through MessageDispatcher. After a success, messages are sent and
 * a 96-size thumbnail of a local image or video is handed to the image loader for preloading.
 */
package com.cyviren.compass.backup.transmitter.statuscallback.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.transfer.AbstractBackupTask;
import com.cyviren.compass.backup.transmitter.statuscallback.IBackupStatusCallback;
import com.cyviren.compass.base.imageloader.IImagePreLoadTask;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.base.imageloader.ImageRequestHelper;
import com.cyviren.compass.base.imageloader.ThumbnailCache;
import com.cyviren.compass.base.imageloader.ThumbnailSize;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.transfer.task.TransferTask;

import java.io.File;

public class TaskStatusCallback implements IBackupStatusCallback {
    /**
     * Every callback updates this task's state, status code or progress; it is fixed at
     * construction.
     */
    private AbstractBackupTask task;

    public TaskStatusCallback(AbstractBackupTask task) {
        this.task = task;
    }

    @Override
    public void onFailed(int errCode, String errStr) {
        // Each case sets statusCode before changeState, so the code is already stored when
        // onCompleted runs. Codes 101, 102, 103 and 2003 send the task back to idle instead of
        // completed. Any unlisted code is stored as the status code itself, so 500 becomes
        // statusCode 500.
        switch (errCode) {
            case 2001:
                // Only when an account is logged in does the task get status 2 and a message
                // carrying state 106 with extra value 2. Otherwise status 4 is stored and no
                // message is sent.
                if (Account.INSTANCE.isLoggedIn()) {
                    task.statusCode = 2;
                    notifyUploadStart(task.getLocalPath(), task.remoteUrl, 106, 2);
                } else {
                    task.statusCode = 4;
                }
                task.changeState(task.getCompletedState());
                task.onCompleted();
                break;
            case 2000:
                final int sourceType = task.fileType;
                // File types 2 and 3 log an extra event on top of the general one.
                if (sourceType == 2 || sourceType == 3) {
                    StatisticsLog.countEvent("upload_failed_file_not_exist_dcim");
                }
                StatisticsLog.countEvent("upload_failed_file_not_exist");
                task.statusCode = 1;
                task.changeState(task.getCompletedState());
                task.onCompleted();
                break;
            case 2002:
                task.statusCode = 4;
                task.changeState(task.getCanceledState());
                task.onCompleted();
                break;
            case 2007:
                task.statusCode = 7;
                task.changeState(task.getCompletedState());
                task.onCompleted();
                break;
            case 2008:
                task.statusCode = 8;
                task.changeState(task.getCompletedState());
                task.onCompleted();
                break;
            case 101:
                task.statusCode = 114;
                task.changeState(task.getIdleState());
                task.onCompleted();
                break;
            case 102:
                task.statusCode = 113;
                task.changeState(task.getIdleState());
                task.onCompleted();
                break;
            case 103:
                task.statusCode = 116;
                task.changeState(task.getIdleState());
                task.onCompleted();
                break;
            case 2003:
                task.statusCode = 115;
                task.changeState(task.getIdleState());
                task.onCompleted();
                break;

            default:
                task.statusCode = errCode;
                task.changeState(task.getCompletedState());
                task.onCompleted();
                break;
        }
    }

    private void notifyUploadStart(String localPath, String remotePath, final int taskState, int errorCode) {
        // The capacity of 3 matches the three entries. The message goes out as type 102 with the
        // task id and the given state.
        Bundle bundle = new Bundle(3);
        bundle.putString("local_url", localPath);
        bundle.putString("remote_url", remotePath);
        bundle.putInt("extra_info_num", errorCode);
        MessageDispatcher.INSTANCE.sendMessage(102,
                task.taskId,
                taskState, bundle);
    }

    @Override
    public int onProgress(long finished, long total) {
        final long totalSize = task.fileSize;
        // The percent is taken against the task's file size, not the total argument, so 512 of 2048
        // bytes gives 25. A zero size yields 0 instead of dividing by zero. The product is
        // computed in long before the cast.
        final int progress = totalSize == 0 ? 0 : (int) ((finished * 100) / totalSize);
        notifyProgress(progress, finished);
        task.onProgress(finished, total);
        return 1;
    }

    public void notifyProgress(int progress, long transferredSize) {
        // Progress and offsetSize are stored on the task before the message, so the task object
        // sent along already holds the new values.
        task.setProgress(progress);
        // The assignment shows that the backup task is a TransferTask. The same object is updated
        // and then passed to the dispatcher.
        final TransferTask transferTask2 = task;
        transferTask2.offsetSize = transferredSize;

        // The message type is 105 unless fileType is 0, which uses 100. The progress percentage
        // fills the argument slot after the task id.
        int type = 105;
        if (task.fileType == 0) {
            type = 100;
        }

        MessageDispatcher.INSTANCE.sendTaskMessage(
                type, transferTask2.taskId,
                progress, null, 0L, transferTask2);
    }

    @Override
    public void onPause() {
        // Switches to the paused state first, then runs the task's onCanceled hook.
        task.changeState(task.getPausedState());
        task.onCanceled();
    }

    @Override
    public void onStart() {
        task.changeState(task.getRunningState());
        // The status code is cleared before onStarted, so a code left by an earlier failure does
        // not carry over into the new run.
        task.statusCode = 0;
        task.onStarted();
    }

    @Override
    public void onSuccess(String data) {
        // The state and the task hook are updated before any message is sent or the preload
        // starts.
        task.changeState(task.getCanceledState());
        task.onPaused();

        notifyUploadSuccess(task.localFile.getPath(), task.remoteUrl, data);
        preloadThumbnail(task.localFile.getPath(), task.remoteUrl);
    }

    private void notifyUploadSuccess(final String localPath, final String remotePath,
            final String returnData) {
        // A capacity of 2 is only a sizing hint; the bundle grows to hold the third entry.
        Bundle bundle = new Bundle(2);
        bundle.putString("local_url", localPath);
        bundle.putString("remote_url", remotePath);
        bundle.putString("upload_resp_data", returnData);
        // Image files get an extra message of type 107 with id -1. Every success also sends type
        // 109 with argument 2. Both messages carry state 110 and the same bundle.
        if (FileType.isImage(localPath)) {
            final MessageDispatcher dispatcher = MessageDispatcher.INSTANCE;
            dispatcher.sendMessage(107, -1,
                    110, bundle);
        }

        final MessageDispatcher dispatcher = MessageDispatcher.INSTANCE;
        dispatcher.sendMessage(109, 2,
                110, bundle);
    }

    private void preloadThumbnail(String localPath, String remotePath) {
        // Nothing is preloaded unless both the local and remote paths are non-empty.
        if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(remotePath)) {
            String thumbnailPath = null;
            if (FileType.isImage(localPath)) {
                // Images use the cached thumbnail looked up by getImageMd5's value, and fall back
                // to the original file when the cache has none.
                final String md5 = ThumbnailCache.getInstance().getImageMd5(localPath);
                final String tmbPath = ThumbnailCache.getInstance().getImageThumbnailPath(md5);
                thumbnailPath = TextUtils.isEmpty(tmbPath) ? localPath : tmbPath;
            } else if (FileType.isVideo(localPath)) {
                final String md5 = ThumbnailCache.getInstance().getVideoMd5(localPath);
                thumbnailPath = ThumbnailCache.getInstance().getVideoThumbnailPath(md5);
                if (TextUtils.isEmpty(thumbnailPath)) {
                    // fall back to a ".jpg" next to the ".mp4" file
                    String defTmbPath = "";
                    // Lower-casing makes the match case-insensitive, and the last ".mp4" is used,
                    // so /a/Clip.MP4 gives /a/Clip.jpg. That path is kept only if the file exists.
                    int index = localPath.toLowerCase().lastIndexOf(".mp4");
                    if (index != -1) {
                        defTmbPath = localPath.substring(0, index) + ".jpg";
                    }
                    if (!TextUtils.isEmpty(defTmbPath) && new File(defTmbPath).exists()) {
                        thumbnailPath = defTmbPath;
                    }
                }
            }

            String completePath = new ImageRequestHelper(BaseApplication.getInstance())
                    .getCompletePath(remotePath);
            // Files that are neither image nor video leave thumbnailPath null, so no preload
            // happens for them.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                final ThumbnailSize size = new ImageRequestHelper(
                        BaseApplication.getInstance())
                        .getThumbnailSize(ThumbnailSizeType.THUMBNAIL_SIZE_96);
                // The memory cache is skipped and only the decoded resource is cached on disk, at
                // the 96 thumbnail size and low priority.
                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(size.width, size.height)
                        .apply(new RequestOptions().priority(Priority.LOW));
                // Both outcomes are ignored.
                IImagePreLoadTask.PreLoadResultListener listener = new IImagePreLoadTask.PreLoadResultListener() {
                    @Override
                    public void onLoadFailed(String path) {
                    }

                    @Override
                    public void onResourceReady(String path) {
                    }
                };
                // The local thumbnail goes in as a file URI, together with the complete remote
                // path and the chosen size.
                GlideImageLoader.getInstance().preloadThumbnail(null, "file://" + thumbnailPath,
                        completePath, options, size, listener);
            }
        }
    }
}
