/*
 * Supplies a cloud-drive video to the player: its server path, title, size, id, md5, download
 * link, transcoding resolution, local copy and saved play position. State starts from a CloudFile
 * passed in directly or read back from a Parcel, and initByFileWrapper copies its fields.
 * getOnlineVideoInfo asks IFiles for media metadata, and the nested receiver writes it into mFile,
 * mSmoothResolution, mCTime, mSize and mFormatName. Getters such as getDlink, getDuration,
 * getWidth and the resolution methods read that data later, so they return defaults until the
 * receiver has run. Offline lookup, title lookup and history lookup run on background tasks that
 * write fields and then report through the callbacker. Missing server paths are recorded in a
 * VideoStatsCollector and reported through uploadServerPathInfo.
 */
package com.cyviren.compass.ui.preview.video.source;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.common.ContextManagerKt;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.db.cloudfile.model.FileFromType;
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.db.playrecord.contract.VideoContract;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.torsavio.united.record.RecordRepository;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupDao;
import com.cyviren.compass.files.domain.IFiles;
import com.cyviren.compass.files.domain.job.server.response.MediaFileMetaInfo;
import com.cyviren.compass.files.domain.job.server.response.MediaFileMetaResponse;
import com.cyviren.compass.files.ui.cloudfile.task.CloudFileOperationCallback;
import com.cyviren.compass.login.AccountParamsKt;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.cyviren.compass.preview.video.controller.VideoAsynTaskResultReceiver;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.preview.video.model.SubtitleLocalInfo;
import com.cyviren.compass.preview.video.source.IVideoSource;
import com.cyviren.compass.preview.video.stats.VideoStatsCollector;
import com.cyviren.compass.transfer.task.ExcludedPathFinder;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.task.download.DownloadProcessorFactory;
import com.cyviren.compass.transferlist.DownloadTaskManagerWrapper;
import com.cyviren.compass.ui.share.ShareOption;
import com.cyviren.compass.ui.transfer.RejectAddTaskListener;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;
import com.cyviren.compass.transfer.P2pQualityHelper;
import com.cyviren.compass.vip.scene2.DefaultSceneStrategy;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps two CloudFile objects: mFileWrapper comes from the constructor, the parcel or a database
 * lookup, and mFile is built from server metadata. Getters that check both prefer mFile, and only
 * mFileWrapper is written to a parcel.
 */
public class NormalVideoSource implements IVideoSource, IVideoOperation {

    private static final String TAG = "NormalVideoSource";

    /**
     * Compared with the name that P2pQualityHelper.getResolutionName returns for
     * mSmoothResolution, in both default-resolution methods.
     */
    protected static final String M3U8_AUTO_720 = "M3U8_AUTO_720";

    protected static final String M3U8_AUTO_1080 = "M3U8_AUTO_1080";

    /**
     * Filled from the wrapper's file id in initByFileWrapper, by setFsid, or lazily in getFsId.
     */
    String mFsId;//fs_id
    /**
     * Set only from the wrapper in this class; a null here makes the online and smooth-path
     * methods report an error step instead of doing work.
     */
    String mServerPath = null;
    String mTitle = null;

    private Bitmap mThumb;
    private String mThumbUrl;
    /**
     * Written by initByFileWrapper, setSize, the metadata receiver and both offline lookups, so
     * the last one to run decides the value.
     */
    long mSize = 0;
    long mCTime;
    String mFormatName;
    private String mMd5;

    //转码相关
    protected String mSmoothFormat;
    /**
     * Set only from server metadata; getWidth and getHeight parse it as comma-separated
     * "key:value" parts, and it selects the smooth format and default resolution.
     */
    protected String mSmoothResolution;
    /**
     * Empty or null until getOfflineVideoInfo finds a local copy; the offline lookup resets it to
     * an empty string when no local copy exists.
     */
    protected String mOfflineOriginalPath = null;
    protected RFile mOfflineOriginalLocalFile = null;

    /**
     * The only state written to a parcel; getFileWrapper(Context) fills it from the database when
     * it is null.
     */
    private CloudFile mFileWrapper = null; //存在mFile 和 mFileWrapper 两个实体
    /**
     * Null until the metadata receiver succeeds; each success replaces it with a new CloudFile.
     */
    private CloudFile mFile = null;

    //video ad
    int mAdResultCode = -1;
    /**
     * In this class the ad fields are only read, by getAdTime, getLTime and getAdToken.
     */
    int mAdTime = 0;
    int mAdLTime = 0;
    String mAdToken = null;

    protected VideoStatsCollector mVideoStatsRecorder;

    /**
     * Created on the first getOnlineVideoInfo call and reused after that, so it keeps the
     * callbacker passed on that first call.
     */
    private VideoAsynTaskResultReceiver mGetVideoMediaInfoResultReceiver = null;

