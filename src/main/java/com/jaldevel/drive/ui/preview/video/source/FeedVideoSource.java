/*
 * Video source for a video reached through a share link, identified by owner uk, share id, file
 * id, share key and an optional album id. Online play info comes from the stored dlink once it has
 * been fetched, or at once for album videos. Otherwise a share/list request is sent, and its
 * receiver copies the first returned file's details into this object before reporting the dlink.
 * On failure it falls back to an existing dlink or reports an error. Play paths are built by
 * VideoPathBuilder from the same share fields, and saving transfers a non-album file to "/" with
 * toasts on failure. Parcel fields are written and read in one fixed order.
 */
package com.jaldevel.drive.ui.preview.video.source;

import android.content.Context;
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
import com.jaldevel.drive.base.service.ServiceErrorUtils;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.InfoResponse;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.jaldevel.drive.preview.video.controller.VideoAsynTaskResultReceiver;
import com.jaldevel.drive.preview.video.model.VideoInfo2;
import com.jaldevel.drive.preview.video.source.IVideoSource;
import com.jaldevel.drive.sharelink.service.ShareLinkService;
import com.jaldevel.drive.transfer.video.VideoPathBuilder;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享链接视频的播放源
 */
public class FeedVideoSource extends NormalVideoSource {

    private static final String TAG = "FeedVideoSource";

    /**
     * Owner uk of the share; compared with the account's uk to decide whether the share is the
     * user's own.
     */
    protected String mUk;

    protected String mShareId;

    /**
     * A non-empty value marks an album video, which skips the share/list request and cannot be
     * saved.
     */
    protected String mAlbumId;

    /**
     * Share key sent with the share/list request, the play paths and the transfer.
     */
    protected String mSeKey;

    /**
     * May come from the constructor or a parcel, and is overwritten by a successful share/list
     * response.
     */
    protected String mDlink;

    protected long mDuration = 0;

    /**
     * Created on the first online-info request and then reused, so it keeps the callbacker from
     * that first call.
     */
    private VideoAsynTaskResultReceiver mGetVideoDlinkResultReceiver = null;

    /**
     * Set only after a share/list success whose first item is present; together with a non-empty
     * dlink it lets later requests skip the network.
     */
    private boolean isGottenOnlineVideoInfo = false;

    private VideoAsynTaskResultReceiver mGetVideoAdvertisementResultReceiver = null;

    /**
     * Leaves every field at its default for subclasses.
     */
    protected FeedVideoSource() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the values.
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

    public FeedVideoSource(String path, String dlink, String uk, String shareId, String title, String albumId,
            String fsId, long size, String seKey, long duration) {
        this.mServerPath = path;
        this.mTitle = title;
        this.mFsId = fsId;
        this.mSize = size;
        this.mDlink = dlink;
        this.mUk = uk;
        this.mShareId = shareId;
        this.mAlbumId = albumId;
        this.mSeKey = seKey;
        this.mDuration = duration;
    }

    @Override
    public void getOfflineVideoInfo(Context context, IVideoAsynTaskFinishCallbacker callBacker) {
        // Offline info is always reported as null.
        callBacker.onGetOfflineVideoInfo(null);
    }

    protected boolean isAlbumVideo() {
        return !TextUtils.isEmpty(mAlbumId);
    }

    public String getUk() {
        return mUk;
    }

    public String getShareId() {
        return mShareId;
    }

    @Override
    public void getOnlineVideoInfo(Context context, IVideoSource.MediaType mediaType,
            IVideoAsynTaskFinishCallbacker callBacker) {
        DebugLog.d(TAG, "getOnlineVideoInfo FeedVideoSource ");
        // The cached dlink is used only after a successful fetch. For example, a dlink from the
        // constructor still triggers a share/list request, while an album video reports mDlink at
        // once, even when it is empty.
        if ((!TextUtils.isEmpty(mDlink) && isGottenOnlineVideoInfo) || isAlbumVideo()) {
            callBacker.onGetOnlineVideoInfo(mDlink);
        } else {
            if (mGetVideoDlinkResultReceiver == null) {
                DebugLog.d(TAG, "请求share/list接口");
                mGetVideoDlinkResultReceiver = new GetVideoDlinkResultReceiver(this, callBacker);
            }
            // 首先获取到外链数据
            ShareLinkService.getShareList(context, mGetVideoDlinkResultReceiver, "", mUk, mShareId, mFsId, mSeKey);
        }
    }

