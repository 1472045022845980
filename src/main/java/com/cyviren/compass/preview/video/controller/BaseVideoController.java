/*
 * Entry point for loading a video: both public methods are final and lead into the abstract
 * loadVideo, and openVideo passes a null quality. Subclasses also receive the asynchronous task
 * callbacks.
 */
package com.cyviren.compass.preview.video.controller;

import android.content.Context;

import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.preview.video.source.IVideoSource;

public abstract class BaseVideoController implements IVideoAsynTaskFinishCallbacker {
    public final void openVideo(Context activity, IVideoSource iVideoSource, IVideoStatusListener iVideoStatusListener) {
        openVideoWithQuality(activity, iVideoSource, iVideoStatusListener, null);
    }

    public final void openVideoWithQuality(Context activity, IVideoSource iVideoSource, IVideoStatusListener
            iVideoStatusListener, VideoPlayerConstants.VideoPlayQuality quality) {
        loadVideo(activity, iVideoSource, iVideoStatusListener, quality);
    }

    /**
     * Implementations receive the quality unchanged, including the null passed by openVideo.
     */
    public abstract void loadVideo(Context activity, IVideoSource iVideoSource, IVideoStatusListener
            iVideoStatusListener, VideoPlayerConstants.VideoPlayQuality quality);
}
