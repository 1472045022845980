/*
 * Subclasses ExitAdController so that a play click reports a "video_play_click" event for the
 * video view held by parent.
 */
package com.mbridge.msdk.video.module;

import android.view.View;

import com.mbridge.msdk.widget.ExitAdController;

final class PlayClickAdController extends ExitAdController {
    final MBridgeVideoView$1 parent;

    PlayClickAdController(MBridgeVideoView$1 parent) {
        this.parent = parent;
    }

    @Override
    protected final void onPlayClick(View view) {
        // The clicked view argument goes unused; the event always names parent's videoView
        // instead.
        MBridgeVideoView.reportVideoEvent(this.parent.videoView, "video_play_click");
    }
}
