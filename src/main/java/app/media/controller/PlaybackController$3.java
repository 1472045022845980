/*
 * Adapts Player2.ProgressListener for a PlaybackController. Each buffering percent, playback
 * position and duration update goes to JniLib1691025539.cV, with a distinct fixed integer for each
 * callback.
 */
package app.media.controller;

import aft.media.Player2;

import com.fort.andJni.JniLib1691025539;

class PlaybackController$3 implements Player2.ProgressListener {
    PlaybackController controller;

    PlaybackController$3(PlaybackController playbackController) {
        JniLib1691025539.cV(this, playbackController, 1555);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        JniLib1691025539.cV(this, percent, 1552);
    }

    @Override
    public void onPositionUpdate(int position) {
        JniLib1691025539.cV(this, position, 1553);
    }

    @Override
    public void onDurationUpdate(int duration) {
        JniLib1691025539.cV(this, duration, 1554);
    }
}
