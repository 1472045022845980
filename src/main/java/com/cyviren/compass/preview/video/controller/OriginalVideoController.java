/*
 * Variant of VideoController that never requests the advertisement and can count the online step
 * as done once a smooth path exists. loadVideo marks the advertisement gate as done.
 * loadOnlineInfo fills the smooth path before online info arrives. If no smooth path is available
 * yet, pendingSmoothCheck defers the online gate to onGetOnlineVideoInfoFinish.
 */
package com.cyviren.compass.preview.video.controller;

import android.content.Context;
import android.text.TextUtils;

import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.SubtitleLocalInfo;
import com.cyviren.compass.preview.video.source.IVideoSource;

public class OriginalVideoController extends VideoController {
    /**
     * True while the online gate is waiting for online info to supply a smooth path.
     */
    private boolean pendingSmoothCheck = false;
    private IGetOriginalInfoListener originalInfoListener;

    @Override
    public void onGetAdvertiseInfoFinish(int resultCode) {

    }

    /**
     * Fires onPrepared for every online result, but runs checkAndNotifyReady only in the deferred
     * case; otherwise the other callbacks complete the load.
     */
    @Override
    public void onGetOnlineVideoInfoFinish(String url) {
        fillMaxResolution();
        fillDlink(videoInfo);
        statusListener.onPrepared();
        if (pendingSmoothCheck) {
            pendingSmoothCheck = false;
            onlineInfoFinished = true;
            fillSmoothPath(videoInfo);
            super.checkAndNotifyReady();
        }
    }

    @Override
    public void onGetVideoHistoryFinish(int time, SubtitleLocalInfo info) {
        super.onGetVideoHistoryFinish(time, info);

    }

    @Override
    public void onGetVideoTitleFinish(String title) {
        super.onGetVideoTitleFinish(title);

    }

    /**
     * Errors go only to originalInfoListener, not to statusListener, so with no listener they are
     * dropped.
     */
    @Override
    public void onGetVideoInfoError(VideoPlayerConstants.VideoType type, VideoPlayerConstants.VideoInfoError error,
                                    int code, String msg) {
        if (originalInfoListener != null) {
            originalInfoListener.onGetOriginalInfoError(type, error, code, msg);
        }
    }

    @Override
    public void loadVideo(Context context, IVideoSource source, IVideoStatusListener listener,
                          VideoPlayerConstants.VideoPlayQuality quality) {
        super.loadVideo(context, source, listener, quality);
        advertiseFinished = true;
    }

    @Override
    protected void loadOnlineInfo() {
        fillSmoothPath(videoInfo);
        videoSource.getOnlineVideoInfo(mContext, IVideoSource.MediaType.VIDOE, this);
        if(!TextUtils.isEmpty(videoSource.getOnlineSmoothPath(mContext))) {
            onlineInfoFinished = true;
        } else {
            pendingSmoothCheck = true;
        }
    }
}
