/*
 * Callbacks for play data: a general change notice, a ready video source with its origin code, or
 * a video info error.
 */
package com.jaldevel.drive.ui.preview.audio.player.listener;

import com.jaldevel.drive.preview.video.VideoPlayerConstants;
import com.jaldevel.drive.ui.preview.video.source.NormalVideoSource;

public interface IPlayDataListener {
    void onPlayDataChanged();

    void onVideoSourceReady(NormalVideoSource videoSource, int videoFrom);

    void onVideoInfoError(VideoPlayerConstants.VideoInfoError error);
}
