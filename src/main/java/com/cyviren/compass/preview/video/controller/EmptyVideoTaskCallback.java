/*
 * No-op implementation of every task callback, for callers that must pass a callbacker but need no
 * results. Each method ignores its arguments and returns at once, so errors passed to
 * onGetVideoInfoError are discarded as well.
 */
package com.cyviren.compass.preview.video.controller;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.model.SubtitleLocalInfo;

public class EmptyVideoTaskCallback implements IVideoAsynTaskFinishCallbacker {
    @Override
    public void onGetOnlineVideoInfoFinish(String url) {

    }

    @Override
    public void onGetOfflineVideoInfoFinish(RFile File) {

    }

    @Override
    public void onGetAdvertiseInfoFinish(int resultCode) {

    }

    @Override
    public void onGetVideoHistoryFinish(int time, SubtitleLocalInfo info) {

    }

    @Override
    public void onGetVideoTitleFinish(String title) {

    }

    @Override
    public void onGetVideoInfoError(VideoPlayerConstants.VideoType type, VideoPlayerConstants.VideoInfoError error,
                                    int code, String msg) {

    }
}
