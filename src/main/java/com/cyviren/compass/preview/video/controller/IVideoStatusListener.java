/*
 * Progress reported to the caller during a load: a start, named status steps with timestamps,
 * errors, the finished video info and preparation.
 */
package com.cyviren.compass.preview.video.controller;

import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;

public interface IVideoStatusListener {
    void onLoadStart(String msg);

    void onError(VideoPlayerConstants.VideoType type, VideoPlayerConstants.VideoInfoError error, int code, String msg);

    void onVideoInfoReady(FinalVideoPlayInfo videoInfo);

    void onStatusChanged(String msg, long time);

    void onPrepared();
}
