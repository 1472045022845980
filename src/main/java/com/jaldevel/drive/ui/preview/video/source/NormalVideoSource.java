/*
 * Supplies one cloud-drive video to the player: it finds a local copy to play offline, builds
 * online stream URLs from the server path, and fetches media metadata whose result fills in
 * resolution, md5, download link, duration and size. The offline lookup tries the download list,
 * then upload tasks, then album backup records, and caches the hit in mOfflineOriginalPath and
 * mOfflineOriginalLocalFile. getOnlineVideoInfo hands a GetVideoMediaInfoResultReceiver to the
 * files service, and that receiver writes mFile, mSmoothResolution, mCTime, mSize and mFormatName
 * back into this source. Until that result arrives, the resolution, width, height and duration
 * getters return their 480P or zero defaults. Parcelling carries only the wrapped CloudFile, from
 * which the identity fields are rebuilt.
 */
package com.jaldevel.drive.ui.preview.video.source;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.backup.album.video.provider.AlbumVideoProvider;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.ServiceLocator;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.db.cloudfile.model.FileFromType;
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.db.playrecord.contract.VideoContract;
import com.jaldevel.drive.files.domain.IFiles;
import com.jaldevel.drive.files.domain.job.server.response.MediaFileMetaInfo;
import com.jaldevel.drive.files.domain.job.server.response.MediaFileMetaResponse;
import com.jaldevel.drive.files.ui.cloudfile.listener.CloudFileListener;
import com.jaldevel.drive.kernel.android.util.file.FileUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.login.LoginUtils;
import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.preview.video.stats.VideoStatsRecorder;
import com.jaldevel.drive.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.jaldevel.drive.preview.video.controller.VideoAsynTaskResultReceiver;
import com.jaldevel.drive.preview.video.model.SubtitleLocalInfo;
import com.jaldevel.drive.preview.video.model.VideoInfo2;
import com.jaldevel.drive.preview.video.source.IVideoSource;
import com.jaldevel.drive.transfer.video.VideoPathBuilder;
import com.jaldevel.drive.transfer.db.TransferDbHelper;
import com.jaldevel.drive.transfer.task.BaseTransferTask;
import com.jaldevel.drive.transfer.task.TransferTaskManager;
import com.jaldevel.drive.transfer.task.download.option.DownloadOption;
import com.jaldevel.drive.transferlist.TransferListManager;
import com.jaldevel.drive.ui.share.ShareOption;
import com.jaldevel.drive.ui.transfer.TransferCallback;
import com.jaldevel.drive.vip.strategy.VipStrategy;
import com.torsavio.united.record.RecordRepository;

import java.io.File;
import java.util.ArrayList;

/**
 * 本类主要功能:
 * 标准网盘视频资源类
 */
public class NormalVideoSource implements IVideoSource, IVideoOperation {
    private static final String TAG = "NormalVideoSource";
    /**
     * Resolution keys as returned by VideoPathBuilder.toResolutionKey; they are compared against
     * that key in both default-resolution methods.
     */
    protected static final String M3U8_AUTO_1080 = "M3U8_AUTO_1080";
    protected static final String M3U8_AUTO_720 = "M3U8_AUTO_720";
    String mServerPath = null;
    String mTitle = null;
    String mFsId = null;
    /**
     * Starts as the cloud size and is overwritten by a found local file's length or by the
     * media-info response.
     */
    long mSize = 0;
    int mAdLTime = 0;
    long mCTime;
    /**
     * Raw resolution text from the media-info response, null until that arrives; it feeds the
     * default resolution choice and the width and height parsing below.
     */
    protected String mSmoothResolution;
    String mFormatName;
    /**
     * Set only by the server-path branch of getOfflineVideoInfo; it stays empty when no existing
     * local copy was found.
     */
    protected String mOfflineOriginalPath = null;
    protected RFile mOfflineOriginalLocalFile = null;
    /**
     * Rewritten by every smooth-path builder and by getOnlineVideoInfo, so getSmoothFormat reports
     * whichever of these ran last.
     */
    protected String mSmoothFormat;
    private String mThumbUrl;
    private String mMd5;

    /**
     * CloudFile given at construction or loaded from the database by getFileWrapper(Context);
     * parcelling writes only this field.
     */
    private CloudFile mFileWrapper = null;
    /**
     * Built only from the media-info response; the getters for md5, dlink, duration and fromType
     * prefer it over mFileWrapper.
     */
    private CloudFile mFile = null;

    int mAdResultCode = -1;
    int mAdTime = 0;
    String mAdToken = null;

    protected VideoStatsRecorder mVideoStatsRecorder;
    /**
     * Created once per source, so the callbacker passed to the first getOnlineVideoInfo call is
     * the one every later result reaches.
     */
    private VideoAsynTaskResultReceiver mGetVideoMediaInfoResultReceiver = null;

