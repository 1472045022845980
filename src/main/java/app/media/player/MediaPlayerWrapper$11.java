/*
 * Runnable that tells the wrapper's state listener playback paused. Nothing is delivered if no
 * listener is set when it runs.
 */
package app.media.player;

import com.fort.andJni.JniLib1691025539;

class MediaPlayerWrapper$11 implements Runnable {
    MediaPlayerWrapper wrapper;

    MediaPlayerWrapper$11(MediaPlayerWrapper mediaPlayerWrapper) {
        JniLib1691025539.cV(this, mediaPlayerWrapper, 1492);
    }

    @Override
    public void run() {
        if (this.wrapper.stateListener != null) {
            this.wrapper.stateListener.onPaused();
        }
    }
}
