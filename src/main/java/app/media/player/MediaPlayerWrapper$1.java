/*
 * Runnable that delivers one buffering percent to the wrapper's progress listener. It checks for
 * the listener when it runs, not when it is created.
 */
package app.media.player;

import com.fort.andJni.JniLib1691025539;

class MediaPlayerWrapper$1 implements Runnable {
    /**
     * Captured buffering percent, passed on unchanged.
     */
    int progress;
    MediaPlayerWrapper wrapper;

    MediaPlayerWrapper$1(MediaPlayerWrapper mediaPlayerWrapper, int progress) {
        JniLib1691025539.cV(this, mediaPlayerWrapper, progress, 1494);
    }

    @Override
    public void run() {
        if (this.wrapper.progressListener != null) {
            this.wrapper.progressListener.onBufferingUpdate(this.progress);
        }
    }
}
