// Stand-in for the Mintegral (mbridge) ad SDK's video view (the SDK is not served): it plays no
// ad, and there is no ad network to report its events to.
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.widget.FrameLayout;

public class MBridgeVideoView extends FrameLayout {

    public MBridgeVideoView(Context context) {
        super(context);
    }

    /** An event of the view, e.g. "video_play_click": nothing receives it here. */
    static void reportVideoEvent(MBridgeVideoView view, String event) {
    }
}

/** The view's play-control holder that PlayClickAdController reports for. */
final class MBridgeVideoView$1 {

    final MBridgeVideoView videoView;

    MBridgeVideoView$1(MBridgeVideoView videoView) {
        this.videoView = videoView;
    }
}
