/*
 * Wraps a single direct link and a title as a shared video source, and uses that one link for
 * online playback info, both smooth paths and downloads. No network request is made: callbacks
 * fire at once with the stored link, or with null for offline info. It offers no operation types,
 * so the player shows no share, save, DLNA or download actions for it.
 */
package com.cyviren.compass.ui.preview.video.source;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.R;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;
import com.cyviren.compass.preview.video.source.IVideoSource;
import com.cyviren.compass.util.DownloadTaskCreator;

/**
 * dlink 分享视频资源
 */
public class DlinkVideoSource extends NormalVideoSource {

    private static final String TAG = "DlinkVideoSource";
    /**
     * Set only by the constructor and used unchanged by every playback and download method below;
     * it may be null or empty.
     */
    public String mDlink;

    public DlinkVideoSource(String dlink, String title) {
        mTitle = title;
        mDlink = dlink;
    }

    @Override
    public int getType() {
        // Fixed type code for this source class.
        return 10;
    }

    @Override
    public boolean isShareVideo() {
        return true;
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(
            FinalVideoPlayInfo playInfo) {
        // An empty array, so no operation is offered whatever playInfo holds.
        return new IVideoOperation.VideoOperationType[0];
    }

    @Override
    public String getDlink(Context context) {
        return mDlink;
    }

    @Override
    public void doDownloadOperation(Activity context,
                                    VideoPlayerConstants.VideoPlayQuality quality) {
        // Queues mDlink with the inherited mSize, which this class's constructor never sets; the
        // toast is shown right after queuing without waiting for any result.
        DownloadTaskCreator downloadTaskCreator = new DownloadTaskCreator();

        downloadTaskCreator
                .addDownloadTask(mDlink, mSize, null);

        ToastUtils.showToast(R.string.download_add_to_task_list);
    }

    @Override
    public void getOfflineVideoInfo(Context context, IVideoAsynTaskFinishCallbacker callbacker) {
        // A null callbacker gets no callback of any kind.
        if (callbacker == null) {
            return;
        }
        // No offline copy is tracked, so null is reported at once on the calling thread.
        callbacker.onGetOfflineVideoInfoFinish(null);
    }

    @Override
    public void getOnlineVideoInfo(Context context, IVideoSource.MediaType fileType,
                                   IVideoAsynTaskFinishCallbacker callbacker) {
        if (callbacker == null) {
            return;
        }
        // Reports the stored link directly as the online info, even when it is null or empty.
        callbacker.onGetOnlineVideoInfoFinish(mDlink);
    }

    @Override
    public String getSmoothOnlinePath(Context context) {
        // TextUtils.isEmpty covers both null and "", so an empty link becomes null here.
        if (!TextUtils.isEmpty(mDlink)) {
            return mDlink;
        } else {
            return null;
        }
    }

    @Override
    public String getOnlineSmoothPath(Context context) {
        // Same rule as getSmoothOnlinePath, so both quality paths resolve to the same link.
        if (!TextUtils.isEmpty(mDlink)) {
            return mDlink;
        } else {
            return null;
        }
    }
}
