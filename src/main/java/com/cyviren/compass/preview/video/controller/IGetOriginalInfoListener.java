/*
 * Receives load errors from OriginalVideoController, carrying the same type, error, code and
 * message as the general error callback.
 */
package com.cyviren.compass.preview.video.controller;

import com.cyviren.compass.preview.video.VideoPlayerConstants;

public interface IGetOriginalInfoListener {
    void onGetOriginalInfoError(VideoPlayerConstants.VideoType type, VideoPlayerConstants.VideoInfoError error,
                          int code,
                                String msg);
}