    @Override
    public String getOnlineSmoothPath(Context context) {
        // Uses the resolution copied from the share/list response to pick the format, and stores
        // that format in mSmoothFormat before building the path.
        if (mServerPath != null) {
            mSmoothFormat = VideoPathBuilder.getSmoothFormat(mSmoothResolution);
            return VideoPathBuilder.buildSharePlayPath(mServerPath, mUk, mShareId, mSeKey,
                    mAlbumId, mFsId, mSmoothFormat);
        } else {
            // A null server path is recorded with this method's name as the failing step and
            // uploaded, and null is returned.
            addServerPathInfo("serverPath_null_error_step", "getOnlineSmoothPath");
            uploadServerPathInfo();
            return null;
        }
    }

    @Override
    public String getSmoothOnlinePath(Context context) {
        if (mServerPath != null) {
            // Unlike getOnlineSmoothPath, the format is chosen with a null resolution rather than
            // the fetched one.
            mSmoothFormat = VideoPathBuilder.getSmoothFormat(null);
            return VideoPathBuilder.buildSharePlayPath(mServerPath, mUk, mShareId, mSeKey,
                    mAlbumId, mFsId, mSmoothFormat);
        } else {
            addServerPathInfo("serverPath_null_error_step", "getSmoothOnlinePath");
            uploadServerPathInfo();
            return null;
        }
    }

