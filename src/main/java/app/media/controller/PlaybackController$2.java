/*
 * Adapts Player2.SizeListener for a PlaybackController. onSizeChanged forwards the video size and
 * view size, in the order received, to JniLib1691025539.cV.
 */
package app.media.controller;

import aft.media.Player2;

import com.fort.andJni.JniLib1691025539;

class PlaybackController$2 implements Player2.SizeListener {
    PlaybackController controller;

    PlaybackController$2(PlaybackController playbackController) {
        JniLib1691025539.cV(this, playbackController, 1551);
    }

    @Override
    public void onSizeChanged(int videoWidth, int videoHeight, int width, int height) {
        JniLib1691025539.cV(this, videoWidth, videoHeight, width, height, 1550);
    }
}