    /**
     * Runs the database lookup off the main thread, sets mTitle when a row is found, and passes
     * the title to the callbacker after the task finishes; the title is null if nothing was found
     * and mTitle was empty.
     */
    private void getTitleByFileWrapper(final Context context, final IVideoAsynTaskFinishCallbacker callbacker) {
        new BaseAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                CloudFile wrapper = getFileWrapper(context);
                if (wrapper != null) {
                    mTitle = wrapper.getFileName();
                }
                return mTitle;
            }

            @Override
            protected void onPostExecute(String fileName) {
                super.onPostExecute(fileName);
                if (callbacker != null) {
                    callbacker.onGetVideoTitleFinish(fileName);
                }
            }
        }.execute();
    }

    /**
     * Returns the cached wrapper, or else reads the first row that the content provider gives for
     * mServerPath under the account's secret key. An empty server path skips the query, and any
     * exception is swallowed so the result stays null. The cursor is closed in finally. This can
     * run on the caller's thread, from getDlink, getVideoMd5 and getShareFileOption.
     */
    private CloudFile getFileWrapper(Context context) {
        if (mFileWrapper != null) {
            return mFileWrapper;
        }
        CloudFile wrapper = null;
        if (!TextUtils.isEmpty(mServerPath)) {
            Cursor dbCursor = null;
            try {
                dbCursor = context.getContentResolver().query(CloudFileContract.FilesContract
                                .getServerPathUri(mServerPath, Account.INSTANCE.getSecretKey()),
                        CloudFileContract.Query.PROJECTION, null, null, null);
                if (dbCursor != null) {
                    ModelCursor<CloudFile> cursor = new ModelCursor<>(dbCursor,
                            CloudFile.FACTORY);
                    // Only the first matching row is used.
                    if (cursor.moveToNext()) {
                        wrapper = cursor.getModel();
                    }
                }
            } catch (Exception e) {
                // ignore
            } finally {
                if (dbCursor != null) {
                    dbCursor.close();
                }
            }
        }
        // A null result leaves the cache empty, so the next call queries the database again.
        mFileWrapper = wrapper;
        return wrapper;
    }

    /**
     * Copies path, name, id, size and server ctime from the wrapper when it exists. The two stats
     * entries are recorded even when the wrapper is null, and in that case they hold the current
     * values, which may be null.
     */
    private void initByFileWrapper() {
        if (mFileWrapper != null) {
            mServerPath = mFileWrapper.getFilePath();
            mTitle = mFileWrapper.getFileName();
            mFsId = String.valueOf(mFileWrapper.getFileId());
            mSize = mFileWrapper.getSize();
            mCTime = mFileWrapper.serverCTime;
        }
        addServerPathInfo("init_server_path", mServerPath);
        addServerPathInfo("init_fsid", mFsId);
    }

    /**
     * Leaves mFileWrapper and mServerPath null, so online calls report the missing-path error
     * until a wrapper is available.
     */
    public NormalVideoSource() {
        super();
    }

    /**
     * The wrapper's values overwrite the fields at once through initByFileWrapper.
     */
    public NormalVideoSource(CloudFile filewrapper) {
        mFileWrapper = filewrapper;
        initByFileWrapper();
    }

    /**
     * Restores only the wrapper and rebuilds the rest from it. Metadata state such as mFile,
     * mSmoothResolution and the offline path is not carried across the parcel.
     */
    private NormalVideoSource(Parcel in) {
        mFileWrapper = in.readParcelable(CloudFile.class.getClassLoader());
        initByFileWrapper();
    }


    /**
     * Pairs with writeToParcel, which writes only the wrapper parcelable.
     */
    public static final Parcelable.Creator<NormalVideoSource> CREATOR = new Parcelable.Creator<NormalVideoSource>() {
        @Override
        public NormalVideoSource createFromParcel(Parcel source) {
            return new NormalVideoSource(source);
        }

        @Override
        public NormalVideoSource[] newArray(int size) {
            return new NormalVideoSource[size];
        }
    };

    /**
     * Sends the collected path info and then clears it, so the next report starts empty; nothing
     * happens if no info was ever added.
     */
    public void uploadServerPathInfo() {
        if (mVideoStatsRecorder != null) {
            mVideoStatsRecorder.reportServerPathInfo();
            mVideoStatsRecorder.clearServerPathInfo();
        }
    }

    /**
     * Creates the collector on first use, so callers never need to create it themselves.
     */
    public void addServerPathInfo(String key, String value) {
        if (mVideoStatsRecorder == null) {
            mVideoStatsRecorder = new VideoStatsCollector(true);
        }
        mVideoStatsRecorder.addServerPathInfo(key, value);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the single readParcelable in the Parcel constructor.
        dest.writeParcelable(mFileWrapper, flags);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getServerPath() {
        return mServerPath;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    public CloudFile getFileWrapper() {
        return mFileWrapper;
    }

    @Override
    public void getOnlineVideoInfo(Context context, MediaType type,
                                   final IVideoAsynTaskFinishCallbacker callbacker) {
        // Without a server path no request is made, and the error goes to the callbacker at once
        // on the caller's thread.
        if (mServerPath == null) {
            addServerPathInfo("serverPath_null_error_step", "getOnlineVideoInfo");
            if (callbacker != null) {
                callbacker.onGetVideoInfoError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                        VideoPlayerConstants.VideoInfoError.NO_SERVER_PATH, -100001,
                        "online play but no server path");
            }
            return;
        }

        // Only the first call's callbacker is handed to the receiver; later calls reuse that
        // receiver.
        if (mGetVideoMediaInfoResultReceiver == null) {
            mGetVideoMediaInfoResultReceiver =
                    new GetVideoMediaInfoResultReceiver(this, callbacker);
        }

        // Sets the format before the request; the smooth-path methods later overwrite it from the
        // returned resolution.
        if (type == MediaType.AUDIO) {
            mSmoothFormat = P2pQualityHelper.getAudioFormat();
        } else {
            mSmoothFormat = P2pQualityHelper.getDefaultFormat(true);
        }

        // The request API takes a list, but the receiver reads only the first info entry, so one
        // path is sent.
        ArrayList<String> serverPathList = new ArrayList<>();
        serverPathList.add(mServerPath);

        // If no IFiles manager is found, no request is sent and the callbacker gets no answer.
        IFiles files = ContextManagerKt.findManager(context, IFiles.class);
        if (files != null) {
            // The safe-box flag is derived from the path, so private-area files are queried
            // differently from ordinary ones.
            files.getMediaInfoMetas(mGetVideoMediaInfoResultReceiver, null,
                    serverPathList, true, CloudFileConstants.isSafeBoxPath(mServerPath),
                    AccountParamsKt.buildCommonParameters(Account.INSTANCE, context));
        }
    }

    /**
     * 显示在线转码高清视频分辨率
     */
    @Override
    public VideoPlayerConstants.VideoPlayResolutionUI getOnlinePlayDefaultResolutionUI(Context context) {

        // Unlike getOnlinePlayDefaultResolution, this ignores network type and restriction and
        // only maps the name. For example, "RESOLUTION_2K" shows the 2K label here, while the
        // playback default for it is 1080P on WiFi.
        if (TextUtils.isEmpty(mSmoothResolution)) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_480P;
        }

        String videoResolution = P2pQualityHelper.getResolutionName(mSmoothResolution);
        if (TextUtils.isEmpty(videoResolution)) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_480P;
        }
        if (TextUtils.equals(videoResolution, "RESOLUTION_4K")) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_4K;
        }

        if (TextUtils.equals(videoResolution, "RESOLUTION_2K")) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_2K;
        }

        if (TextUtils.equals(videoResolution, M3U8_AUTO_1080)) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_1080P;
        }

        if (TextUtils.equals(videoResolution, M3U8_AUTO_720)) {
            return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_720P;
        }

        // Any missing or unrecognised resolution name falls back to the 480P label.
        return VideoPlayerConstants.VideoPlayResolutionUI.MAST_RESOLUTION_UI_480P;
    }

    @Override
    public String getSmoothFormat() {
        return mSmoothFormat;
    }

    @Override
    public String getDlink(Context context) {
        // Preference order: the link from fresh server metadata, then the wrapper's link, loading
        // the wrapper from the database if needed; otherwise null.
        if (mFile != null && !TextUtils.isEmpty(mFile.dlink)) {
            return mFile.dlink;
        }
        if (mFileWrapper == null) {
            getFileWrapper(context);
        }
        if (mFileWrapper != null && !TextUtils.isEmpty(mFileWrapper.getFileDlink())) {
            return mFileWrapper.getFileDlink();
        }
        return null;
    }

    @Override
    public String getOwnerUk(Context context) {
        return String.valueOf(Account.INSTANCE.getExpireTime());
    }

    @Override
    public boolean checkOfflineFileExistByQuality(Context context, RFile videoLocalFile,
                                                  VideoPlayerConstants.VideoPlayQuality quality) {
        // Only ORIGINAL quality counts as available offline; any other quality returns false even
        // if the file exists.
        return quality == VideoPlayerConstants.VideoPlayQuality.ORIGINAL && videoLocalFile.exists()
                && videoLocalFile.isFile();
    }

    @Override
    public boolean isOfflineSmoothDownloadBySDK(Context context) {
        return false;
    }

    @Override
    public boolean doCustomOperation(VideoOperationType operationType) {
        return false;
    }

    @Override
    public String getOnlineSmoothPath(Context context) {
        // Recomputes mSmoothFormat from the stored resolution, or from null before metadata has
        // arrived, and so replaces the format set in getOnlineVideoInfo before building the path.
        if (mServerPath != null) {
            if (mSmoothResolution != null) {
                mSmoothFormat = P2pQualityHelper.getFormatByResolution(mSmoothResolution);
            } else {
                mSmoothFormat = P2pQualityHelper.getFormatByResolution(null);
            }
            return P2pQualityHelper.buildSmoothPath(Account.INSTANCE.getSecretKey(), mServerPath,
                    mSmoothFormat);
        } else {
            // The missing-path step is recorded and uploaded at once, because the caller only
            // receives null.
            addServerPathInfo("serverPath_null_error_step", "getOnlineSmoothPath");
            uploadServerPathInfo();
            return null;
        }
    }

    public String getOfflineOriginalPath() {
        return mOfflineOriginalPath;
    }

    @Override
    public boolean isShareVideo() {
        return false;
    }

    public String getAudioOnlineSmoothPath(Context context) {
        if (mServerPath != null) {
            // Uses the audio format whatever resolution the metadata reported.
            mSmoothFormat = P2pQualityHelper.getAudioFormat();
            boolean isPrivatePath = CloudFileConstants.isSafeBoxPath(mServerPath);
            return P2pQualityHelper.buildSmoothPath(Account.INSTANCE.getSecretKey(),
                    mServerPath, mSmoothFormat);
        } else {
            addServerPathInfo("serverPath_null_error_step", "getAudioOnlineSmoothPath");
            uploadServerPathInfo();
            return null;
        }
    }

    /**
     * Same computation as getOnlineSmoothPath; only the stats step name differs.
     */
    @Override
    public String getSmoothOnlinePath(Context context) {
        if (mServerPath != null) {
            if (mSmoothResolution != null) {
                mSmoothFormat = P2pQualityHelper.getFormatByResolution(mSmoothResolution);
            } else {
                mSmoothFormat = P2pQualityHelper.getFormatByResolution(null);
            }
            return P2pQualityHelper.buildSmoothPath(Account.INSTANCE.getSecretKey(), mServerPath,
                    mSmoothFormat);
        } else {
            addServerPathInfo("serverPath_null_error_step", "getSmoothOnlinePath");
            uploadServerPathInfo();
            return null;
        }
    }

    @Override
    public int getFromType() {
        // Prefers the type from server metadata, then the wrapper's, then the default type value.
        if (mFile != null) {
            return mFile.fromType;
        } else if (mFileWrapper != null) {
            return mFileWrapper.fromType;
        }
        return FileFromType.TYPE_DEFAULT.getTypeValue();
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void getOfflineVideoInfo(Context context,
                                    final IVideoAsynTaskFinishCallbacker callbacker) {
        // With a known local path, the file is re-read in the background. Otherwise, with a server
        // path, several local sources are searched. With neither, no task runs and the callbacker
        // is not called.
        if (!TextUtils.isEmpty(mOfflineOriginalPath)) {
            new BaseAsyncTask<RFile, Void, Bitmap>() {

                // Written in doInBackground and read in onPostExecute to choose which file is
                // reported.
                private boolean isLoaded = false;

                @Override
                protected Bitmap doInBackground(RFile... params) {
                    if (params == null || params.length == 0) {
                        return null;
                    }
                    Bitmap thumb;
                    RFile videoFile = params[0];
                    // A present file updates ctime and size from disk, overriding values from the
                    // wrapper or metadata.
                    if (videoFile != null && videoFile.exists()) {
                        mCTime = videoFile.getLastModified();
                        mSize = videoFile.length();
                        isLoaded = true;
                        try {
                            thumb = ThumbnailUtils
                                    .createVideoThumbnail(videoFile.getUriString(), 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            thumb = null;
                        }
                    } else {
                        thumb = null;
                        isLoaded = false;
                    }
                    return thumb;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    // The thumbnail is replaced even when it is null, for example when thumbnail
                    // creation threw.
                    mThumb = bitmap;
                    if (isLoaded) {
                        if (callbacker != null) {
                            // Reports the field rather than the task parameter; both are the same
                            // object passed to execute.
                            callbacker.onGetOfflineVideoInfoFinish(mOfflineOriginalLocalFile);
                        }
                    } else {
                        if (callbacker != null) {
                            callbacker.onGetOfflineVideoInfoFinish(null);
                        }
                    }
                }

            }.execute(mOfflineOriginalLocalFile);
        } else if (!TextUtils.isEmpty(mServerPath)) {
            // Searches, in order, the download records' local_path, a transfer task from
            // ExcludedPathFinder, then the video album backup table. Each later source is tried
            // only while the file still does not exist.
            new BaseAsyncTask<Void, Void, RFile>() {
                @Override
                protected RFile doInBackground(Void... params) {
                    String localPath;
                    {
                        Cursor cursor = null;
                        localPath = "";
                        try {
                            cursor = new DownloadCloudFilesQuery(Account.INSTANCE.getSecretKey())
                                    .queryByServerPath(context.getContentResolver(), mServerPath);
                            if (cursor != null && cursor.moveToFirst()) {
                                // If the column is missing, getColumnIndex gives -1 and getString
                                // throws; the catch keeps localPath empty.
                                localPath = cursor.getString(cursor
                                        .getColumnIndex("local_path"));
                            }
                        } catch (Exception e) {
                            // ignore
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    RFile localFile = RFileFactoryKt.toRFile(localPath);
                    if (!localFile.exists()) {
                        ExcludedPathFinder finder =
                                new ExcludedPathFinder(Account.INSTANCE.getSecretKey(),
                                        Account.INSTANCE.getAccessToken());
                        TransferTask task = finder.findTask(mServerPath);
                        if (task != null) {
                            localPath = task.getLocalPath();
                            localFile = task.localFile;
                        }
                    }
                    if (!localFile.exists()) {
                        localPath = new VideoAlbumBackupDao(Account.INSTANCE.getSecretKey())
                                .queryLocalUrl(mServerPath);
                        // An empty backup result leaves the previous, non-existing localFile in
                        // place.
                        if (!TextUtils.isEmpty(localPath)) {
                            localFile = RFileFactoryKt.toRFile(localPath);
                        }
                    }
                    if (localFile.exists()) {
                        mCTime = localFile.getLastModified();
                        mSize = localFile.length();
                    } else {
                        // The path is cleared when nothing exists, so the next call searches again
                        // instead of taking the first branch.
                        localPath = "";
                    }
                    mOfflineOriginalPath = localPath;
                    mOfflineOriginalLocalFile = localFile;
                    // The returned RFile may not exist; the callbacker has to check it.
                    return localFile;
                }

                @Override
                protected void onPostExecute(RFile file) {
                    super.onPostExecute(file);
                    if (callbacker != null) {
                        callbacker.onGetOfflineVideoInfoFinish(file);
                    }
                }
            }.execute();
        }
    }

    @Override
    public String getThumbUrl() {
        return mThumbUrl;
    }

    @Override
    public String getFsId() {
        // Fills the id only when it is empty and a wrapper exists; the result is cached in mFsId.
        if (TextUtils.isEmpty(mFsId) && mFileWrapper != null) {
            mFsId = String.valueOf(mFileWrapper.getFileId());
            if (TextUtils.isEmpty(mFsId) && mFile != null) {
                mFsId = String.valueOf(mFile.id);
            }
        }
        return mFsId;
    }

    @Override
    public Bitmap getThumb() {
        return mThumb;
    }

    @Override
    public long getDuration() {
        // Zero until the metadata receiver has created mFile.
        if (mFile != null) {
            return mFile.duration;
        } else {
            return 0;
        }
    }

    @Override
    public VideoPlayerConstants.VideoPlayResolution getOnlinePlayDefaultResolution(Context context) {

        // Checks run in order: no resolution or unknown name, restricted scene, then non-WiFi each
        // give 480P. Only then is the name mapped. For example, M3U8_AUTO_720 on WiFi without
        // restriction gives 720P, and the same file on mobile data gives 480P.
        if (TextUtils.isEmpty(mSmoothResolution)) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        }
        String videoResolution = P2pQualityHelper.getResolutionName(mSmoothResolution);
        if (TextUtils.isEmpty(videoResolution)) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        }
        // 1、没有高清转码权限
        if (new DefaultSceneStrategy().isRestricted()) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        }

        // 非WiFi 网络
        if (!NetworkUtils.isWifiConnected(JaldevelApplication.getJaldevelInstance())) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        }

        // 2K and 4K sources are capped at 1080P for the default playback resolution.
        if (TextUtils.equals(videoResolution, M3U8_AUTO_1080) || TextUtils.equals(videoResolution, "RESOLUTION_2K")
                || TextUtils.equals(videoResolution, "RESOLUTION_4K")) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P;
        } else if (TextUtils.equals(videoResolution, M3U8_AUTO_720)) {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P;
        } else {
            return VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P;
        }
    }

    @Override
    public void doDownloadOperation(Activity activity, VideoPlayerConstants.VideoPlayQuality playQuality) {

        // Without a network connection only a toast is shown and no task is added.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, 2132281074);
            return;
        }

        // With no wrapper there is nothing to download, so it returns without feedback.
        if (mFileWrapper == null) {
            return;
        }

        DownloadProcessorFactory downloadFactory = new DownloadProcessorFactory(
                new CloudFileOperationCallback(),
                null,
                new RejectAddTaskListener()
        );

        DownloadTaskManagerWrapper manager = new DownloadTaskManagerWrapper(activity);
        // The wrapper is queued as a download task, and a confirmation toast follows.
        manager.addTask(mFileWrapper, downloadFactory, null, 0);
        ToastUtils.showToast(2132282631);
    }

    @Override
    public String getVideoServerPath() {
        return mServerPath;
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(FinalVideoPlayInfo info) {
        // A null info is treated as online, so DLNA is offered; for offline playback it is left
        // out.
        if (info == null || info.isOnline()) {
            return new IVideoOperation.VideoOperationType[]{VideoOperationType.SHARE,
                    VideoOperationType.DELETE, VideoOperationType.DLNA, VideoOperationType.DOWNLOAD};
        }
        return new VideoOperationType[]{VideoOperationType.SHARE, VideoOperationType.DELETE,
                VideoOperationType.DOWNLOAD};
    }

    @Override
    public int getAdResultCode() {
        return mAdResultCode;
    }

    @Override
    public int getAdTime() {
        return mAdTime;
    }

    @Override
    public String getAdToken() {
        return mAdToken;
    }

    @Override
    public void getVideoAdvertisement(Context context,
                                      IVideoAsynTaskFinishCallbacker callbacker) {
        // Reports 0 straight away on the caller's thread; no advertisement request is made.
        if (null != callbacker) {
            callbacker.onGetAdvertiseInfoFinish(0);
        }
    }

    @Override
    public void getVideoTitle(Context context, IVideoAsynTaskFinishCallbacker callbacker) {
        // The first two cases answer on the caller's thread; the database case answers after a
        // background task.
        if (!TextUtils.isEmpty(mTitle)) {
            if (callbacker != null) {
                callbacker.onGetVideoTitleFinish(mTitle);
            }
            return;
        }
        // 优先使用本地文件名作为标题
        if (!TextUtils.isEmpty(mOfflineOriginalPath) && new File(mOfflineOriginalPath).exists()) {
            String fileName = PathUtils.getFileName(mOfflineOriginalPath);
            if (!TextUtils.isEmpty(fileName)) {
                if (fileName.startsWith(".")) {
                    fileName = fileName.substring(1);
                }
                mTitle = fileName;
                if (callbacker != null) {
                    callbacker.onGetVideoTitleFinish(fileName);
                }
                return;
            }
        }
        if (TextUtils.isEmpty(mTitle)) {
            getTitleByFileWrapper(context, callbacker);
        }
    }

    @Override
    public int getWidth() {
        // Reads the first comma part, for example "width:1920,height:1080" gives 1920. A null
        // resolution, before metadata arrives, gives 0.
        if (mSmoothResolution == null) {
            return 0;
        } else {
            return resolutionValue(mSmoothResolution.split(",")[0], "width");
        }
    }

    @Override
    public int getHeight() {
        if (mSmoothResolution == null) {
            return 0;
        } else {
            String resolution[] = mSmoothResolution.split(",");
            // A resolution with no second part gives 0, for example "width:1920" alone.
            return resolution.length > 1 ? resolutionValue(resolution[1], "height") : 0;
        }
    }

    /**
     * The number in one "key:value" part of mSmoothResolution, or 0 when the part is empty, has no
     * value or has another key.
     */
    private int resolutionValue(String part, String key) {
        if (TextUtils.isEmpty(part)) {
            return 0;
        }
        String[] pair = part.split(":");
        if (pair.length > 1 && !TextUtils.isEmpty(pair[1]) && TextUtils.equals(key, pair[0])) {
            // A non-numeric value such as "width:abc" throws NumberFormatException, which is not
            // caught here or in getWidth and getHeight. A mismatched key, such as "height:1080"
            // read for "width", returns 0.
            return Integer.valueOf(pair[1]);
        }
        return 0;
    }

    @Override
    public String getVideoMd5(Context context) {
        // Preference order: the value set by setMd5, then the server metadata md5, then the
        // wrapper's server md5, loading the wrapper from the database if needed; otherwise null.
        if (mMd5 != null && !TextUtils.isEmpty(mMd5)) {
            return mMd5;
        }

        if (mFile != null && !TextUtils.isEmpty(mFile.md5)) {
            return mFile.md5;
        }

        if (mFileWrapper == null) {
            getFileWrapper(context);
        }
        if (mFileWrapper != null && !TextUtils.isEmpty(mFileWrapper.getServerMD5())) {
            return mFileWrapper.getServerMD5();
        }
        return null;
    }

    @Override
    public void doDestroy() {

    }

    @Override
    public void doSaveOperation(Context context) {

    }

    @Override
    public void getVideoPlayHistory(final Context context, final String videoPath,
                                    final IVideoAsynTaskFinishCallbacker callbacker) {
        new BaseAsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {

                // Slot 0 holds the progress and slot 1 holds the subtitle info, unpacked by
                // position in onPostExecute.
                Object[] record = new Object[2];
                int histProcess = 0;
                SubtitleLocalInfo subtitleLocalInfo = null;
                Cursor cursor = null;
                Cursor xunleiRecordCursor = null;
                try {
                    cursor = context.getContentResolver().query(
                            VideoContract.VideoContractFileinfo.getVideoUri(Account.INSTANCE.getSecretKey(),
                                    videoPath),
                            VideoContract.VideoRecorderQuery.PROJECTION, null, null, null);
                    // Column indices follow the order of VideoRecorderQuery.PROJECTION, so
                    // changing that projection breaks these reads.
                    if (cursor != null && cursor.moveToFirst()) {
                        String subID = cursor.getString(1);
                        // This record's progress is taken only when column 1 is non-empty;
                        // otherwise it stays 0.
                        if (!TextUtils.isEmpty(subID)) {
                            histProcess = cursor.getInt(2);
                            String subPath = cursor.getString(4);
                            String subName = cursor.getString(5);
                            // A subtitle is returned only when both its path and its name are
                            // present.
                            if (!TextUtils.isEmpty(subPath) && !TextUtils.isEmpty(subName)) {
                                subtitleLocalInfo = new SubtitleLocalInfo();
                                subtitleLocalInfo.id = cursor.getString(3);
                                subtitleLocalInfo.filePath = subPath;
                                subtitleLocalInfo.name = subName;
                                subtitleLocalInfo.display_name = cursor.getString(6);
                                subtitleLocalInfo.adjust = cursor.getInt(7);
                                subtitleLocalInfo.setLocalFilePath(cursor.getString(8));
                                subtitleLocalInfo.setMd5(cursor.getString(9));
                                subtitleLocalInfo.callback = cursor.getString(10);
                            }
                        }
                    }
                    RecordRepository recordRepository = new RecordRepository();
                    // The second source is queried with videoPath as the title, and a match with a
                    // non-empty file_name overrides the progress from the first source.
                    xunleiRecordCursor = recordRepository.queryByTitle(context, videoPath);

                    if (null != xunleiRecordCursor && xunleiRecordCursor.moveToFirst()) {

                        String filename = xunleiRecordCursor
                                .getString(xunleiRecordCursor
                                        .getColumnIndex("file_name"));
                        if (!TextUtils.isEmpty(filename)) {
                            int column =
                                    xunleiRecordCursor.getColumnIndex("view_process_second");
                            int processms = xunleiRecordCursor.getInt(column);
                            try {
                                String process = String.valueOf(processms);
                                // Drops the last four digits of the stored number, so 123456789
                                // becomes 12345. A four-digit value leaves an empty string and
                                // fewer digits give a negative end index; both throw and keep the
                                // earlier progress.
                                histProcess =
                                        Integer.parseInt(process.substring(0,
                                                process.length() - 4));
                            } catch (Exception e) {
                                // 进度格式异常时保留原有进度
                            }
                        }

                    }
                } catch (Exception e) {
                    // ignore
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (xunleiRecordCursor != null) {
                        xunleiRecordCursor.close();
                    }
                }

                record[0] = histProcess;
                record[1] = subtitleLocalInfo;
                return record;
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                if (callbacker != null) {
                    // A null result is reported as progress 0 with no subtitle.
                    if (result == null) {
                        callbacker.onGetVideoHistoryFinish(0, null);
                    } else {
                        callbacker.onGetVideoHistoryFinish((Integer) result[0],
                                ((SubtitleLocalInfo) result[1]));
                    }
                }
            }

        }.execute();
    }

    @Override
    public boolean isShareToMeFile() {
        return false;
    }

    @Override
    public int getOfflineStatus() {
        // Without a wrapper the default offline status is reported.
        return (mFileWrapper == null ? OfflineStatus.STATUS_DEFAULT.getStatus()
                : mFileWrapper.offlineStatus);
    }

    @Override
    public int getLTime() {
        return mAdLTime;
    }

    @Override
    public long getCTime() {
        return mCTime;
    }

    @Override
    public String getFormatName() {
        return mFormatName;
    }

    @Override
    public ShareOption getShareFileOption(Context context) {
        // The database lookup is only tried when the server path is null; with a null path it can
        // only return an already-cached wrapper.
        if (mServerPath == null) {
            getFileWrapper(context);
        }

        // Stays null without a wrapper, so callers must handle a null option.
        ShareOption option = null;
        if (mFileWrapper != null) {
            ArrayList<CloudFile> fileList = new ArrayList<>();
            // One flag per file in the list, starting unchecked.
            boolean[] checkedState = new boolean[]{false};
            fileList.add(mFileWrapper);

            ShareOption.Builder builder = new ShareOption.Builder(context);
            builder.setFiles(fileList);
            builder.setCheckedFlags(checkedState);
            builder.setShowDialog(true);
            option = builder.build();
        }
        return option;
    }

    public long getmSize() {
        return mSize;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setFsid(String fs_id) {
        mFsId = fs_id;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    @Override
    public int getP2pWebType() {
        return 1;
    }

    @Override
    public String getTypeParam() {
        return "type";
    }

    @Override
    public String toString() {
        return "[NormalVideoSource]" + " mFsId:" + mFsId + "" + ",mServerPath :" + mServerPath;
    }

    public String getmTitle() {
        return mTitle;
    }


    /**
     * Static so it holds no implicit reference to the source; the owner is passed into each
     * handler method instead. Its Handler is created on the thread that calls getOnlineVideoInfo,
     * so results are delivered to that thread's Looper.
     */
    private static class GetVideoMediaInfoResultReceiver
            extends VideoAsynTaskResultReceiver<NormalVideoSource> {

        GetVideoMediaInfoResultReceiver(NormalVideoSource owner,
                                        IVideoAsynTaskFinishCallbacker callbacker) {
            super(owner, new Handler(), callbacker);
        }

        @Override
        protected void onHandlerFailedResult(@NonNull NormalVideoSource owner, @Nullable Bundle resultData) {
            super.onHandlerFailedResult(owner, resultData);
            if (getCallbacker() != null) {
                // 1003 is used when the bundle holds no error code.
                int errno = 1003;
                if (resultData != null && resultData.containsKey("com.jaldevel.drive.ERROR")) {
                    errno = resultData.getInt("com.jaldevel.drive.ERROR");
                }
                // Without a network connection, NO_NETWORK is reported whatever error code the
                // server sent.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    if (getCallbacker() != null) {
                        getCallbacker().onGetVideoInfoError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                                VideoPlayerConstants.VideoInfoError.NO_NETWORK, -1000, "network err");
                    }
                } else {
                    if (getCallbacker() != null) {
                        getCallbacker().onGetVideoInfoError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                                VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR, errno,
                                "server err");
                    }
                }
            }
        }

        @Override
        protected void onHandlerSuccessResult(@NonNull NormalVideoSource owner, @Nullable Bundle resultData) {
            super.onHandlerSuccessResult(owner, resultData);
            // A null bundle returns without any callback, so the caller is left waiting.
            if (resultData == null) {
                return;
            }
            MediaFileMetaResponse response = resultData.getParcelable("com.torsavio.RESULT");
            // A null response or an empty info list is reported as a "null result" error.
            if (response != null && !CollectionUtils.isEmpty(response.getInfo())) {
                // Only the first entry is used, matching the single path sent in
                // getOnlineVideoInfo.
                if (response.getInfo().get(0) == null) {
                    if (getCallbacker() != null) {
                        getCallbacker().onGetVideoInfoError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                                VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR, 1003,
                                "null videoMediaInfo");
                    }
                    return;
                }
                MediaFileMetaInfo videoMediaInfo = response.getInfo().get(0);

                // A fresh CloudFile replaces any earlier metadata, so repeated requests do not mix
                // old and new values.
                owner.mFile = new CloudFile();
                owner.mFile.dlink = videoMediaInfo.getDlink();
                owner.mFile.playModel = videoMediaInfo.getPlaySource();
                // This resolution later drives getWidth, getHeight, the smooth format and both
                // default-resolution methods.
                owner.mSmoothResolution = videoMediaInfo.getResolution();
                owner.mCTime = videoMediaInfo.getCtime();
                owner.mSize = videoMediaInfo.getSize();
                owner.mFile.duration = videoMediaInfo.getDuration();
                owner.mFile.md5 = videoMediaInfo.getMd5();
                owner.mFile.fromType = videoMediaInfo.getFromType();
                if (videoMediaInfo.getMetaExtraInfo() != null) {
                    owner.mFormatName = videoMediaInfo.getMetaExtraInfo().getFormatName();
                }
                // The callback comes after every field is written, so the callbacker can read the
                // updated getters at once.
                if (getCallbacker() != null) {
                    getCallbacker().onGetOnlineVideoInfoFinish(videoMediaInfo.getDlink());
                }
            } else {
                if (getCallbacker() != null) {
                    getCallbacker().onGetVideoInfoError(VideoPlayerConstants.VideoType.TYPE_NORMAL,
                            VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR,
                            1003, "null result");
                }
            }
        }
    }
}
