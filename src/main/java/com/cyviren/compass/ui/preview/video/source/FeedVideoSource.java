/*
 * Represents a video from a shared feed, identified by the owner's uk, share id, file id, album id
 * and key. It fetches the play link lazily. getOnlineVideoInfo either answers from cached fields
 * or sends a share-list request whose GetVideoDlinkResultReceiver copies the first returned file's
 * link, path, size, duration, name, time and resolution onto this object. The play path getters
 * build URLs from mServerPath and the share identifiers, so they need mServerPath from the
 * constructor or from that fetch. doSaveOperation launches a batch transfer of the file, and
 * TransferResultReceiver turns its outcome into toasts.
 */
package com.cyviren.compass.ui.preview.video.source;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.InfoResponse;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.R;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.cyviren.compass.preview.video.controller.VideoAsynTaskResultReceiver;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.preview.video.source.IVideoSource;
import com.cyviren.compass.sharelink.service.ShareServiceLauncher;
import com.cyviren.compass.transfer.P2pQualityHelper;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * FEED流视频
 */
public class FeedVideoSource extends NormalVideoSource {

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<FeedVideoSource> CREATOR = new Parcelable.Creator<FeedVideoSource>() {
        public FeedVideoSource createFromParcel(Parcel in) {
            return new FeedVideoSource(in);
        }

        public FeedVideoSource[] newArray(int size) {
            return new FeedVideoSource[size];
        }
    };
    private static final String TAG = "FeedVideoSource";
    /**
     * Either passed in or replaced by the link returned from the share-list fetch; it is also the
     * fallback when that fetch fails.
     */
    protected String mDlink;
    protected String mUk;
    protected String mShareId;
    protected String mAlbumId;
    protected String mSeKey;
    protected long mDuration = 0;
    /**
     * Created on the first request that is not answered from cache, then reused by later requests.
     */
    private VideoAsynTaskResultReceiver mGetVideoDlinkResultReceiver = null;
    /** 是否已通过分享列表接口获取到在线播放信息 */
    private boolean isGottenOnlineVideoInfo = false;
    /** 广告详情 **/
    private VideoAsynTaskResultReceiver mGetVideoAdvertisementResultReceiver = null;


    /**
     * Leaves every field at its default for subclasses to fill in.
     */
    protected FeedVideoSource() {

    }

    public FeedVideoSource(String serverPath, String dlink, String uk,
                           String shareId, String title, String albumId, String fsId, long size, String seKey,
                           long duration) {
        mServerPath = serverPath;
        mTitle = title;
        mFsId = fsId;
        mSize = size;
        mDlink = dlink;
        mUk = uk;
        mShareId = shareId;
        mAlbumId = albumId;
        mSeKey = seKey;
        mDuration = duration;
    }

    /**
     * The read order must match writeToParcel: path, title, fsId, size as long, link, uk, share
     * id, album id, key, then duration as long.
     */
    public FeedVideoSource(Parcel in) {
        mServerPath = in.readString();
        mTitle = in.readString();
        mFsId = in.readString();
        mSize = in.readLong();
        mDlink = in.readString();
        mUk = in.readString();
        mShareId = in.readString();
        mAlbumId = in.readString();
        mSeKey = in.readString();
        mDuration = in.readLong();
    }


    /**
     * Resolves the no-space message from application resources; handleErrorMsg uses it for -31 and
     * -32.
     */
    public static String getNoSpaceErrorMsg() {
        return JaldevelApplication.getJaldevelInstance().getResources()
                .getString(R.string.download_err_no_space);
    }

    /**
     * 对路径逐个进行 URL 解码
     *
     * @param paths 服务器路径列表
     * @return 解码后的同一列表
     */
    private ArrayList<String> decodePaths(ArrayList<String> paths) {
        // A null list comes back as null; otherwise the same list is changed in place, for example
        // "/a%20b.mp4" becomes "/a b.mp4".
        if (null == paths) {
            return null;
        }

        int size = paths.size();
        for (int i = 0; i < size; i++) {
            Uri.decode(paths.get(i));
            paths.set(i, Uri.decode(paths.get(i)));
        }

        return paths;
    }