    /**
     * Set on the main thread after the offline thumbnail task finishes; null until then or when no
     * local file exists.
     */
    private Bitmap mThumb;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getTypeParam() {
        return "type";
    }

    @Override
    public boolean isShareVideo() {
        return false;
    }

    @Override
    public boolean isShareToMeFile() {
        return false;
    }

    /**
     * @return 视频的格式名称
     */
    @Override
    public String getFormatName() {
        return mFormatName;
    }

    public NormalVideoSource(CloudFile file) {
        this.mFileWrapper = file;
        // Copies path, name, id, size and creation time out of the file; with a null file these
        // stay at their defaults.
        initByFileWrapper();
    }

    private void initByFileWrapper() {
        if (mFileWrapper != null) {
            mServerPath = mFileWrapper.getFilePath();
            mTitle = mFileWrapper.getFileName();
            mFsId = String.valueOf(mFileWrapper.getFileId());
            mSize = mFileWrapper.getSize();
            mCTime = mFileWrapper.serverCTime;
            DebugLog.debug(TAG, "mFsId = " + mFileWrapper.getFileId());
        }
        // Records the starting path and id for the stats upload even when they are null, so that a
        // later null-path error report shows the starting state.
        addServerPathInfo("init_server_path", mServerPath);
        addServerPathInfo("init_fsid", mFsId);
    }

    private NormalVideoSource(Parcel in) {
        // Only the CloudFile was written by writeToParcel, so every other field is rebuilt here or
        // left at its default.
        mFileWrapper = in.readParcelable(CloudFile.class.getClassLoader());
        initByFileWrapper();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOfflineOriginalPath() {
        return mOfflineOriginalPath;
    }

    @Override
    public boolean checkOfflineFileExistByQuality(Context context, RFile localFile,
                                                  VideoPlayerConstants.VideoPlayQuality quality) {
        // Only the ORIGINAL quality can be served offline; localFile must be non-null, because
        // exists() is called on it directly.
        boolean result = quality == VideoPlayerConstants.VideoPlayQuality.ORIGINAL
                && localFile.exists() && localFile.isFile();
        return result;
    }

    @Override
    public VideoPlayerConstants.VideoPlayResolution getOnlinePlayDefaultResolution(Context context) {
        // With no media-info result yet, playback falls back to 480P.
        if (TextUtils.isEmpty(mSmoothResolution)) {
            DebugLog.debug(TAG, "getOnlinePlayDefaultResolution = null");
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        } else {
            DebugLog.debug(TAG, "getOnlinePlayDefaultResolution = " + mSmoothResolution);
        }
        // For example, if the key comes back as M3U8_AUTO_720 and high resolution is not limited
        // and a network is present, the result is 720P; 2K and 4K sources both start at 1080P.
        String originResolution = VideoPathBuilder.toResolutionKey(mSmoothResolution);
        // default 480P
        if (TextUtils.isEmpty(originResolution)) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        }

        VipStrategy vipStrategy = new VipStrategy();

        // A VIP restriction on high resolutions forces 480P whatever the source offers.
        if (vipStrategy.isHighResolutionLimited()) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        }

