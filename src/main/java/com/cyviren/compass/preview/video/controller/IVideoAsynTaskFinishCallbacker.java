/*
 * Results of the asynchronous lookups made while loading a video: online and offline info,
 * advertisement, play history and title, plus one shared error path. VideoController uses each
 * result to open one of its readiness gates.
 */
package com.cyviren.compass.preview.video.controller;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.SubtitleLocalInfo;

public interface IVideoAsynTaskFinishCallbacker {
    void onGetOnlineVideoInfoFinish(String url);
    void onGetOfflineVideoInfoFinish(RFile file);
    void onGetAdvertiseInfoFinish(int resultCode);
    void onGetVideoHistoryFinish(int time, SubtitleLocalInfo info);
    void onGetVideoTitleFinish(String title);
    void onGetVideoInfoError(VideoPlayerConstants.VideoType type, VideoPlayerConstants.VideoInfoError error,
                             int code,
                             String msg);
}
