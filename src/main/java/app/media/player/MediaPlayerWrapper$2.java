/*
 * Runnable that tells the wrapper's state listener rendering started. Nothing is delivered if no
 * listener is set when it runs.
 */
package app.media.player;

import com.fort.andJni.JniLib1691025539;

class MediaPlayerWrapper$2 implements Runnable {
    MediaPlayerWrapper wrapper;

    MediaPlayerWrapper$2(MediaPlayerWrapper mediaPlayerWrapper) {
        JniLib1691025539.cV(this, mediaPlayerWrapper, 1495);
    }

    @Override
    public void run() {
        if (this.wrapper.stateListener != null) {
            this.wrapper.stateListener.onRenderingStarted();
        }
    }
}