    @Override
    public int getType() {
        // Fixed type code for this source class.
        return 2;
    }

    @Override
    public boolean isShareVideo() {
        return true;
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(
            FinalVideoPlayInfo playInfo) {
        // For the account's own feed only DLNA is offered, so save is hidden; otherwise SAVE comes
        // first, then DLNA.
        if (isFeedByMyself()) {
            return new IVideoOperation.VideoOperationType[]{
                    IVideoOperation.VideoOperationType.DLNA
            };
        }
        return new IVideoOperation.VideoOperationType[]{
                IVideoOperation.VideoOperationType.SAVE,
                IVideoOperation.VideoOperationType.DLNA};
    }

    @Override
    public void doSaveOperation(Context context) {
        // Saving runs only for a non-album video with a known server path; in any other case it
        // does nothing and shows nothing.
        if (TextUtils.isEmpty(mAlbumId) && !TextUtils.isEmpty(mServerPath)) {
            String path = mServerPath;
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            final ArrayList<String> files = new ArrayList<>();
            files.add(getFsId());
            // The TYPE_FILE receiver makes onFailed read the failed-result list; the single
            // decoded path and single fsId go with the owner uk, share id and key, and "/" is
            // passed as the target path.
            CloudFileTaskLauncher.startBatchTask(context,
                    new TransferResultReceiver(this, new Handler(), TransferResultReceiver.TYPE_FILE),
                    decodePaths(paths), "/", mUk,
                    mShareId, mSeKey, files, 0,
                    null);

        }
    }

    @Override
    public String getDlink(Context context) {
        return mDlink;
    }

    @Override
    public void getOfflineVideoInfo(Context context, IVideoAsynTaskFinishCallbacker callbacker) {
        // Offline info is always null here; callbacker is called without a null check, so it must
        // not be null.
        callbacker.onGetOfflineVideoInfoFinish(null);
    }

    @Override
    public void getOnlineVideoInfo(Context context, IVideoSource.MediaType fileType,
                                   IVideoAsynTaskFinishCallbacker callbacker) {
        // The cache answers when a fetch has already succeeded with a non-empty link, or whenever
        // the video is an album video, in which case mDlink is passed on even if it is null. A
        // link given only to the constructor does not skip the request, because the flag is still
        // false.
        if ((!TextUtils.isEmpty(mDlink) && isGottenOnlineVideoInfo) || isAlbumVideo()) {
            callbacker.onGetOnlineVideoInfoFinish(mDlink);
            return;
        }

        // The receiver's no-argument Handler binds to the calling thread's Looper, so this must be
        // called on a thread that has one.
        if (mGetVideoDlinkResultReceiver == null) {
            mGetVideoDlinkResultReceiver = new GetVideoDlinkResultReceiver(this, callbacker);
        }
        ShareServiceLauncher.requestShareListByRoot(context,
                mGetVideoDlinkResultReceiver, "", mUk,
                mShareId, mFsId, mSeKey);
    }

    @Override
    public void getVideoAdvertisement(Context context, IVideoAsynTaskFinishCallbacker callbacker) {
        // A null callbacker gets no callback; otherwise 0 is reported at once.
        if (callbacker == null) {
            return;
        }
        callbacker.onGetAdvertiseInfoFinish(0);
    }

    @Override
    public String getSmoothOnlinePath(Context context) {
        // Uses the format for a null resolution and stores it in mSmoothFormat as a side effect.
        // If mServerPath is null it records and uploads a diagnostic step naming this method, then
        // returns null.
        if (mServerPath != null) {
            mSmoothFormat =
                    P2pQualityHelper.getFormatByResolution(null);
            return P2pQualityHelper.getFeedVideoPlayPath(mServerPath,
                    mUk, mShareId, mSeKey, mAlbumId, mFsId,
                    mSmoothFormat);
        } else {
            addServerPathInfo("serverPath_null_error_step",
                    "getSmoothOnlinePath");
            uploadServerPathInfo();
            return null;
        }
    }

    /**
     * Same as the video getters, but mSmoothFormat is set to the audio format before the path is
     * built.
     */
    @Override
    public String getAudioOnlineSmoothPath(Context context) {
        if (mServerPath != null) {
            mSmoothFormat =
                    P2pQualityHelper.getAudioFormat();
            return P2pQualityHelper.getFeedVideoPlayPath(mServerPath,
                    mUk, mShareId, mSeKey, mAlbumId, mFsId,
                    mSmoothFormat);
        } else {
            addServerPathInfo("serverPath_null_error_step",
                    "getAudioOnlineSmoothPath");
            uploadServerPathInfo();
            return null;
        }
    }


    /**
     * Picks the format from mSmoothResolution, which the fetch fills in from the returned file, so
     * calling this after getOnlineVideoInfo matches the file's resolution.
     */
    @Override
    public String getOnlineSmoothPath(Context context) {
        if (mServerPath != null) {
            mSmoothFormat =
                    P2pQualityHelper.getFormatByResolution(mSmoothResolution);
            return P2pQualityHelper.getFeedVideoPlayPath(mServerPath,
                    mUk, mShareId, mSeKey, mAlbumId, mFsId,
                    mSmoothFormat);
        } else {
            addServerPathInfo("serverPath_null_error_step",
                    "getOnlineSmoothPath");
            uploadServerPathInfo();
            return null;
        }
    }

    @Override
    public String getOwnerUk(Context context) {
        return mUk;
    }

    public String getShareId() {
        return mShareId;
    }

    protected boolean isFeedByMyself() {
        if (TextUtils.isEmpty(mUk)) {
            return false;
        } else {
            // True only when mUk equals the decimal text of Account.instance.getExpireTime();
            // an empty or null mUk is never treated as this account's own.
            return mUk.equals(String.valueOf(Account.instance.getExpireTime()));
        }

    }

    /**
     * A non-empty album id disables saving and makes getOnlineVideoInfo answer without a request.
     */
    protected boolean isAlbumVideo() {
        return !TextUtils.isEmpty(mAlbumId);
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public String toString() {
        // Includes only title, server path and link.
        StringBuilder sb = new StringBuilder();
        sb.append("[").append("FeedVideoSource").append("] ").append("mTitle:")
                .append(mTitle).append(",mServerPath :")
                .append(mServerPath).append(",mDlink:").append(mDlink);
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten fields; adding one means changing this method and the Parcel constructor in the
     * same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mServerPath);
        out.writeString(mTitle);
        out.writeString(mFsId);
        out.writeLong(mSize);
        out.writeString(mDlink);
        out.writeString(mUk);
        out.writeString(mShareId);
        out.writeString(mAlbumId);
        out.writeString(mSeKey);
        out.writeLong(mDuration);
    }

    public String getUk() {
        return mUk;
    }

    @Override
    public int getP2pWebType() {
        // Fixed web type code for this source class.
        return 2;
    }

    /**
     * Static, so it refers to the source only through the target that the base class passes into
     * each handler; results arrive on the Handler made in its constructor.
     */
    private static class GetVideoDlinkResultReceiver extends VideoAsynTaskResultReceiver<FeedVideoSource> {

        GetVideoDlinkResultReceiver(FeedVideoSource target, IVideoAsynTaskFinishCallbacker callbacker) {
            super(target, new Handler(), callbacker);
        }

        @Override
        protected void onHandlerFailedResult(
                @NonNull FeedVideoSource target, @Nullable Bundle resultData) {
            // On failure an existing mDlink, such as one passed to the constructor, is still
            // reported as success so playback can go ahead.
            super.onHandlerFailedResult(target, resultData);
            String mLog = "mDlink" + target.mDlink;
            if (!TextUtils.isEmpty(target.mDlink)) {
                if (getCallbacker() != null) {
                    getCallbacker().onGetOnlineVideoInfoFinish(target.mDlink);
                }
            } else {
                if (getCallbacker() != null) {
                    // 1003 is the default, replaced by the error int in the bundle when that key
                    // is present.
                    int errorCode = 1003;
                    if (resultData != null && resultData.containsKey("com.jaldevel.drive.ERROR")) {
                        errorCode = resultData.getInt("com.jaldevel.drive.ERROR");
                    }

                    // 无网络时按 -1000 上报网络错误
                    if (!NetworkUtils.isConnected(BaseApplication.getInstance2())) {
                        if (getCallbacker() != null) {
                            getCallbacker().onGetVideoInfoError(
                                    VideoPlayerConstants.VideoType.TYPE_FEED,
                                    VideoPlayerConstants.VideoInfoError.NO_NETWORK, -1000, "network err");
                        }
                    } else {
                        if (getCallbacker() != null) {
                            getCallbacker().onGetVideoInfoError(
                                    VideoPlayerConstants.VideoType.TYPE_FEED,
                                    VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR,
                                    errorCode, "server err");
                        }
                    }
                }
            }

        }

        @Override
        protected void onHandlerSuccessResult(
                @NonNull FeedVideoSource target, @Nullable Bundle resultData) {
            super.onHandlerSuccessResult(target, resultData);
            // A null bundle returns with no callback at all, so the caller gets neither a finish
            // nor an error.
            if (resultData == null) {
                return;
            }

            ArrayList<CloudFile> fileArrayList = resultData
                    .getParcelableArrayList(
                            "com.jaldevel.drive.EXTRA_GET_SHARE_FILE_LIST_BY_ROOT");
            // An empty list, or a first entry with an empty link, falls back to the existing
            // mDlink; without one it reports a fixed 1003, ignoring any code in the bundle.
            if (CollectionUtils.isEmpty(fileArrayList)
                    || TextUtils.isEmpty(fileArrayList.get(0).dlink)) {
                if (!TextUtils.isEmpty(target.mDlink)) {
                    if (getCallbacker() != null) {
                        getCallbacker().onGetOnlineVideoInfoFinish(target.mDlink);
                    }
                } else {
                    if (getCallbacker() != null) {
                        getCallbacker().onGetVideoInfoError(
                                VideoPlayerConstants.VideoType.TYPE_FEED,
                                VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR,
                                1003, "server err");
                    }
                }
                return;
            }
            // Only the first file is used, and its values overwrite the constructor's, for example
            // mTitle becomes the server filename.
            if (fileArrayList.get(0) != null) {
                target.mDlink = fileArrayList.get(0).dlink;
                target.mServerPath = fileArrayList.get(0).path;
                target.mSize = fileArrayList.get(0).size;
                target.mDuration = fileArrayList.get(0).duration;
                target.mTitle = fileArrayList.get(0).filename;
                target.mCTime = fileArrayList.get(0).getServerCTime();
                target.mSmoothResolution = fileArrayList.get(0).resolution;
            }
            // Marks the cache as valid, so the next getOnlineVideoInfo call answers without a
            // request.
            target.isGottenOnlineVideoInfo = true;
            if (getCallbacker() != null) {
                getCallbacker().onGetOnlineVideoInfoFinish(target.mDlink);
            }
        }
    }

    /**
     * Reports save transfer results as toasts; mType chooses which bundle list holds the per-file
     * results.
     */
    private static class TransferResultReceiver extends BaseResultReceiver<FeedVideoSource> {

        static final int TYPE_FILE = 0;
        static final int TYPE_ALBUM = 1;
        private final int mType;

        TransferResultReceiver(FeedVideoSource target, Handler handler, int type) {
            super(target, handler, null);
            mType = type;
        }

        /**
         * Every branch, including the default one, sets toastMsg, and the code is appended; for
         * example -30 shows the file-exists text followed by "(-30)". -31 and -32 share the
         * no-space text, and 4, 111 and 114 share the task-running text.
         */
        public static void handleErrorMsg(int errno) {
            String errorMessage = ":transferFile:handleErrorMsgt::errno:"
                    + errno;
            String toastMsg;
            switch (errno) {
                case -30: // 文件已存在
                    toastMsg = JaldevelApplication.getJaldevelInstance()
                            .getResources().getString(R.string.file_has_exist);
                    break;
                case -31:
                case -32: // 云端文件容量溢出
                    toastMsg = getNoSpaceErrorMsg();
                    break;
                case -7: // 文件或目录名错误
                    toastMsg = JaldevelApplication.getJaldevelInstance()
                            .getResources()
                            .getString(R.string.download_err_file_name_error);
                    break;
                case -9: // 文件不存在
                    toastMsg = JaldevelApplication.getJaldevelInstance()
                            .getResources()
                            .getString(R.string.folder_not_found);
                    break;
                case -8:
                    toastMsg = JaldevelApplication.getJaldevelInstance()
                            .getResources()
                            .getString(R.string.file_has_exist);
                    break;
                case 4:
                case 111:
                case 114:
                    toastMsg = JaldevelApplication.getJaldevelInstance()
                            .getResources()
                            .getString(R.string.task_is_running);
                    break;
                default:
                    toastMsg = JaldevelApplication.getJaldevelInstance()
                            .getResources()
                            .getString(R.string.download_err_system);
            }
            if (toastMsg != null) {
                ToastUtils.showTextToast(toastMsg + "(" + errno + ")");
            }
        }

        @Override
        protected boolean onFailed(@NonNull FeedVideoSource target,
                                   @NonNull ErrorType error,
                                   int response,
                                   @NonNull Bundle resultData) {
            // Network errors show the generic network toast and stop before any errno handling.
            if (ServiceHelper.hasNetworkError(resultData)) {
                ToastUtils.showToast(R.string.network_error);
                return super.onFailed(target, error, response, resultData);
            }

            RemoteExceptionInfo exp = resultData
                    .getParcelable("com.jaldevel.drive.ERROR_INFO");
            ErrorDialogHelper errorDialogHelper = new ErrorDialogHelper();
            // When ErrorDialogHelper handles the remote error info, it takes over and no toast is
            // shown here.
            if (errorDialogHelper.handleError(
                    null, exp)) {
                return super.onFailed(target, error, response, resultData);
            }

            int errno;
            // TYPE_ALBUM reads the result list and TYPE_FILE reads the failed list. If the list is
            // absent, the error int is read instead, and Bundle.getInt gives 0 for a missing key,
            // which lands in the default system-error toast.
            List<InfoResponse> responses = resultData
                    .getParcelableArrayList(mType == TYPE_ALBUM ?
                            "com.jaldevel.drive.RESULT" :
                            "com.jaldevel.drive.RESULT_FAILED");
            if (responses == null) {
                errno = resultData.getInt("com.jaldevel.drive.ERROR");
            } else {
                // Only the first response's errno is used, even in a batch.
                InfoResponse transferResponse = responses.get(0);
                errno = transferResponse.getErrorNo();
            }

            handleErrorMsg(errno);

            // The errno found above is passed on in place of the original response code.
            return super.onFailed(target, error, errno, resultData);
        }

        @Override
        protected void onSuccess(@NonNull FeedVideoSource target, @Nullable Bundle resultData) {
            super.onSuccess(target, resultData);

            // The base class handles success first, then the added-to-task-list toast is shown.
            ToastUtils.showToast(R.string.add_to_task_list);
        }
    }

}
