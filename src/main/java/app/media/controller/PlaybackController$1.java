/*
 * Adapts the seven Player2.StateListener callbacks for a PlaybackController. Each callback
 * forwards this, plus the source path and throwable for onError, to JniLib1691025539.cV with its
 * own fixed integer.
 */
package app.media.controller;

import aft.media.Player2;

import com.fort.andJni.JniLib1691025539;

class PlaybackController$1 implements Player2.StateListener {
    /**
     * Controller these events belong to. No Java assignment to it appears here; the constructor
     * passes the controller to the library instead.
     */
    PlaybackController controller;

    PlaybackController$1(PlaybackController playbackController) {
        JniLib1691025539.cV(this, playbackController, 1549);
    }

    @Override
    public void onPrepared() {
        JniLib1691025539.cV(this, 1542);
    }

    @Override
    public void onError(String sourcePath, Throwable throwable) {
        JniLib1691025539.cV(this, sourcePath, throwable, 1543);
    }

    @Override
    public void onStopped() {
        JniLib1691025539.cV(this, 1544);
    }

    @Override
    public void onStarted() {
        JniLib1691025539.cV(this, 1545);
    }

    @Override
    public void onPaused() {
        JniLib1691025539.cV(this, 1546);
    }

    @Override
    public void onCompleted() {
        JniLib1691025539.cV(this, 1547);
    }

    @Override
    public void onRenderingStarted() {
        JniLib1691025539.cV(this, 1548);
    }
}