        // With no network the default stays at 480P.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(JaldevelApplication.getJaldevelApp());
        if (!isNetworkAvailable) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        }
        if (TextUtils.equals(originResolution, M3U8_AUTO_1080)
                || TextUtils.equals(originResolution, "RESOLUTION_2K")
                || TextUtils.equals(originResolution, "RESOLUTION_4K")) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P;
        } else if (TextUtils.equals(originResolution, M3U8_AUTO_720)) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P;
        } else {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        }
    }

    @Override
    public VideoPlayerConstants.VideoPlayResolutionUI getOnlinePlayDefaultResolutionUI(Context context) {
        if (TextUtils.isEmpty(mSmoothResolution)) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_480P;
        }
        String originResolution = VideoPathBuilder.toResolutionKey(mSmoothResolution);
        if (TextUtils.isEmpty(originResolution)) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_480P;
        }

        if (TextUtils.equals(originResolution, "RESOLUTION_4K")) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_4K;
        } else if (TextUtils.equals(originResolution, "RESOLUTION_2K")) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_2K;
        } else if (TextUtils.equals(originResolution, M3U8_AUTO_1080)) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_1080P;
        } else if (TextUtils.equals(originResolution, M3U8_AUTO_720)) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_720P;
        } else {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_480P;
        }
    }

    @Override
    public void doDestroy() {

    }

    @Override
    public void getOfflineVideoInfo(Context context,
                                    final IVideoAsynTaskFinishCallbacker callbacker) {
        DebugLog.debug(TAG, "mOfflineOriginalPath:" + mOfflineOriginalPath + " mServerPath:" + mServerPath);
        if (!TextUtils.isEmpty(mOfflineOriginalPath)) {
            // Branch for an offline path that is already known: it rechecks the cached file and
            // makes a thumbnail from it.
            new BackgroundTask<RFile, Void, Bitmap>() {

                private boolean hasLocalFile = false;

                @Override
                protected Bitmap doInBackground(RFile... files) {
                    if (files == null || files.length == 0) {
                        return null;
                    }
                    RFile localFile = files[0];

                    if (localFile != null && localFile.exists()) {
                        DebugLog.debug(TAG, "本地视频文件存在，则本地播放");
                        // A local copy takes over creation time and size from the cloud values, so
                        // the player shows the copy's metadata.
                        mCTime = localFile.lastModified();
                        mSize = localFile.length();
                        hasLocalFile = true;
                        try {
                            String path = localFile.getPath();
                            Bitmap mThumb = ThumbnailUtils.createVideoThumbnail(path, 2);
                            return mThumb;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    DebugLog.debug(TAG, "bitmap:" + bitmap);
                    mThumb = bitmap;
                    // hasLocalFile is written on the worker thread and read here after the task
                    // finishes.
                    if (hasLocalFile) {
                        if (callbacker != null) {
                            callbacker.onFileReady(mOfflineOriginalLocalFile);
                        }
                    } else {
                        if (callbacker != null) {
                            callbacker.onFileReady(null);
                        }
                    }
                }
            }.execute(mOfflineOriginalLocalFile);

        } else if (!TextUtils.isEmpty(mServerPath)) {
            // Branch for a server path with no known local copy: it searches the transfer and
            // backup records in turn, stopping at the first existing file.
            new BackgroundTask<Void, Void, RFile>() {

                @Override
                protected RFile doInBackground(Void... voids) {
                    String localPath = "";

                    Cursor c = null;
                    try {
                        c = new TransferDbHelper(AccountManager.AccountSession.getAccountKey())
                                .queryDownloadList(context.getContentResolver(), mServerPath);
                        if (c != null && c.moveToFirst()) {
                            // Takes the first download-list row for this server path.
                            localPath = c.getString(c.getColumnIndex("local_path"));
                            DebugLog.debug(TAG, "命中下载列表：" + localPath);
                        }
                    } catch (Exception e) {
                        // A database closed during player start-up is logged and the search moves
                        // on to the upload tasks.
                        DebugLog.error(TAG, "启动播放器时候数据库被关闭", e);
                    } finally {
                        if (null != c) {
                            c.close();
                        }
                    }
                    RFile localFile = FileHashUtils.fromPath(localPath);

                    // Falls through to upload tasks only when the download-list hit is missing on
                    // disk or there was no hit.
                    if (!localFile.exists()) {
                        TransferTaskManager transferTaskManager = new TransferTaskManager(
                                AccountManager.AccountSession.getAccountKey(),
                                AccountManager.AccountSession.getUid());

                        BaseTransferTask uploadTask = transferTaskManager
                                .findUploadTask(mServerPath);
                        if (uploadTask != null) {
                            localPath = uploadTask.getLocalPath();
                            localFile = uploadTask.localFile;
                            DebugLog.debug(TAG, "命中上传列表：" + localPath);
                        }
                    }

                    // Last source is the album backup record for this server path; an empty backup
                    // path leaves the previous file in place.
                    if (!localFile.exists()) {
                        AlbumVideoProvider videoProvider = new AlbumVideoProvider(
                                AccountManager.AccountSession.getAccountKey());
                        localPath = videoProvider.getBackupLocalPath(mServerPath);
                        DebugLog.debug(TAG, "命中备份列表：" + localPath);
                        if (!TextUtils.isEmpty(localPath)) {
                            localFile = FileHashUtils.fromPath(localPath);
                        }
                    }

                    if (localFile.exists()) {
                        mCTime = localFile.lastModified();
                        mSize = localFile.length();
                    } else {
                        // Clears the path when nothing found exists, so mOfflineOriginalPath is
                        // non-empty only for a file that existed at lookup time.
                        localPath = "";
                    }
                    // Caching here makes the next getOfflineVideoInfo call take the first branch
                    // instead of searching again.
                    mOfflineOriginalPath = localPath;
                    mOfflineOriginalLocalFile = localFile;
                    return mOfflineOriginalLocalFile;
                }

                @Override
                protected void onPostExecute(RFile localFile) {
                    super.onPostExecute(localFile);

                    if (callbacker != null) {
                        callbacker.onFileReady(localFile);
                    }
                }
            }.execute();
        }

    }

    @Override
    public String getOnlineSmoothPath(Context context) {
        if (mServerPath != null) {
            if (mSmoothResolution != null) {
                mSmoothFormat = VideoPathBuilder.resolveSmoothFormat(mSmoothResolution);
            } else {
                mSmoothFormat = VideoPathBuilder.resolveSmoothFormat(null);
            }
            String smoothUrl = VideoPathBuilder.buildSmoothPath(
                    AccountManager.AccountSession.getAccountKey(), mServerPath,
                    mSmoothFormat);
            return smoothUrl;
        } else {
            // A null server path is recorded with the failing step name and the collected stats
            // are uploaded and cleared.
            addServerPathInfo("serverPath_null_error_step", "getOnlineSmoothPath");
            uploadServerPathInfo();
            return null;
        }
    }

    /**
     * Same as getOnlineSmoothPath but always uses the audio format.
     */
    public String getAudioOnlineSmoothPath(Context context) {
        if (mServerPath != null) {
            mSmoothFormat = VideoPathBuilder.getAudioFormat();
            CloudFileConstants.checkServerPath(mServerPath);
            String smoothUrl = VideoPathBuilder.buildSmoothPath(
                    AccountManager.AccountSession.getAccountKey(), mServerPath,
                    mSmoothFormat);
            return smoothUrl;
        } else {
            addServerPathInfo("serverPath_null_error_step", "getAudioOnlineSmoothPath");
            uploadServerPathInfo();
            return null;
        }
    }

    @Override
    public String getSmoothOnlinePath(Context context) {

        if (mServerPath != null) {
            if (mSmoothResolution != null) {
                mSmoothFormat = VideoPathBuilder.resolveSmoothFormat(mSmoothResolution);
            } else {
                mSmoothFormat = VideoPathBuilder.resolveSmoothFormat(null);
            }
            DebugLog.debug(TAG, "NormalVideoSource 获取在线的流畅地址");
            String smoothUrl = VideoPathBuilder.buildSmoothPath(AccountManager.AccountSession.getAccountKey(),
                    mServerPath,
                    mSmoothFormat);
            return smoothUrl;
        } else {
            addServerPathInfo("serverPath_null_error_step", "getSmoothOnlinePath");
            uploadServerPathInfo();
            return null;
        }
    }

    @Override
    public void getOnlineVideoInfo(Context context,
                                   IVideoSource.MediaType mediaType,
                                   IVideoAsynTaskFinishCallbacker callbacker) {
        DebugLog.debug(TAG, "getOnlineVideoInfo  NormalVideoSource:" + mServerPath);
        if (mServerPath == null) {
            addServerPathInfo("serverPath_null_error_step", "getOnlineVideoInfo");
            if (callbacker != null) {
                callbacker.onError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                        VideoPlayerConstants.VideoInfoError.NO_SERVER_PATH, -100001,
                        "online play but no server path");
            }
            return;
        }
        if (mGetVideoMediaInfoResultReceiver == null) {
            mGetVideoMediaInfoResultReceiver = new GetVideoMediaInfoResultReceiver(this, callbacker);
        }
        // Audio requests use the audio format; everything else uses the video format.
        if (mediaType == IVideoSource.MediaType.AUDIO) {
            mSmoothFormat = VideoPathBuilder.getAudioFormat();
        } else {
            mSmoothFormat = VideoPathBuilder.getVideoFormat(true);
        }

        final ArrayList<String> mediaServerPathList = new ArrayList<>();
        mediaServerPathList.add(mServerPath);
        IFiles iFiles = ServiceLocator.getService(context, IFiles.class);
        if (iFiles != null) {
            iFiles.deleteFiles(mGetVideoMediaInfoResultReceiver,
                    null, mediaServerPathList,
                    true,
                    CloudFileConstants.checkServerPath(mServerPath),
                    LoginUtils.buildCommonParameters(AccountManager.AccountSession,
                            context)
            );
        }
    }

    @Override
    public void getVideoTitle(final Context context,
                              final IVideoAsynTaskFinishCallbacker callbacker) {
        // 如果获取的标题在最初为空，则第二次获取时应重新获取
        if (!TextUtils.isEmpty(mTitle)) {
            if (callbacker != null) {
                callbacker.onTitleReady(mTitle);
            }
            return;
        } else if (!TextUtils.isEmpty(mOfflineOriginalPath)) {
            if (new File(mOfflineOriginalPath).exists()) {
                String title = FileUtils.getFileName(mOfflineOriginalPath);
                if (!TextUtils.isEmpty(title)) {
                    // Hidden-file names lose their leading dot, for example ".clip.mp4" becomes
                    // "clip.mp4".
                    if (title.startsWith(".")) {
                        title = title.substring(1);
                    }
                    mTitle = title;
                    if (callbacker != null) {
                        callbacker.onTitleReady(title);
                    }
                    return;
                }
            }
        }

        // Reached when the offline path is empty, the file is missing or its name is empty.
        if (TextUtils.isEmpty(mTitle)) {

            getTitleByFileWrapper(context, callbacker);
        }
    }

    private void getTitleByFileWrapper(final Context context,
                                       final IVideoAsynTaskFinishCallbacker callbacker) {
        // Runs the database lookup off the main thread and delivers the possibly still-null title
        // on the main thread.
        new BackgroundTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                CloudFile file = getFileWrapper(context);
                if (file != null) {
                    mTitle = file.getFileName();
                }
                DebugLog.debug(TAG, "getVideoTitle RF_DBG onLoadDB  FILE_NAME:" + mTitle);
                return mTitle;
            }

            @Override
            protected void onPostExecute(String title) {
                super.onPostExecute(title);
                if (callbacker != null) {
                    callbacker.onTitleReady(title);
                }
            }
        }.execute();
    }

    public CloudFile getFileWrapper() {
        return mFileWrapper;
    }

    /**
     * Returns the cached wrapper or queries the cloud-file table by server path on the calling
     * thread, keeping the first row; a failed or empty query caches null, so the next call queries
     * again.
     */
    private CloudFile getFileWrapper(Context context) {
        if (mFileWrapper != null) {
            return mFileWrapper;
        }
        CloudFile file = null;
        if (!TextUtils.isEmpty(mServerPath)) {
            Cursor cursor = null;
            try {
                Uri uri = CloudFileContract.CloudFileUriBuilder.buildServerPathUri(mServerPath,
                        AccountManager.AccountSession.getAccountKey());

                cursor = context.getContentResolver().query(uri,
                        CloudFileContract.Query.PROJECTION, null, null, null);
                if (cursor != null) {
                    CloudFileCursor<CloudFile> c = new CloudFileCursor<CloudFile>(cursor,
                            CloudFile.FACTORY);
                    if (c.moveToNext()) {
                        file = c.getItem();
                    }
                }
            } catch (Exception e) {
                // A database closed during the query is logged and treated as no record.
                DebugLog.warn(TAG, "数据库关闭时query:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        mFileWrapper = file;
        return file;
    }

    @Override
    public void getVideoPlayHistory(final Context context, final String serverPath,
                                    final IVideoAsynTaskFinishCallbacker callbacker) {
        new BackgroundTask<Void, Void, Object[]>() {

            @Override
            protected Object[] doInBackground(Void... params) {
                Object[] obs = new Object[2];
                int adjustTime = 0;
                SubtitleLocalInfo downloadedSubInfo = null;
                Cursor cursor = null;
                Cursor subCursor = null;
                try {

                    cursor = context.getContentResolver().query(
                            VideoContract.VideoUriBuilder.getVideoUri(
                                    AccountManager.AccountSession.getAccountKey(), serverPath),
                            VideoContract.VideoRecorderQuery.PROJECTION, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Columns are read by position, so these indexes depend on the order
                            // of VideoRecorderQuery.PROJECTION.
                            String filePath = cursor.getString(1);
                            // A record without a file path is ignored, so neither the resume time
                            // nor the subtitle is taken from it.
                            if (!TextUtils.isEmpty(filePath)) {
                                adjustTime = cursor.getInt(2);
                                String subPath = cursor.getString(4);
                                String subName = cursor.getString(5);
                                // A subtitle is restored only when both its path and its name are
                                // present.
                                if (!TextUtils.isEmpty(subPath) && !TextUtils.isEmpty(subName)) {
                                    downloadedSubInfo = new SubtitleLocalInfo();
                                    downloadedSubInfo.id = cursor.getString(3);
                                    downloadedSubInfo.filePath = subPath;
                                    downloadedSubInfo.name = subName;
                                    downloadedSubInfo.display_name = cursor.getString(6);
                                    downloadedSubInfo.adjust = cursor.getInt(7);
                                    downloadedSubInfo.setLocalFilePath(cursor.getString(8));
                                    downloadedSubInfo.setMd5(cursor.getString(9));
                                    downloadedSubInfo.callback = cursor.getString(10);
                                } else {
                                    downloadedSubInfo = null;
                                }

                            }

                        }

                    }

                    // 再查询播放记录库中的进度，秒数去掉末四位
                    subCursor = new RecordRepository(
                    ).queryRecord(context, serverPath);
                    // A record-repository entry with a file name overrides the resume time from
                    // the video table.
                    if (subCursor != null && subCursor.moveToFirst()) {
                        String fileName = subCursor.getString(
                                subCursor.getColumnIndex("file_name"));
                        if (!TextUtils.isEmpty(fileName)) {
                            try {
                                String adjustTimeStr = String.valueOf(subCursor.getInt(
                                        subCursor.getColumnIndex("view_process_second")));
                                // For example, 1234567 becomes "123"; a value of four digits or
                                // fewer makes the substring or parse throw, which is caught and
                                // keeps the previous adjustTime.
                                adjustTime = Integer.parseInt(
                                        adjustTimeStr.substring(0,
                                                adjustTimeStr.length() - 4));
                            } catch (Exception e) {
                                DebugLog.error(getClass().getName(),
                                        e.getMessage());
                            }
                        }
                    }

                } catch (Exception e) {
                    DebugLog.warn(TAG, "数据库关闭时query:", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (subCursor != null) {
                        subCursor.close();
                    }
                }
                // Slot 0 holds the resume time and slot 1 the subtitle info or null.
                obs[0] = adjustTime;
                obs[1] = downloadedSubInfo;
                return obs;
            }

            @Override
            protected void onPostExecute(Object[] obs) {
                super.onPostExecute(obs);
                if (callbacker != null) {
                    if (obs == null) {
                        callbacker.onHistoryReady(0, null);
                    } else {
                        callbacker.onHistoryReady((Integer) obs[0], (SubtitleLocalInfo) obs[1]);
                    }
                }
            }
        }.execute();
    }

    /**
     * 获取广告信息
     */
    @Override
    public void getVideoAdvertisement(Context context, IVideoAsynTaskFinishCallbacker callbacker) {
        // Always reports 0 at once, with no lookup.
        if (callbacker != null) {
            callbacker.onAdvertisementReady(0);
        }
    }

    @Override
    public String getVideoMd5(Context context) {
        // Priority is an md5 set through setMd5, then the media-info md5, then the server md5 of
        // the wrapper, which may be loaded from the database on the calling thread.
        if (this.mMd5 != null && !TextUtils.isEmpty(this.mMd5)) {
            return this.mMd5;
        } else if (mFile != null && !TextUtils.isEmpty(mFile.md5)) {
            return mFile.md5;
        } else {
            if (mFileWrapper == null) {
                getFileWrapper(context);
            }
            if (mFileWrapper != null && !TextUtils.isEmpty(mFileWrapper.getServerMD5())) {
                return mFileWrapper.getServerMD5();
            }
        }
        return null;
    }

    @Override
    public String getOwnerUk(Context context) {

        // The owner is always the signed-in account.
        return String.valueOf(AccountManager.AccountSession.getUk());
    }

    @Override
    public String getServerPath() {
        return mServerPath;
    }

    @Override
    public String getSmoothFormat() {
        return mSmoothFormat;
    }

    @Override
    public String getFsId() {
        // Fills a missing id from the wrapper, and from the media-info file only when the
        // wrapper's id text is empty.
        if (TextUtils.isEmpty(mFsId)) {
            if (mFileWrapper != null) {
                mFsId = String.valueOf(mFileWrapper.getFileId());
                if (TextUtils.isEmpty(mFsId)) {
                    if (mFile != null) {
                        mFsId = String.valueOf(mFile.id);
                    }
                }
            }
        }
        return mFsId;
    }

    @Override
    public Bitmap getThumb() {
        return mThumb;
    }

    @Override
    public String getThumbUrl() {
        return mThumbUrl;
    }

    @Override
    public long getCTime() {
        return mCTime;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public VideoOperationType[] getVideoOperationTypes(VideoInfo2 videoInfo) {
        // DLNA is left out only when video info is present and says DLNA is not supported.
        if (videoInfo != null && !(videoInfo.isDlnaSupported())) {
            return new VideoOperationType[]{VideoOperationType.SHARE,
                    VideoOperationType.DELETE,
                    VideoOperationType.DOWNLOAD};
        }
        return new VideoOperationType[]{VideoOperationType.SHARE,
                VideoOperationType.DELETE,
                VideoOperationType.DLNA,
                VideoOperationType.DOWNLOAD};
    }

    @Override
    public boolean doCustomOperation(VideoOperationType operationType) {
        return false;
    }

    /**
     * 获取当前要分享的文件的参数类
     */
    @Override
    public ShareOption getShareFileOption(Context context) {
        if (mServerPath == null) {
            getFileWrapper(context);
        }
        if (mFileWrapper != null) {
            ArrayList<CloudFile> files = new ArrayList<>();
            // One selection flag per file in the list, here a single unselected file.
            boolean[] shareFlags = {false};
            files.add(mFileWrapper);
            return new ShareOption.ShareOptionBuilder(context)
                    .setFiles(files)
                    .setSelectedFlags(shareFlags)
                    .setSupportShare(true)
                    .build();
        } else {
            return null;
        }
    }

    @Override
    public String getVideoServerPath() {
        return mServerPath;
    }

    @Override
    public int getP2pWebType() {
        return 1;
    }

    @Override
    public boolean isOfflineSmoothDownloadBySDK(Context context) {
        return false;
    }

    @Override
    public void doDownloadOperation(Activity context, VideoPlayerConstants.VideoPlayQuality quality) {
        // With no network connection a toast is shown and no task is added.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, R.string.toast_network_error);
            return;
        }

        // Downloads need the wrapper; the quality argument is not used.
        if (mFileWrapper == null) {
            return;
        }

        DownloadOption option = new DownloadOption(new CloudFileListener(),
                null,
                new TransferCallback());
        TransferListManager transferManager = new TransferListManager(context);
        // Queues a download of the whole cloud file and confirms with a toast.
        transferManager.addDownloadTask(mFileWrapper, option, null, 0);
        ToastUtils.showToast(R.string.task_added);
    }

    @Override
    public void doSaveOperation(Context context) {

    }

    public void setSize(long size) {
        this.mSize = size;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public long getDuration() {
        // Zero until the media-info response has built mFile.
        if (mFile != null) {
            return mFile.duration;
        }
        return 0;
    }

    @Override
    public int getAdResultCode() {
        return this.mAdResultCode;
    }

    @Override
    public int getAdTime() {
        return this.mAdTime;
    }

    @Override
    public int getLTime() {
        return this.mAdLTime;
    }

    @Override
    public int getFromType() {
        // Media-info value first, then the wrapper, then the default type.
        if (mFile != null) {
            return mFile.fromType;
        }
        if (null != mFileWrapper) {
            return mFileWrapper.fromType;
        }
        return FileFromType.TYPE_DEFAULT.getTypeValue();
    }

    @Override
    public String getAdToken() {

        return mAdToken;
    }

    @Override
    public String getDlink(Context context) {
        // A media-info dlink wins; otherwise the wrapper, loaded from the database if needed, is
        // asked for its own link.
        if (mFile != null) {
            if (!TextUtils.isEmpty(mFile.dlink)) {
                return mFile.dlink;
            }
        }

        if (mFileWrapper == null) {
            getFileWrapper(context);
        }
        if (mFileWrapper != null) {
            if (!TextUtils.isEmpty(mFileWrapper.getFileDlink())) {
                return mFileWrapper.getFileDlink();
            }
        }
        return null;
    }

    @Override
    public int getOfflineStatus() {
        // With no wrapper the default status is reported.
        if (mFileWrapper == null) {
            return OfflineStatus.STATUS_DEFAULT.getStatus();
        }
        return mFileWrapper.offlineStatus;
    }


    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        // Only the wrapper travels, so resolution, offline path, md5, title changes and mFile are
        // lost across a parcel.
        arg0.writeParcelable(mFileWrapper, arg1);

    }

    public static final Parcelable.Creator<NormalVideoSource> CREATOR = new Parcelable.Creator<NormalVideoSource>() {
        public NormalVideoSource createFromParcel(Parcel source) {
            // Rebuilds through the private Parcel constructor, which reruns initByFileWrapper.
            return new NormalVideoSource(source);
        }

        public NormalVideoSource[] newArray(int size) {
            return new NormalVideoSource[size];
        }

    };

    /**
     * Leaves every field at its default and records no start info.
     */
    public NormalVideoSource() {
    }

    @Override
    public String toString() {
        return "[NormalVideoSource] mFsId:" + mFsId + ",mServerPath :"
                + mServerPath;
    }

    public void setFsid(String fsid) {
        this.mFsId = fsid;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public String getmTitle() {
        return mTitle;
    }

    public long getmSize() {
        return mSize;
    }

    /**
     * mSmoothResolution 中包含了width和height信息，只是需要做一些转换
     * _-_-_-_-_-_-_null
     * _-_-_-_-_-_-_width:400,height:320
     */
    @Override
    public int getWidth() {
        if (mSmoothResolution == null) {
            return 0;
        }
        // Only the part before the first comma is checked, for the key "width".
        return resolutionValue(mSmoothResolution.split(",")[0], "width");
    }

    @Override
    public int getHeight() {
        if (mSmoothResolution == null) {
            return 0;
        }
        String widthHehght[] = mSmoothResolution.split(",");
        // A string with no comma has no height part, so the result is 0.
        return widthHehght.length > 1 ? resolutionValue(widthHehght[1], "height") : 0;
    }

    /**
     * The number in one "key:value" part of mSmoothResolution (logged when found), or 0 when the
     * part is empty, has no value or has another key.
     */
    private int resolutionValue(String part, String key) {
        if (TextUtils.isEmpty(part)) {
            return 0;
        }
        String[] pair = part.split(":");
        if (pair.length > 1 && !TextUtils.isEmpty(pair[1]) && TextUtils.equals(key, pair[0])) {
            // A non-numeric value such as "width:abc" makes Integer.valueOf throw
            // NumberFormatException, which is not caught here.
            int value = Integer.valueOf(pair[1]);
            DebugLog.debug(TAG, key + " = " + value);
            return value;
        }
        return 0;
    }

    public void addServerPathInfo(String method, String info) {
        // Created lazily so that info added before any upload is kept in one recorder.
        if (mVideoStatsRecorder == null) {
            mVideoStatsRecorder = new VideoStatsRecorder(true);
        }
        mVideoStatsRecorder.addInfo(method, info);
    }

    public void uploadServerPathInfo() {
        if (mVideoStatsRecorder != null) {
            // Clearing after the upload means the next report starts empty; with no recorder
            // nothing is sent.
            mVideoStatsRecorder.uploadServerPathInfo();
            mVideoStatsRecorder.clear();
        }
    }

    /**
     * Turns the files-service result into fields of the source and callbacker calls.
     */
    private static class GetVideoMediaInfoResultReceiver extends
            VideoAsynTaskResultReceiver<NormalVideoSource> {

        GetVideoMediaInfoResultReceiver(NormalVideoSource source,
                                        IVideoAsynTaskFinishCallbacker callbacker) {
            // new Handler() binds to the calling thread's Looper, so getOnlineVideoInfo must run
            // on a thread that has one.
            super(source, new Handler(), callbacker);
        }

        @Override
        protected void onHandlerSuccessResult(NormalVideoSource source, Bundle resultData) {

            DebugLog.debug(TAG, "NormalVideoSource获取info成功");
            super.onHandlerSuccessResult(source, resultData);
            if (resultData == null) {
                return;
            }
            // The response is the parcelable under this key; a missing response or an empty info
            // list ends in the "null result" error below.
            MediaFileMetaResponse videoMediaInfo = resultData.getParcelable("com.torsavio.RESULT");
            if (videoMediaInfo != null && !CollectionUtils.isEmpty(videoMediaInfo.getInfo())) {
                // Only the first info entry is used; a null entry reports error code 1003.
                if (videoMediaInfo.getInfo().get(0) == null) {
                    if (getCallbacker() != null) {
                        getCallbacker().onError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                                VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR, 1003,
                                "null videoMediaInfo");
                    }
                    return;
                }

                MediaFileMetaInfo mediaFileMetaInfo = videoMediaInfo.getInfo()
                        .get(0);
                DebugLog.debug(TAG, "mediainfo接口数据");
                // A new mFile replaces any earlier one, so fields it lacks fall back to the
                // wrapper in the getters.
                source.mFile = new CloudFile();
                source.mFile.dlink = mediaFileMetaInfo.getDlink();
                source.mFile.playModel = mediaFileMetaInfo.getPlaySource();
                source.mSmoothResolution = mediaFileMetaInfo.getResolution();
                source.mCTime = mediaFileMetaInfo.getCtime();
                source.mSize = mediaFileMetaInfo.getSize();
                source.mFile.duration = mediaFileMetaInfo.getDuration();
                source.mFile.md5 = mediaFileMetaInfo.getMd5();
                source.mFile.fromType = mediaFileMetaInfo.getFromType();
                if (mediaFileMetaInfo.getMetaExtraInfo() != null) {
                    source.mFormatName = mediaFileMetaInfo.getMetaExtraInfo().getFormatName();
                }
                if (getCallbacker() != null) {
                    // onDlinkReady runs after the fields are set, so the callbacker can read the
                    // new resolution, size and format.
                    getCallbacker().onDlinkReady(mediaFileMetaInfo.getDlink());
                }
                return;
            }
            if (getCallbacker() != null) {
                getCallbacker().onError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                        VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR, 1003, "null result");
            }
        }

        @Override
        protected void onHandlerFailedResult(NormalVideoSource source, Bundle resultData) {

            super.onHandlerFailedResult(source, resultData);
            DebugLog.debug(TAG, "NormalVideoSource 获取信息失败");
            if (getCallbacker() != null) {
                // The server's error code is used when the bundle carries one; otherwise it is
                // 1003.
                int errorCode = 1003;
                if (resultData != null
                        && resultData.containsKey("com.jaldevel.drive.ERROR")) {
                    errorCode = resultData.getInt("com.jaldevel.drive.ERROR");
                }

                // A lost connection is reported as NO_NETWORK with -1000 in place of the server
                // code.
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getApp())) {
                    if (getCallbacker() != null) {
                        getCallbacker().onError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                                VideoPlayerConstants.VideoInfoError.NO_NETWORK, -1000, "network err");
                    }
                } else {
                    if (getCallbacker() != null) {
                        getCallbacker().onError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                                VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR, errorCode,
                                "server err");
                    }
                }
            }
        }

    }
}
