/*
 * Plays a video from a direct download link given at construction. The link serves as the online
 * play info, as both smooth paths and as the dlink. Offline info is reported as null, and
 * downloading hands the link and size to DlinkDownloadHelper. The source offers no player
 * operations and reports itself as a share video with type 10.
 */
package com.jaldevel.drive.ui.preview.video.source;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.R;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.jaldevel.drive.preview.video.model.VideoInfo2;
import com.jaldevel.drive.preview.video.source.IVideoSource;
import com.jaldevel.drive.util.DlinkDownloadHelper;

/**
 * 通过外链dlink来播放视频
 */
public class DlinkVideoSource extends NormalVideoSource {

    private static final String TAG = "DlinkVideoSource";

    /**
     * The two smooth-path getters return null when this is null or empty; getOnlineVideoInfo and
     * getDlink return it as it is.
     */
    public String mDlink;

    public DlinkVideoSource(String dlink, String fileName) {
        this.mTitle = fileName;
        this.mDlink = dlink;
    }

    @Override
    public void getOfflineVideoInfo(Context context, IVideoAsynTaskFinishCallbacker videoCallbacker) {
        // Offline info is always reported as null when a callbacker is given.
        if (videoCallbacker != null) {
            videoCallbacker.onGetOfflineVideoInfo(null);
        }
    }

    @Override
    public void getOnlineVideoInfo(Context context, IVideoSource.MediaType mediaType,
            IVideoAsynTaskFinishCallbacker callBacker) {
        DebugLog.d("DlinkVideoSource", "getOnlineVideoInfo  DlinkVideoSource");
        if (callBacker != null) {
            // Reports the link at once, with no network request and whatever mediaType was asked
            // for.
            callBacker.onGetOnlineVideoInfo(mDlink);
        }
    }

    @Override
    public String getOnlineSmoothPath(Context context) {
        if (!TextUtils.isEmpty(mDlink)) {
            return mDlink;
        } else {
            return null;
        }
    }

    @Override
    public String getSmoothOnlinePath(Context context) {
        if (!TextUtils.isEmpty(mDlink)) {
            return mDlink;
        } else {
            return null;
        }
    }

    @Override
    public void doDownloadOperation(Activity activityContext,
            VideoPlayerConstants.VideoPlayQuality videoDownloadQuality) {
        DlinkDownloadHelper dlinkDownUtils = new DlinkDownloadHelper();
        // Passes the stored link and size with a null third argument.
        dlinkDownUtils.downloadByDlink(mDlink, mSize, null);
        // The success toast is shown right after the request is handed off, without waiting for
        // any download result.
        ToastUtils.showToast(R.string.dlink_download_success);
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(VideoInfo2 videoInfo) {
        // An empty array gives the player no operation buttons for this source.
        IVideoOperation.VideoOperationType[] operationTypes = new IVideoOperation.VideoOperationType[]{};
        return operationTypes;
    }

    @Override
    public boolean isShareVideo() {
        return true;
    }

    @Override
    public String getDlink(Context context) {
        return mDlink;
    }

    @Override
    public int getType() {
        return 10;
    }
}
