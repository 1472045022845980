/*
 * Runnable that delivers one captured playback position to the wrapper's progress listener.
 * Nothing is delivered if no listener is set when it runs.
 */
package app.media.player;

import com.fort.andJni.JniLib1691025539;

class MediaPlayerWrapper$7 implements Runnable {
    int position;
    MediaPlayerWrapper wrapper;

    MediaPlayerWrapper$7(MediaPlayerWrapper mediaPlayerWrapper, int position) {
        JniLib1691025539.cV(this, mediaPlayerWrapper, position, 1499);
    }

    @Override
    public void run() {
        if (this.wrapper.progressListener != null) {
            this.wrapper.progressListener.onPositionUpdate(this.position);
        }
    }
}