    @Override
    public String getAudioOnlineSmoothPath(Context context) {
        if (mServerPath != null) {
            // Builds the same share path with the audio format instead of a video format.
            mSmoothFormat = VideoPathBuilder.getAudioSmoothFormat();
            return VideoPathBuilder.buildSharePlayPath(mServerPath, mUk, mShareId, mSeKey, mAlbumId,
                    mFsId, mSmoothFormat);
        } else {
            addServerPathInfo("serverPath_null_error_step", "getAudioOnlineSmoothPath");
            uploadServerPathInfo();
            return null;
        }
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(VideoInfo2 videoInfo) {
        IVideoOperation.VideoOperationType[] operationTypes;
        // The owner of the share is offered only DLNA; anyone else is also offered SAVE.
        if (isFeedByMyself()) {
            operationTypes = new IVideoOperation.VideoOperationType[]{
                    IVideoOperation.VideoOperationType.DLNA
            };
        } else {
            operationTypes = new IVideoOperation.VideoOperationType[]{
                    IVideoOperation.VideoOperationType.SAVE,
                    IVideoOperation.VideoOperationType.DLNA
            };
        }
        return operationTypes;
    }

    protected boolean isFeedByMyself() {
        // An empty uk never counts as the user's own share.
        if (TextUtils.isEmpty(mUk)) {
            return false;
        } else {
            // Matching is exact: the share's uk must equal the current account's uk.
            return mUk.equals(String.valueOf(AccountManager.INSTANCE.getUk()));
        }
    }

    @Override
    public String getOwnerUk(Context context) {
        return mUk;
    }

    @Override
    public boolean isShareVideo() {
        return true;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    /**
     * 空间不足的提示文案
     */
    public static String getNoSpaceErrorMsg() {
        // Static so the static TransferResultReceiver error mapping can use it for the no-space
        // codes.
        return JaldevelApplication.getJaldevelApp().getResources().getString(R.string.cloud_file_no_space);
    }

    /**
     * 对路径做URL解码
     */
    private ArrayList<String> decodePaths(ArrayList<String> paths) {
        // A null list gives null; otherwise each entry is URL-decoded in place and the same list
        // is returned.
        if (paths == null) {
            return null;
        }

        final int size = paths.size();
        for (int i = 0; i < size; ++i) {
            Uri.decode(paths.get(i));
            paths.set(i, Uri.decode(paths.get(i)));
        }
        return paths;
    }

    /**
     * 保存视频操作
     */
    @Override
    public void doSaveOperation(Context context) {
        // Album videos and empty server paths send no transfer and give the user no feedback.
        if (TextUtils.isEmpty(mAlbumId) && !(TextUtils.isEmpty(mServerPath))) {
            // The server path serves as the share token in the transfer request.
            final String shareToken = mServerPath;
            final int type = TransferResultReceiver.TYPE_FILE;

            ArrayList<String> sharePaths = new ArrayList<String>();
            sharePaths.add(shareToken);
            ArrayList<String> fsIds = new ArrayList<String>();
            fsIds.add(getFsId());

            // Transfers the decoded token path and file id to "/" using uk, share id and key, with
            // 0 and null as the last two arguments.
            CloudFileService.transferShareFiles(context,
                    new TransferResultReceiver(this, new Handler(), type),
                    decodePaths(sharePaths),
                    "/",
                    mUk,
                    mShareId,
                    mSeKey,
                    fsIds,
                    0, null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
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

    /**
     * Rebuilds instances through the Parcel constructor, so the field order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<FeedVideoSource> CREATOR = new Parcelable.Creator<FeedVideoSource>() {
        @Override
        public FeedVideoSource createFromParcel(Parcel in) {
            return new FeedVideoSource(in);
        }

        @Override
        public FeedVideoSource[] newArray(int size) {
            return new FeedVideoSource[size];
        }
    };

    @Override
    public String toString() {
        // Includes title, server path and dlink for logging.
        return "[FeedVideoSource] mTitle:" + mTitle +
                ",mServerPath :" + mServerPath +
                ",mDlink:" + mDlink;
    }

    @Override
    public String getDlink(Context context) {
        return mDlink;
    }

    @Override
    public void getVideoAdvertisement(Context context, IVideoAsynTaskFinishCallbacker callBacker) {
        if (callBacker != null) {
            // Always reports 0 as the advertisement result when a callbacker is given.
            callBacker.onGetVideoAdvertisement(0);
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getP2pWebType() {
        return 2;
    }

    /**
     * 监听请求share/list接口
     */
    private static class GetVideoDlinkResultReceiver extends VideoAsynTaskResultReceiver<FeedVideoSource> {

        /**
         * The Handler binds to the thread that makes the first online-info request.
         */
        GetVideoDlinkResultReceiver(FeedVideoSource context, IVideoAsynTaskFinishCallbacker backer) {
            super(context, new Handler(), backer);
        }

        @Override
        protected void onHandlerSuccessResult(FeedVideoSource ref, Bundle resultData) {
            // After the superclass handling, a null bundle ends the method without calling the
            // callbacker.
            super.onHandlerSuccessResult(ref, resultData);
            if (resultData == null) {
                return;
            }
            DebugLog.d(TAG, "外链接口回调成功");
            // 从外链接口里解析数据
            ArrayList<CloudFile> list =
                    resultData.getParcelableArrayList("com.jaldevel.drive.EXTRA_GET_SHARE_FILE_LIST_BY_ROOT");
            // If the first item is missing or has no dlink, an existing dlink is reported; with
            // none, an error with code 1003 is sent. For example, a constructor dlink "d" and an
            // empty list report "d", but the fetched flag stays false, so the next request goes to
            // the network again.
            if (CollectionUtils.isEmpty(list) || TextUtils.isEmpty(list.get(0).dlink)) {
                if (!TextUtils.isEmpty(ref.mDlink)) {
                    if (getCallbacker() != null) {
                        getCallbacker().onGetOnlineVideoInfo(ref.mDlink);
                    }
                } else {
                    if (getCallbacker() != null) {
                        getCallbacker().onGetVideoInfoError(VideoPlayerConstants.VideoType.TYPE_FEED,
                                VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR,
                                1003,
                                "server err");
                    }
                }
                return;
            }
            if (null != list.get(0)) {
                if (!CollectionUtils.isEmpty(list) && !TextUtils.isEmpty(list.get(0).dlink)) {
                    if (list.get(0) != null) {
                        // Copies the first file's dlink, path, size, duration, name, server time
                        // and resolution, replacing the constructor values the play paths depend
                        // on.
                        ref.mDlink = list.get(0).dlink;
                        ref.mServerPath = list.get(0).path;
                        ref.mSize = list.get(0).size;
                        ref.mDuration = list.get(0).duration;
                        ref.mTitle = list.get(0).filename;
                        ref.mCTime = list.get(0).getServerCTime();
                        ref.mSmoothResolution = list.get(0).resolution;
                    }
                }

                // Marks the info as fetched so later getOnlineVideoInfo calls answer from mDlink.
                ref.isGottenOnlineVideoInfo = true;
                if (getCallbacker() != null) {
                    getCallbacker().onGetOnlineVideoInfo(ref.mDlink);
                }
            }
        }

        @Override
        protected void onHandlerFailedResult(FeedVideoSource ref, Bundle resultData) {
            super.onHandlerFailedResult(ref, resultData);
            DebugLog.d(TAG, "外链接口回调失败");
            DebugLog.d(TAG, "mDlink" + ref.mDlink);
            // A known dlink still lets playback go on after a failed request. Otherwise errno
            // starts at 1003 and takes the bundle's ERROR value when one is present. No network
            // gives NO_NETWORK with -1000; with a network, a server error with errno is sent.
            if (!TextUtils.isEmpty(ref.mDlink)) {
                if (getCallbacker() != null) {
                    getCallbacker().onGetOnlineVideoInfo(ref.mDlink);
                }
            } else {
                if (getCallbacker() != null) {
                    int errno = 1003;
                    if (resultData != null && resultData.containsKey("com.jaldevel.drive.ERROR")) {
                        errno = resultData.getInt("com.jaldevel.drive.ERROR");
                    }
                    if (!NetworkUtils.isConnected(BaseApplication.getApp())) {
                        if (getCallbacker() != null) {
                            getCallbacker().onGetVideoInfoError(
                                    VideoPlayerConstants.VideoType.TYPE_FEED,
                                    VideoPlayerConstants.VideoInfoError.NO_NETWORK,
                                    -1000,
                                    "network err");
                        }
                    } else {
                        if (getCallbacker() != null) {
                            getCallbacker().onGetVideoInfoError(
                                    VideoPlayerConstants.VideoType.TYPE_FEED,
                                    VideoPlayerConstants.VideoInfoError.GET_ONLINE_PLAY_INFO_ERROR,
                                    errno,
                                    "server err");
                        }
                    }
                }
            }
        }

    }

    private static class TransferResultReceiver extends BaseResultReceiver<FeedVideoSource> {

        /**
         * Selects the bundle key for failure responses: album reads RESULT and file reads
         * RESULT_FAILED.
         */
        static final int TYPE_ALBUM = 1;
        static final int TYPE_FILE = 0;

        private final int mType;

        TransferResultReceiver(FeedVideoSource ref, Handler handler, int type) {
            super(ref, handler, null);
            mType = type;
        }

        @Override
        protected void onSuccess(FeedVideoSource ref, Bundle resultData) {
            super.onSuccess(ref, resultData);
            ToastUtils.showToast(R.string.tips_file_has_save_to_your_file);
        }

        @Override
        protected boolean onFailed(FeedVideoSource ref, ErrorType errorType, int resultCode, Bundle resultData) {
            // A service error shows a generic toast and skips the errno toast below.
            if (ServiceErrorUtils.isServiceError(resultData)) {
                ToastUtils.showToast(R.string.share_file_unknow_error);
                return super.onFailed(ref, errorType, resultCode, resultData);
            }

            RemoteExceptionInfo info = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
            // The helper gets a null activity here; when it handles the exception, no errno toast
            // is shown.
            if (new ErrorDialogHelper().handleRemoteException(null, info)) {
                return super.onFailed(ref, errorType, resultCode, resultData);
            }

            final String keyResult = (mType == TYPE_ALBUM) ? "com.jaldevel.drive.RESULT"
                    : "com.jaldevel.drive.RESULT_FAILED";
            List<InfoResponse> responses = resultData.getParcelableArrayList(keyResult);

            int errno;
            // The first response's error number wins when a response list is present; otherwise
            // the bundle's ERROR int is used.
            if (responses == null) {
                errno = resultData.getInt("com.jaldevel.drive.ERROR");
            } else {
                errno = responses.get(0).getErrorNo();
            }

            handleErrorMsg(errno);

            // The derived errno, not the incoming resultCode, is passed on to the superclass.
            return super.onFailed(ref, errorType, errno, resultData);
        }

        public static void handleErrorMsg(int errno) {
            DebugLog.d(TAG, ":transferFile:handleErrorMsgt::errno:" + errno);
            String errorMsg = null;

            // Maps errno to a message. For example, -31 or -32 gives the no-space text and toasts
            // "...(-31)"; 4, 111 and 114 share the try-later text, and any code not listed gets
            // the general file error.
            switch (errno) {
                case 4:
                case 111:
                case 114:
                    errorMsg = JaldevelApplication.getJaldevelApp().
                            getResources().
                            getString(R.string.try_again_late);
                    break;

                case -9:
                    errorMsg = JaldevelApplication.getJaldevelApp().
                            getResources().
                            getString(R.string.file_no_file);
                    break;

                case -8:
                    errorMsg = JaldevelApplication.getJaldevelApp().
                            getResources().
                            getString(R.string.share_token_error);
                    break;

                case -7:
                    errorMsg = JaldevelApplication.getJaldevelApp().
                            getResources().
                            getString(R.string.share_album_not_exist);
                    break;

                case -30:
                    errorMsg = JaldevelApplication.getJaldevelApp().
                            getResources().
                            getString(R.string.share_token_error);
                    break;

                case -31:
                case -32:
                    errorMsg = getNoSpaceErrorMsg();
                    break;

                default:
                    errorMsg = JaldevelApplication.getJaldevelApp().
                            getResources().
                            getString(R.string.file_error);
                    break;
            }

            if (null != errorMsg) {
                // The error number is appended in parentheses to the toast text.
                ToastUtils.showTextToast(errorMsg + "(" + errno + ")");
            }
        }
    }
}
