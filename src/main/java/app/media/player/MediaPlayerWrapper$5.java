/*
 * Runnable that reports the duration to the wrapper's progress listener. The duration is read from
 * mediaSource when the runnable runs, not when it is created.
 */
package app.media.player;

import com.fort.andJni.JniLib1691025539;

class MediaPlayerWrapper$5 implements Runnable {
    MediaPlayerWrapper wrapper;

    MediaPlayerWrapper$5(MediaPlayerWrapper mediaPlayerWrapper) {
        JniLib1691025539.cV(this, mediaPlayerWrapper, 1497);
    }

    @Override
    public void run() {
        if (this.wrapper.progressListener != null) {
            this.wrapper.progressListener.onDurationUpdate(this.wrapper.mediaSource.getDuration());
        }
    }
}
