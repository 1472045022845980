/*
 * Runnable that tells the wrapper's state listener the player is prepared. Nothing is delivered if
 * no listener is set when it runs.
 */
package app.media.player;

import com.fort.andJni.JniLib1691025539;

class MediaPlayerWrapper$10 implements Runnable {
    MediaPlayerWrapper wrapper;

    MediaPlayerWrapper$10(MediaPlayerWrapper mediaPlayerWrapper) {
        JniLib1691025539.cV(this, mediaPlayerWrapper, 1491);
    }

    @Override
    public void run() {
        if (this.wrapper.stateListener != null) {
            this.wrapper.stateListener.onPrepared();
        }
    }
}
