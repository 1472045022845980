/*
 * Runnable that passes an error message and throwable to the wrapper's state listener. Both values
 * are captured when it is created and delivered only if a listener is set when it runs.
 */
package app.media.player;

import com.fort.andJni.JniLib1691025539;

class MediaPlayerWrapper$3 implements Runnable {
    String message;
    Throwable throwable;
    MediaPlayerWrapper wrapper;

    MediaPlayerWrapper$3(MediaPlayerWrapper mediaPlayerWrapper, String message, Throwable throwable) {
        JniLib1691025539.cV(this, mediaPlayerWrapper, message, throwable, 1496);
    }

    @Override
    public void run() {
        if (this.wrapper.stateListener != null) {
            this.wrapper.stateListener.onError(this.message, this.throwable);
        }
    }
}
