/*
 * Callbacks for a video page's loading, preparation, first rendered frame and completion.
 */
package com.cyviren.compass.ui.preview.image;

public interface IVideoPlayerView {
    void onCompletion();

    void onEndLoading();

    void onPrepared();

    void onStartLoading();

    void onVideoRenderingStart();
}
